package com.valreria.venttools;

import static com.valreria.venttools.AppTestSupport.resultRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valreria.venttools.userControls.ResultTableControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InsulationTest {

    private View tool;

    private void type(int id, String text) {
        ((EditText) tool.findViewById(id)).setText(text);
        // idle after each change so the recalculation has run before the table is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        tool.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int sketch() {
        return shadowOf(((ImageView) tool.findViewById(R.id.insulation_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void roundAndRectangularDuctsFromTheHomeList() throws Exception {
        tool = AppTestSupport.openTool(AppTestSupport.startApp().get(), R.id.tool_insulation);
        ResultTableControl result = (ResultTableControl) tool.findViewById(R.id.insulation_result);

        // Round: the smallest SR diameter in the bundled database is 63, length 1 m.
        // (63 + 2 * 50) * PI = 512.07 mm; 1 m * 512.07 mm = 0.512 m2.
        type(R.id.insulation_edittext_thickness, "50");
        // 63 is not typed: it comes from the database as the first SR diameter.
        assertEquals("63", ((EditText) tool.findViewById(R.id.los_tvCircDim)).getText().toString());
        assertEquals("Length of insulation | 512.1 | mm", resultRow(result, 0));
        assertEquals("Surface of insulation | 0.51 | m²", resultRow(result, 1));

        // + steps to the next SR diameter, 80: (80 + 100) * PI = 565.49 mm; 2.5 m gives 1.414 m2.
        tap(R.id.los_btn_inc_diameter);
        type(R.id.insulation_edittext_length, "2.5");
        assertEquals("80", ((EditText) tool.findViewById(R.id.los_tvCircDim)).getText().toString());
        assertEquals("Length of insulation | 565.5 | mm", resultRow(result, 0));
        assertEquals("Surface of insulation | 1.41 | m²", resultRow(result, 1));
        // An emptied thickness is skipped: the last one (50) stays in the calculation.
        type(R.id.insulation_edittext_thickness, "");
        assertEquals("Length of insulation | 565.5 | mm", resultRow(result, 0));

        // Rectangular: the sketch and the inputs swap. 2 * (300 + 200 + 2 * 50) = 1200 mm; 1.5 m gives 1.8 m2.
        tap(R.id.insulation_text_rect);
        assertEquals(R.drawable.sketch_isolrect_600, sketch());
        // Rectangular hides the round table and shows the side inputs.
        assertEquals(View.GONE, tool.findViewById(R.id.insulation_table).getVisibility());
        assertEquals(View.VISIBLE, tool.findViewById(R.id.insulation_layout_rect).getVisibility());
        type(R.id.insulation_text_a, "300");
        type(R.id.insulation_text_b, "200");
        type(R.id.insulation_text_s, "50");
        // The comma is taken as the decimal separator: 1.5 m, so 1.2 m * 1.5 m = 1.8 m2.
        type(R.id.insulation_text_ductmm, "1,5");
        assertEquals("Circumference of insulation | 1200.0 | mm", resultRow(result, 0));
        assertEquals("Surface of insulation | 1.80 | m²", resultRow(result, 1));
        // An emptied length does not parse and is skipped.
        type(R.id.insulation_text_ductmm, "");
        assertEquals("Surface of insulation | 1.80 | m²", resultRow(result, 1));

        // Back to round: its sketch and its own values again.
        tap(R.id.insulation_text_circ);
        assertEquals(R.drawable.sketch_isolcirc_600, sketch());
        assertEquals(View.VISIBLE, tool.findViewById(R.id.insulation_table).getVisibility());
        // The round values, diameter 80 and length 2.5, survive the switch to rectangular and
        // back.
        assertEquals("Length of insulation | 565.5 | mm", resultRow(result, 0));
        assertEquals("Surface of insulation | 1.41 | m²", resultRow(result, 1));
    }
}
