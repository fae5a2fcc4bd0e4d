package com.valreria.venttools;

import android.app.Application;

import com.valreria.venttools.Misc.FieldHandler;
import com.valreria.venttools.Misc.FlurryHelper;

/**
 * The application: gives the rest of the app its context and the one FieldHandler that formats
 * and parses the tools' values.
 */
public class VentTools extends Application {

    private static VentTools _app;
    private FieldHandler _fieldHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getApp returns null until the application's onCreate has run.
        _app = this;
        // One FieldHandler for the life of the process, shared by every tool.
        _fieldHandler = new FieldHandler();

        FlurryHelper.init();
    }

    public static VentTools getApp() {
        return _app;
    }

    public FieldHandler getFieldHandler() {
        return _fieldHandler;
    }
}
