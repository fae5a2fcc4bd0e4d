/*
 * Drives the offset-bends tool in a freshly started app and checks its result table, read as rows
 * of "label | value | unit". Each test opens the tool from the home list, picks a bend radius by
 * its label, types one value and compares the rows; helpers idle the main looper after every click
 * or selection so the tool's listeners have run before anything is asserted. The three-button
 * toggle picks what the typed value means: centre to centre by default, length at child 1,
 * extension at child 2. One test removes a connector from the shared product data before opening
 * the tool, and one restarts the activity around an open tool.
 */
package com.valreria.venttools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.valreria.venttools.model.DatabaseManager;
import com.valreria.venttools.userControls.ResultTableControl;
import com.valreria.venttools.userControls.Toggle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

/**
 * Offset bends (home list item R.id.tool_offset_bends) with the bundled productdata.xml.
 * Expected numbers from the product data: BDS 160-45 is 116 mm, BDS 200-60 is 165 mm, CPL 160 is
 * 100 mm; with c1 = cos(90-a)*bend, L = (CC - 2*c1)/cos(90-a), E = sin(90-a)*(2*bend + L) + 2*bend.
 */
@RunWith(RobolectricTestRunner.class)
public class OffsetBendTest {

    /**
     * Starts a new app for each call, so every test begins at the tool's defaults of 160 mm and 45
     * degrees.
     */
    private static View openOffsetBends() throws Exception {
        return AppTestSupport.openTool(AppTestSupport.startApp().get(), R.id.tool_offset_bends);
    }

    private static void click(View tool, int id) {
        tool.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper; without it the next assertion
        // would see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The radius spinners' order follows a HashSet, so the wanted label is picked by its text. */
    private static void selectRadius(View tool, int spinnerId, String label) {
        // The loop does not stop at a match, so if a label appeared twice the last one would be
        // selected.
        Spinner spinner = (Spinner) tool.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i, false);
            }
        }
        // Selecting without animation still posts the selection callback, and this idle runs it so
        // the end-type list is rebuilt before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Fails here, instead of in a later row check, when no item carries the label.
        assertEquals(label, spinner.getSelectedItem());
    }

    /**
     * The same edit text takes the typed value in every mode; only its label changes, so the tests
     * always type into this field.
     */
    private static List<String> type(View tool, String value) {
        AppTestSupport.type(tool, R.id.offset_edittext_cc, value);
        return rows(tool);
    }

    private static List<String> rows(View tool) {
        return AppTestSupport.resultRows(tool, R.id.offset_result);
    }

    @Test
    public void diameterAngleAndCentreToCentreGiveLengthExtensionAndParts() throws Exception {
        View tool = openOffsetBends();
        // The end types are those of the chosen bend: BDS 160-45 comes male and female, the long
        // bend and every bend at 200/60 male only.
        selectRadius(tool, R.id.spinner_bend1_type, "Standard");
        // At 160/45 with the Standard radius, the end-type spinner lists Female before Male.
        assertEquals(Arrays.asList("Female", "Male"), AppTestSupport.spinnerItems(tool, R.id.bends_spinner_end_type));
        selectRadius(tool, R.id.spinner_bend1_type, "Long");
        assertEquals(Arrays.asList("Male"), AppTestSupport.spinnerItems(tool, R.id.bends_spinner_end_type));
        // Each button steps to the next value in the tool's list, so a single press moves the
        // diameter from 160 to 200.
        click(tool, R.id.ob_btn_inc_diameter);   // 160 -> 200
        click(tool, R.id.ob_btn_inc_bend_angle); // 45 -> 60
        assertEquals("200", ((EditText) tool.findViewById(R.id.ob_tvCircDim)).getText().toString());
        assertEquals("60", ((EditText) tool.findViewById(R.id.ob_tbBendAngle)).getText().toString());
        // Picking Standard again at 200/60 shows that this bend, too, offers only the Male end.
        selectRadius(tool, R.id.spinner_bend1_type, "Standard");
        assertEquals(Arrays.asList("Male"), AppTestSupport.spinnerItems(tool, R.id.bends_spinner_end_type));

        // c1 = cos 30 * 165 = 142.89; L = (600 - 285.79) / cos 30 = 362.82; E = 0.5 * (330 + 362.82) + 330 = 676.41
        assertEquals(Arrays.asList("Length | 362 | mm", "Extension | 676.4 | mm", "Parts | 2xBDS-200-60+1xSR-200-362 | "),
                type(tool, "600"));
    }

    @Test
    public void lengthAndExtensionModesGiveTheSameOffset() throws Exception {
        View tool = openOffsetBends();
        Toggle toggle = (Toggle) tool.findViewById(R.id.ob_toggle_calc);

        // CC 500 at 160/45 is L = 475.11, E = 732.00; the same offset typed as L or as E.
        // A mode switch rebuilds the angle range and with it the radius spinner, so the radius is
        // picked after it.
        toggle.getChildAt(1).performClick();
        selectRadius(tool, R.id.spinner_bend1_type, "Standard");
        // In length mode the input's label reads "Length". In the expected rows, L = 475 gives CC
        // = cos 45 * (232 + 475) = 499.9, and the extension is CC + 232 = 731.9.
        assertEquals("Length", ((TextView) tool.findViewById(R.id.offset_label_centreLineOffset)).getText().toString());
        assertEquals(Arrays.asList("Centre to centre | 499.9 | mm", "Extension | 731.9 | mm", "Parts | 2xBDS-160-45+1xSR-160-475 | "),
                type(tool, "475"));

        toggle.getChildAt(2).performClick();
        selectRadius(tool, R.id.spinner_bend1_type, "Standard");
        // E = 732 gives 232 + L = 732 / sin 45 = 707.1, so L = 475.1. The length is cut to whole
        // millimetres (475), while the centre to centre keeps one decimal (500.0).
        assertEquals(Arrays.asList("Length | 475 | mm", "Centre to centre | 500.0 | mm", "Parts | 2xBDS-160-45+1xSR-160-475 | "),
                type(tool, "732"));
    }

    @Test
    public void pieceOfConnectorLengthIsOrderedAsTheConnectorAndShorterIsRefused() throws Exception {
        View tool = openOffsetBends();
        selectRadius(tool, R.id.spinner_bend1_type, "Standard");

        // CC 235 at 160/45: L = (235 - 164.05) / cos 45 = 100.34, the length of CPL 160
        assertEquals(Arrays.asList("Length | 100 | mm", "Extension | 467.0 | mm", "Parts | 2xBDS-160-45+1xCPL-160 | "),
                type(tool, "235"));

        // minimum CC = cos 45 * (100 + 2 * 116) = 234.76
        assertEquals(Arrays.asList("Centre to centre must be at least | 234.8 | mm"), type(tool, "234"));
        // The single refused row is the first child of the table, and its first cell is the label.
        ResultTableControl table = (ResultTableControl) tool.findViewById(R.id.offset_result);
        TextView label = (TextView) ((TableRow) table.getChildAt(0)).getChildAt(0);
        // The error colour is read from the app's resources through the tool's context, so this
        // check follows the colour resource rather than a fixed value.
        assertEquals(tool.getContext().getColor(R.color.result_error), label.getCurrentTextColor());
    }

    @Test
    public void diameterWithoutConnectorIsReportedInEveryMode() throws Exception {
        ActivityController<ActivityMain> controller = AppTestSupport.startApp();
        // This removes the 160 connector from the shared database instance before the tool is
        // opened, so the tool builds its state without that connector.
        DatabaseManager.DatabaseInstance.getProductConfigurations().remove(DatabaseManager.DatabaseInstance.findConnector(160));
        View tool = AppTestSupport.openTool(controller.get(), R.id.tool_offset_bends);
        selectRadius(tool, R.id.spinner_bend1_type, "Standard");
        Toggle toggle = (Toggle) tool.findViewById(R.id.ob_toggle_calc);

        List<String> noConnector = Arrays.asList("No connector found for the diameter (160) |  | ");
        // Mode 0 is checked here; the loop then repeats the same input in the length mode (1) and
        // the extension mode (2).
        assertEquals(noConnector, type(tool, "500"));
        for (int mode = 1; mode <= 2; mode++) {
            toggle.getChildAt(mode).performClick();
            // After each mode switch the radius is picked again, because a switch rebuilds the
            // radius spinner.
            selectRadius(tool, R.id.spinner_bend1_type, "Standard");
            assertEquals(noConnector, type(tool, "500"));
        }
    }

    @Test
    public void secondBend90IsOrderedAsAnotherBend() throws Exception {
        View tool = openOffsetBends();
        selectRadius(tool, R.id.spinner_bend1_type, "Standard");
        // Ticking the box makes the second bend's type row visible, and that row has a radius
        // spinner of its own.
        click(tool, R.id.cb_second_bend_90);
        assertEquals(View.VISIBLE, tool.findViewById(R.id.tr_bend2_type).getVisibility());
        // The parts row lists each bend once: 1xBDS-160-45 and 1xBDS-160-90. The length 381.11 is
        // cut to 381 in both the Length row and the SR part.
        selectRadius(tool, R.id.spinner_bend2_type, "Standard");

        // BDS 160-45 116 and BDS 160-90 210, both projected at 45 degrees as the code does:
        // L = (500 - cos 45 * (116 + 210)) / cos 45 = 381.11; E = sin 45 * (116 + L + 210) + 116 = 616.00
        assertEquals(Arrays.asList("Length | 381 | mm", "Extension | 616.0 | mm", "Parts | 1xBDS-160-45+1xBDS-160-90+1xSR-160-381 | "),
                type(tool, "500"));
    }

    @Test
    public void restartingTheActivityKeepsOneSetOfToggleButtons() throws Exception {
        ActivityController<ActivityMain> controller = AppTestSupport.startApp();
        View tool = AppTestSupport.openTool(controller.get(), R.id.tool_offset_bends);

        // This runs a full pause/stop/start/resume cycle on the same activity, and the test keeps
        // using the tool view it took before the restart.
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        Toggle toggle = (Toggle) tool.findViewById(R.id.ob_toggle_calc);
        // The toggle must still hold three buttons; three is the count the mode tests use as
        // children 0 to 2.
        assertEquals(3, toggle.getChildCount());
        selectRadius(tool, R.id.spinner_bend1_type, "Standard");
        // With CC 500 at 160/45, L = 475.11, which is cut to 475 in the SR part and shows that the
        // tool still calculates after the restart.
        assertEquals("Parts | 2xBDS-160-45+1xSR-160-475 | ", type(tool, "500").get(2));
    }
}
