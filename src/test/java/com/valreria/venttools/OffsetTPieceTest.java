package com.valreria.venttools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.valreria.venttools.userControls.ResultTableControl;
import com.valreria.venttools.userControls.Toggle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Offset T-piece (home list item R.id.tool_offset_t) with the bundled productdata.xml.
 * Expected numbers from the product data: TPR 200-160 branch length 180, TPR 250-160 205,
 * BDS 160-45 116, BDS 160-60 142, CPL 160 100; with Lx = CC / sin a, L = Lx - bend - branch and
 * E = Lx * cos a + bend.
 */
@RunWith(RobolectricTestRunner.class)
public class OffsetTPieceTest {

    /**
     * Each call starts a new app, so the defaults D1 200, D3 160, 45 degrees and Standard hold at
     * the start of every test.
     */
    private static View openOffsetT() throws Exception {
        return AppTestSupport.openTool(AppTestSupport.startApp().get(), R.id.tool_offset_t);
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> type(View tool, String value) {
        AppTestSupport.type(tool, R.id.tpiece_edittext_dynamicValue, value);
        return rows(tool);
    }

    private static List<String> rows(View tool) {
        return AppTestSupport.resultRows(tool, R.id.tpiece_result);
    }

    private static String text(View tool, int id) {
        return ((TextView) tool.findViewById(id)).getText().toString();
    }

    @Test
    public void chosenDiametersAngleAndCentreToCentreGiveLengthExtensionAndArticleCode() throws Exception {
        View tool = openOffsetT();
        // The end types are those of the bend on D3: BDS 160-45 comes male and female, the short
        // bend and every bend at 160/60 male only.
        assertEquals(Arrays.asList("Female", "Male"), AppTestSupport.spinnerItems(tool, R.id.tpiece_spinner_end_type));
        ((Spinner) tool.findViewById(R.id.tpiece_spinner_radius)).setSelection(0, false); // sorted Short, Standard, Long
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Male"), AppTestSupport.spinnerItems(tool, R.id.tpiece_spinner_end_type));
        click(tool.findViewById(R.id.otp_btn_inc_d1));         // 200 -> 250; D3 list 125, 160, 200, 250
        click(tool.findViewById(R.id.otp_btn_dec_d3));         // -> 160
        click(tool.findViewById(R.id.otp_btn_inc_bend_angle)); // 45 -> 60
        assertEquals("250", text(tool, R.id.otp_tbD1));
        assertEquals("160", text(tool, R.id.otp_tbD3));
        assertEquals("60", text(tool, R.id.otp_tbBendAngle));
        // The Short choice made above is not kept; after the diameter and angle changes the radius
        // is Standard again.
        assertEquals("Standard", ((Spinner) tool.findViewById(R.id.tpiece_spinner_radius)).getSelectedItem().toString());
        assertEquals(Arrays.asList("Male"), AppTestSupport.spinnerItems(tool, R.id.tpiece_spinner_end_type));

        // Lx = 950 / sin 60 = 1096.97; L = 1096.97 - 142 - 205 = 749.97; E = 1096.97 * 0.5 + 142 = 690.48
        assertEquals(Arrays.asList("Length | 750.0 | mm", "Extension | 690.5 | mm", "Art. no. | TPR-250-160 + SR-160-749 + BDS-160-60 | "),
                type(tool, "950"));
    }

    @Test
    public void lengthAndExtensionModesGiveTheSameSystem() throws Exception {
        View tool = openOffsetT();
        // Child 1 reads the input as length, child 2 as extension, child 3 searches the minimum
        // with no input.
        Toggle toggle = (Toggle) tool.findViewById(R.id.tpiece_toggle_calc);

        // defaults D1 200, D3 160, 45 degrees, Standard: CC 1000 is L = 1118.21, E = 1116.00
        click(toggle.getChildAt(1));
        // L 1118: CC = (116 + 1118 + 180) * sin 45 = 999.85, E = 116 + 999.85
        assertEquals(Arrays.asList("Centre to centre | 999.8 | mm", "Extension | 1115.8 | mm", "Art. no. | TPR-200-160 + SR-160-1118 + BDS-160-45 | "),
                type(tool, "1118"));

        // E 1116 gives CC 1000.0 and L 1118.2; the article code keeps the whole millimetres of L.
        click(toggle.getChildAt(2));
        assertEquals(Arrays.asList("Centre to centre | 1000.0 | mm", "Length | 1118.2 | mm", "Art. no. | TPR-200-160 + SR-160-1118 + BDS-160-45 | "),
                type(tool, "1116"));
    }

    @Test
    public void minimumSearchFollowsD1ToADiameterWithOtherBendTypes() throws Exception {
        View tool = openOffsetT();
        // In minimum mode the rows show at once, so they are read without typing.
        click(((Toggle) tool.findViewById(R.id.tpiece_toggle_calc)).getChildAt(3));
        click(tool.findViewById(R.id.otp_btn_inc_d3)); // D1 200: D3 160 -> 200
        Spinner radius = (Spinner) tool.findViewById(R.id.tpiece_spinner_radius);
        radius.setSelection(0, false);                 // sorted Short, Standard, Long
        shadowOf(Looper.getMainLooper()).idle();
        // BDK 200-45 91, TPR 200-200 branch 180: (100 + 91 + 180) * sin 45 = 262.34
        assertEquals(Arrays.asList("Minimum centre to centre | 262.3 | mm", "Art. no. | TPR-200-200 + CPL-200 + BDK-200-45 | "),
                rows(tool));

        // D1 250 has as many D3 values, so the same place is now D3 250, which has no short bend
        click(tool.findViewById(R.id.otp_btn_inc_d1));
        // The index of D3 is kept when D1 changes, not its value.
        assertEquals("250", text(tool, R.id.otp_tbD3));
        // BDS 250-45 154, TPR 250-250 branch 205, CPL 250: (100 + 154 + 205) * sin 45 = 324.56
        assertEquals(Arrays.asList("Minimum centre to centre | 324.6 | mm", "Art. no. | TPR-250-250 + CPL-250 + BDS-250-45 | "),
                rows(tool));
    }

    @Test
    public void valuesBelowTheShortestSystemShowTheMinimumAsError() throws Exception {
        View tool = openOffsetT();
        Toggle toggle = (Toggle) tool.findViewById(R.id.tpiece_toggle_calc);

        // shortest run is connector + bend + branch = 100 + 116 + 180 = 396 mm at 45 degrees
        assertEquals(Arrays.asList("Length | 280.0 | mm"), type(tool, "280"));   // min CC 396 * sin 45 = 280.01
        // Only the label colour marks this row as an error.
        ResultTableControl table = (ResultTableControl) tool.findViewById(R.id.tpiece_result);
        TextView label = (TextView) ((TableRow) table.getChildAt(0)).getChildAt(0);
        assertEquals(tool.getContext().getColor(R.color.result_error), label.getCurrentTextColor());

        click(toggle.getChildAt(1));
        // The minimum length is the connector's own 100 mm.
        assertEquals(Arrays.asList("Length must be at least | 100 | mm"), type(tool, "99"));

        click(toggle.getChildAt(2));
        // 396 is below the 396.01 minimum and is refused; the minimum is shown rounded to 396.0.
        assertEquals(Arrays.asList("Extension must be at least | 396.0 | mm"), type(tool, "396")); // 396 * cos 45 + 116 = 396.01
    }
}
