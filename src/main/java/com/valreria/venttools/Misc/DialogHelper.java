package com.valreria.venttools.Misc;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;

public class DialogHelper
{
    /**
     * Shows a tool's help: its title and its HTML help text.
     */
    public static void showToolInfoDialog(Context context, String title, String html)
    {
        // The help text is parsed as HTML. OK has no listener and only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(Html.fromHtml(html))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
