package com.valreria.venttools;

import static com.valreria.venttools.AppTestSupport.resultRows;
import static com.valreria.venttools.AppTestSupport.tapToggle;
import static com.valreria.venttools.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The duct calculator, opened from the home list. Expected values are worked out by hand:
 * round d = sqrt(4 Q / (pi v)); rectangular area = Q / v, side B = area / side A, or B = sqrt(area / ratio), A = B ratio;
 * hydraulic 2ab/(a+b), equivalent 1.3 (ab)^0.625 / (a+b)^0.25, equal area sqrt(4ab/pi); the "(n)" is the next
 * duct diameter of the bundled database (63 80 100 125 150 160 200 250 300 315 400 ...); pressure drop per metre
 * lambda/d rho v^2/2 with Blasius lambda = 0.3164 / Re^0.25, rho 1.2, mu 1.71e-5.
 */
@RunWith(RobolectricTestRunner.class)
public class DuctCalcTest {

    private static View openDuctCalc() throws Exception {
        // Offline start: the diameters come from the bundled database listed in the class comment.
        ActivityMain activity = AppTestSupport.startApp().get();
        return AppTestSupport.openTool(activity, R.id.tool_duct_calculator);
    }

    @Test
    public void roundDuctDiameterFromTypedAirflowAndVelocity() throws Exception {
        View tool = openDuctCalc();
        assertEquals("m\u00B3/h", ((TextView) tool.findViewById(R.id.duct_calc_circ_airflow_unit)).getText().toString());

        // 1000 m3/h = 0.2778 m3/s; at 4 m/s that is 0.0694 m2, d = sqrt(4 * 0.0694 / pi) = 0.2974
        // m. Re = 1.2 * 4 * 0.2974 / 1.71e-5 = 83470 gives lambda 0.0186, and 0.0186 / 0.2974 *
        // 9.6 = 0.601 Pa/m.
        type(tool, R.id.slide_ruler_circle_airflow, "1000");
        type(tool, R.id.slide_ruler_circle_air_velocity, "4");

        // 1000 m3/h at 4 m/s: d = 297.35 mm (next size 300), 0.601 Pa/m
        assertEquals(Arrays.asList("Diameter | 297 (300) | mm", "Pressure drop | 0.6 | Pa/m"), resultRows(tool, R.id.dc_table_result));
    }

    @Test
    public void rectangularDuctSidesFromAKnownSideOrRatio() throws Exception {
        View tool = openDuctCalc();
        tapToggle(tool, R.id.dc_toggle_shape, "Rectangular"); // Diameter becomes Size for a rectangular duct
        type(tool, R.id.slide_ruler_text_rec_airflow, "1800");
        type(tool, R.id.slide_ruler_text_rec_air_velocity, "5");
        type(tool, R.id.dc_tbSide, "500");

        // 1800 m3/h at 5 m/s: 0.1 m2, so 500 x 200 mm: hydraulic 285.7, equivalent 337.0, equal area 356.8,
        // 0.934 Pa/m at 5 m/s over the hydraulic diameter
        assertEquals(Arrays.asList("Side B | 200 | mm", "Hydraulic diameter | 285 (300) | mm", "Equivalent diameter | 337 (400) | mm",
                "Equal area diameter | 356 (400) | mm", "Pressure drop | 0.9 | Pa/m", "Area | 0.10 | m2"), resultRows(tool, R.id.dc_table_result));

        tapToggle(tool, R.id.dc_toggle_side, "Ratio");
        type(tool, R.id.dc_tbRatio, "2.5");

        // B = sqrt(0.1 / 2.5) = 200 mm, A = 2.5 B = 500 mm: the same duct
        assertEquals(Arrays.asList("Side A | 500 | mm", "Side B | 200 | mm", "Hydraulic diameter | 285 (300) | mm",
                "Equivalent diameter | 337 (400) | mm", "Equal area diameter | 356 (400) | mm", "Pressure drop | 0.9 | Pa/m", "Area | 0.10 | m2"),
                resultRows(tool, R.id.dc_table_result));
    }

    @Test
    public void anEmptyFieldLeavesNoResultRowsAndNoCrash() throws Exception {
        View tool = openDuctCalc();
        // An empty airflow clears the table instead of throwing.
        type(tool, R.id.slide_ruler_circle_airflow, "");
        assertEquals(Collections.emptyList(), resultRows(tool, R.id.dc_table_result));

        tapToggle(tool, R.id.dc_toggle_shape, "Rectangular");
        tapToggle(tool, R.id.dc_toggle_calc, "Air velocity");
        type(tool, R.id.slide_ruler_text_rec_airflow, "1800");
        assertTrue(resultRows(tool, R.id.dc_table_result).contains("Air velocity | 0.50 | m/s")); // 1800 m3/h in 1000 x 1000 mm

        // side A is read with Integer.parseInt: only the empty-text check keeps "" from throwing
        type(tool, R.id.slide_ruler_text_rec_a, "");
        assertEquals(Collections.emptyList(), resultRows(tool, R.id.dc_table_result));
    }

    @Test
    public void plusStepsOnFromATypedVelocity() throws Exception {
        View tool = openDuctCalc();
        type(tool, R.id.slide_ruler_circle_airflow, "1000");
        EditText velocity = (EditText) tool.findViewById(R.id.slide_ruler_circle_air_velocity);
        type(tool, R.id.slide_ruler_circle_air_velocity, "4");
        velocity.append(".");
        velocity.append("0"); // typed key by key: "4." and "4.0" leave the slider where "4" put it

        // + adds 0.1 to the typed 4.0 and rewrites the field, which shows "4.1" without trailing
        // zeros.
        tool.findViewById(R.id.dc_btn_inc_circ_velocity).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("4.1", velocity.getText().toString());
        // 1000 m3/h at 4.1 m/s: d = 293.7 mm, 0.637 Pa/m
        assertEquals(Arrays.asList("Diameter | 294 (300) | mm", "Pressure drop | 0.6 | Pa/m"), resultRows(tool, R.id.dc_table_result));
    }
}
