/*
 * Checks that settings changed on the settings screen reach the tools opened afterwards. It first
 * reads the air-capacity airflow with the default settings, then builds the settings activity from
 * the intent the home list fired and sets the unit, heat capacity and density. It then reopens the
 * air-capacity and duct-calculator tools and checks their units and the recalculated airflow.
 */
package com.valreria.venttools;

import static com.valreria.venttools.AppTestSupport.resultRows;
import static com.valreria.venttools.AppTestSupport.tapToggle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** What is chosen on the settings screen shows in the tools opened next (air capacity, duct calculator). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static String text(View tool, int id) {
        return ((TextView) tool.findViewById(id)).getText().toString();
    }

    @Test
    public void unitHeatCapacityAndDensityChosenInSettingsShowInTheToolsOpenedNext() throws Exception {
        ActivityMain activity = AppTestSupport.startApp().get();
        View tool = AppTestSupport.openTool(activity, R.id.tool_air_capacity);
        // The mode button is found by its label "Airflow", not by its position in the toggle.
        tapToggle(tool, R.id.ac_toggle_calc, "Airflow");
        assertEquals("m\u00B3/h", text(tool, R.id.ac_tv_airflow_unit));
        // default 500 W at 6.0 K: 500 / (1.2 x 1.007 x 6 x 1.0008) = 68.9 l/s = 248.1 m3/h
        assertEquals(Collections.singletonList("Airflow | 248.1 | m\u00B3/h"), resultRows(tool, R.id.ac_result_table));

        AppTestSupport.backToHome(activity);
        activity.findViewById(R.id.tool_settings).performClick();
        // Robolectric only records the started intent, so the settings activity is built by hand
        // from that intent.
        Intent fired = shadowOf(activity).getNextStartedActivity();
        ActivityController<ActivitySettings> settings = Robolectric.buildActivity(ActivitySettings.class, fired).setup();
        ((ListPreference) settings.get().findPreference("settings_unit")).setValue("0");
        ((EditTextPreference) settings.get().findPreference("settings_heat_capacity")).setText("1.0");
        ((EditTextPreference) settings.get().findPreference("settings_air_density")).setText("1.0");
        // The settings activity is taken through pause, stop and destroy, as when the user leaves
        // it, before any tool is reopened.
        settings.pause().stop().destroy();

        // The tool is opened again rather than reused, so the airflow unit and result are read
        // from a fresh view after the change.
        tool = AppTestSupport.openTool(activity, R.id.tool_air_capacity);
        tapToggle(tool, R.id.ac_toggle_calc, "Airflow");
        assertEquals("l/s", text(tool, R.id.ac_tv_airflow_unit));
        // 500 / (1.0 x 1.0 x 6 x 1.0008) = 83.3 l/s (69 if c and rho were not read, 300 if not converted)
        assertEquals(Collections.singletonList("Airflow | 83.3 | l/s"), resultRows(tool, R.id.ac_result_table));

        AppTestSupport.backToHome(activity);
        tool = AppTestSupport.openTool(activity, R.id.tool_duct_calculator);
        // Both the round and the rectangular airflow units must follow the unit chosen in
        // settings.
        assertEquals("l/s", text(tool, R.id.duct_calc_circ_airflow_unit));
        assertEquals("l/s", text(tool, R.id.duct_calc_rect_airflow_unit));
    }
}
