/*
 * Opens the offset-bends tool, taps its help button and checks the dialog that appears: its title,
 * and that the message starts and continues with the expected sentences and shows no paragraph
 * tags.
 */
package com.valreria.venttools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A tool's help button shows its title and its HTML help as text. */
@RunWith(RobolectricTestRunner.class)
public class ToolHelpTest {

    @Test
    public void offsetBendsHelpButtonShowsTheToolsTitleAndHelpText() throws Exception {
        ActivityMain main = AppTestSupport.startApp().get();
        AppTestSupport.openTool(main, R.id.tool_offset_bends);

        // The help button is looked up through the activity, which holds the opened tool's views.
        main.findViewById(R.id.ob_btn_help).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The shadow returns the most recent alert dialog, here the one the help tap opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Offset bends", shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.startsWith("Choose the duct diameter, the bend angle and the bend radius"));
        assertTrue(message, message.contains("Tap the sketch to enlarge it."));
        // A leftover "<p>" would mean the HTML was shown as raw text rather than converted.
        assertTrue(message, !message.contains("<p>"));
    }
}
