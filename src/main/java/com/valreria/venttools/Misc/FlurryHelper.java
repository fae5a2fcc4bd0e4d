/*
 * Wraps the Flurry analytics agent. init builds it with the application from VentTools and the API
 * key. logEvent and the session methods pass straight through to static FlurryAgent calls. Each
 * string constant is an event name for logEvent and equals its own field name.
 */
package com.valreria.venttools.Misc;

import com.flurry.android.FlurryAgent;
import com.valreria.venttools.VentTools;

import java.util.Map;

public class FlurryHelper
{
    /**
     * Key handed to the builder in init.
     */
    public static final String F_API_KEY = "YOUR_FLURRY_API_KEY";

    /**********************************************
     *
     * App Events
     *
     **********************************************/
    public static final String F_EVENT_NO_DB_INSTALLED = "F_EVENT_NO_DB_INSTALLED";
    public static final String F_EVENT_SETTINGS = "F_EVENT_SETTINGS";
    public static final String F_EVENT_LEGAL_NOTICE = "F_EVENT_LEGAL_NOTICE";
    public static final String F_EVENT_ABOUT = "F_EVENT_ABOUT";
    public static final String F_EVENT_EASTER_EGG_PAINT = "F_EVENT_EASTER_EGG_PAINT";

    /**********************************************
     *
     * Tools Events
     *
     **********************************************/
    public static final String F_EVENT_TOOL_ROOF_ANGLE = "F_EVENT_TOOL_ROOF_ANGLE";
    public static final String F_EVENT_TOOL_DUCT_CALCULATOR = "F_EVENT_TOOL_DUCT_CALCULATOR";
    public static final String F_EVENT_TOOL_K_VALUE = "F_EVENT_TOOL_K_VALUE";
    public static final String F_EVENT_TOOL_AIR_CAPACITY = "F_EVENT_TOOL_AIR_CAPACITY";
    public static final String F_EVENT_TOOL_OFFSET_BENDS = "F_EVENT_TOOL_OFFSET_BENDS";
    public static final String F_EVENT_TOOL_OFFSET_TPIECE = "F_EVENT_TOOL_OFFSET_TPIECE";
    public static final String F_EVENT_TOOL_INSULATION = "F_EVENT_TOOL_INSULATION";

    /**********************************************
     *
     * Database Events
     *
     **********************************************/
    public static final String F_EVENT_INSTALL_DB_FROM_ASSETS = "F_EVENT_INSTALL_DB_FROM_ASSETS";
    public static final String F_EVENT_INSTALL_DB_FROM_CLOUD = "F_EVENT_INSTALL_DB_FROM_CLOUD";

    /**********************************************
     *
     * Configuration file Events
     *
     **********************************************/
    public static final String F_EVENT_GET_CONFIG_FILE = "F_EVENT_GET_CONFIG_FILE";
    public static final String F_EVENT_GET_CONFIG_FILE_FAILED = "F_EVENT_GET_CONFIG_FILE_FAILED";

    /**********************************************
     *
     * Network Events
     *
     **********************************************/
    public static final String F_EVENT_NETWORK_AVAILABLE = "F_EVENT_NETWORK_AVAILABLE";
    public static final String F_EVENT_NO_NETWORK_AVAILABLE = "F_EVENT_NO_NETWORK_AVAILABLE";

    public static void init()
    {
        // Logging is turned off in the builder, so the agent writes no log output of its own.
        new FlurryAgent.Builder().withLogEnabled(false).build(VentTools.getApp(), F_API_KEY);
    }

    public static void logEvent(String strEvent)
    {
        FlurryAgent.logEvent(strEvent);
    }

    /**
     * The parameter map is sent with the event name; FileHelper uses this to attach exception
     * messages under the "Exception" key.
     */
    public static void logEvent(String strEvent, Map<String, String> parameters)
    {
        FlurryAgent.logEvent(strEvent, parameters);
    }

    /**
     * Both session calls give FlurryAgent the application object from VentTools, not an Activity.
     */
    public static void flurryOnStartSession()
    {
        FlurryAgent.onStartSession(VentTools.getApp());
    }

    public static void flurryOnEndSession()
    {
        FlurryAgent.onEndSession(VentTools.getApp());
    }

}
