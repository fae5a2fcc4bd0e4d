package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service's agent (not served, and no analytics are sent from here):
 * each call the app makes is written to android.util.Log under the tag "FlurryAgent".
 */
public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    public static void logEvent(String event) {
        // Only logs, unlike the real agent, which reports the event; RoofAngleTest matches this
        // exact message text.
        Log.i(TAG, "logEvent " + event);
    }

    public static void logEvent(String event, Map<String, String> parameters) {
        Log.i(TAG, "logEvent " + event + " " + parameters);
    }

    public static void onStartSession(Context context) {
        Log.i(TAG, "onStartSession");
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "onEndSession");
    }

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        /**
         * The context and API key are ignored, unlike the real agent, which starts with them.
         */
        public void build(Context context, String apiKey) {
            Log.i(TAG, "build logEnabled=" + logEnabled);
        }
    }
}
