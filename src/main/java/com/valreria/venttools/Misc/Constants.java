/*
 * Reads user settings from the app's default shared preferences and maps them to unit and
 * duct-diameter types. The choices are stored as strings and parsed to ints, so a stored value
 * that is not an integer makes Integer.parseInt throw NumberFormatException.
 */
package com.valreria.venttools.Misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Constants
{

    public static final int MAX_AIRFLOW_SLIDER = 100000;
    public static final int MAX_CAPACITY_SLIDER = 30000;

    /**
     * Application sharedpreference file name
     */
    public static String PREFS_NAME = "ValreriaPrefFile";


    public static int getNoiseMaxValue(Context context)
    {
        return Integer.parseInt(getPrefs(context).getString("s_noise_level_max", "100"));
    }

    public static boolean getLogFeedback(Context context)
    {

        boolean result = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("settings_log_report_crashes", false);

        return result;
    }


    /**
     * Helper method which gets the app default shared preference file.
     *
     * @return
     */
    private static SharedPreferences getPrefs(Context context)
    {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);

        return shared;
    }


    public static Units.FlowUnitType getFlowUnitType(Context context)
    {
        int value = Integer.parseInt(getPrefs(context).getString("settings_unit", "1"));
        // "0" selects liters per second. Any other number, including the default "1", selects
        // cubic meters per hour.
        Units.FlowUnitType result = (value == 0 ? Units.FlowUnitType.LiterPerSecond : Units.FlowUnitType.CubicMeterPerHour);

        return result;
    }

    public static Units.DuctDiameterType getDuctDiameterType(Context context)
    {
        int value = Integer.parseInt(getPrefs(context).getString("settings_duct_calculator", "0"));
        // "0", the default, selects the equivalent diameter; any other number selects the
        // hydraulic one.
        Units.DuctDiameterType result = (value == 0 ? Units.DuctDiameterType.Equivalent : Units.DuctDiameterType.Hydraulic);

        return result;
    }
}
