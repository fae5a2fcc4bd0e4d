/*
 * Reports whether the device currently has a usable network connection.
 */
package com.valreria.venttools.Misc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valreria.venttools.VentTools;

public class NetworkHelper
{
    public static boolean isNetworkAvailable()
    {
        ConnectivityManager mgr = (ConnectivityManager) VentTools.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // unavailable.
        if(info != null && info.isAvailable())
        {
            return true;
        }
        else
        {
            return false;
        }

    }
}
