package com.valreria.venttools;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen over the keys that the tools read: settings_unit, settings_heat_capacity
 * and settings_air_density.
 */
public class ActivitySettings extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings_unit, settings_heat_capacity and settings_air_density entries come from
        // this resource.
        addPreferencesFromResource(R.xml.preferences);
    }
}
