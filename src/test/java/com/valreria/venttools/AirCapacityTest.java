package com.valreria.venttools;

import static com.valreria.venttools.AppTestSupport.resultRows;
import static com.valreria.venttools.AppTestSupport.tapToggle;
import static com.valreria.venttools.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * Air capacity, opened from the home list with the standard air of the settings' defaults
 * (c = 1.007 kJ/(kg K), rho = 1.2 kg/m3): P [W] = rho c q [l/s] dT x 1.0008 (the code's 3.6 x 0.278), 1 l/s = 3.6 m3/h.
 */
@RunWith(RobolectricTestRunner.class)
public class AirCapacityTest {

    @Test
    public void eachCalculationModeGivesItsResult() throws Exception {
        ActivityMain activity = AppTestSupport.startApp().get();
        View tool = AppTestSupport.openTool(activity, R.id.tool_air_capacity);

        type(tool, R.id.ac_tb_airflow, "360");
        type(tool, R.id.ac_tb_delta_t, "10");
        // 360 m3/h = 100 l/s: 1.2 x 1.007 x 100 x 10 x 1.0008 = 1209.4 W
        assertEquals(Collections.singletonList("Capacity | 1209.4 | W"), resultRows(tool, R.id.ac_result_table));

        tapToggle(tool, R.id.ac_toggle_calc, "Airflow");
        // The delta T of 10 typed above stays when the mode changes.
        type(tool, R.id.ac_tb_capacity, "2000");
        // 2000 / (1.2 x 1.007 x 10 x 1.0008) = 165.4 l/s = 595.4 m3/h
        assertEquals(Collections.singletonList("Airflow | 595.4 | m\u00B3/h"), resultRows(tool, R.id.ac_result_table));

        // Nothing new is typed: the 360 m3/h (100 l/s) and the 2000 W are reused, so switching
        // modes keeps the fields' contents.
        tapToggle(tool, R.id.ac_toggle_calc, "Temperature difference");
        // 2000 / (1.2 x 1.007 x 100 x 1.0008) = 16.54 K
        assertEquals(Collections.singletonList("Temperature difference | 16.5 | K"), resultRows(tool, R.id.ac_result_table));
    }

    @Test
    public void plusStepsOnFromTheTypedTemperatureAlsoWhenOpenedAgain() throws Exception {
        ActivityMain activity = AppTestSupport.startApp().get();
        View tool = AppTestSupport.openTool(activity, R.id.tool_air_capacity);
        EditText deltaT = (EditText) tool.findViewById(R.id.ac_tb_delta_t);
        // type sets "10." and append adds the "0" to the text that is already there.
        type(tool, R.id.ac_tb_delta_t, "10.");
        deltaT.append("0"); // "10." and "10.0" leave the slider where it is

        tool.findViewById(R.id.ac_btn_inc_delta_t).performClick();
        // Runs the work the click posted to the main looper before the asserts read the field.
        shadowOf(Looper.getMainLooper()).idle();
        // One step is 0.1 K: 10.0 becomes 10.1.
        assertEquals("10.1", deltaT.getText().toString());
        // the default 50 m3/h = 13.89 l/s: 1.2 x 1.007 x 13.89 x 10.1 x 1.0008 = 169.6 W
        assertEquals(Arrays.asList("Capacity | 169.6 | W"), resultRows(tool, R.id.ac_result_table));

        // the tool's fragment is reused when opened again; 50.0 K is still the top of its range
        AppTestSupport.backToHome(activity);
        tool = AppTestSupport.openTool(activity, R.id.tool_air_capacity);
        deltaT = (EditText) tool.findViewById(R.id.ac_tb_delta_t);
        type(tool, R.id.ac_tb_delta_t, "50");
        tool.findViewById(R.id.ac_btn_inc_delta_t).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // At the top of the range the plus leaves the text as typed, "50", not "50.0".
        assertEquals("50", deltaT.getText().toString());
        // 1.2 x 1.007 x 13.89 x 50 x 1.0008 = 839.8 W
        assertEquals(Arrays.asList("Capacity | 839.8 | W"), resultRows(tool, R.id.ac_result_table));
    }
}
