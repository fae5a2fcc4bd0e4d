/*
 * Opens the roof-angle tool and types side lengths in each of its three pair modes. It checks that
 * the row of the unknown side is hidden and that the result table shows the roof angle and the
 * third side. An empty field counts as 0, which yields an angle of 0 or a NaN side, as the
 * comments below show.
 */
package com.valreria.venttools;

import static com.valreria.venttools.AppTestSupport.resultRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valreria.venttools.Misc.FlurryHelper;
import com.valreria.venttools.userControls.ResultTableControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RoofAngleTest {

    /**
     * Set at the start of the test; the helpers below read it, so they can only be called after
     * that.
     */
    private View tool;

    /**
     * Setting the text and then idling lets the tool recalculate on each edit, so the results
     * after every type call reflect all fields typed so far.
     */
    private void type(int id, String text) {
        ((EditText) tool.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the pair button: 0 A and B, 1 A and C, 2 B and C. */
    private void pair(int index) {
        ((ViewGroup) tool.findViewById(R.id.ra_toggle_calc)).getChildAt(index).performClick();
        // The pair buttons are the children of the toggle view, read by index.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoKnownSidesGiveTheAngleAndTheThirdSide() throws Exception {
        tool = AppTestSupport.openTool(AppTestSupport.startApp().get(), R.id.tool_roof_angle);
        ResultTableControl result = (ResultTableControl) tool.findViewById(R.id.ra_result_table);
        boolean logged = false;
        // This scans every log entry under the FlurryAgent tag, and with |= any single matching
        // logEvent entry is enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            logged |= item.msg.equals("logEvent " + FlurryHelper.F_EVENT_TOOL_ROOF_ANGLE);
        }
        assertTrue("opening the tool is logged", logged);

        // A and B (the default pair): C is hidden. atan(600 / 800) = 36.87 deg, C = sqrt(600^2 + 800^2) = 1000.
        assertEquals(View.GONE, tool.findViewById(R.id.ra_row_c).getVisibility());
        // After this first entry B is still empty, so only the rows checked after the second entry
        // are asserted.
        type(R.id.ra_tb_a, "600");
        type(R.id.ra_tb_b, "800");
        assertEquals("Roof angle | 36.9 | °", resultRow(result, 0));
        assertEquals("Side C | 1000.0 | mm", resultRow(result, 1));

        // A and C, C still empty (0): the angle stays 0 and B = sqrt(0 - 600^2) is not a number.
        pair(1);
        assertEquals(View.GONE, tool.findViewById(R.id.ra_row_b).getVisibility());
        assertEquals(View.VISIBLE, tool.findViewById(R.id.ra_row_c).getVisibility());
        assertEquals("Roof angle | 0.0 | °", resultRow(result, 0));
        assertEquals("Side B | NaN | mm", resultRow(result, 1));
        // asin(600 / 1000) = 36.87 deg, B = sqrt(1000^2 - 600^2) = 800.
        type(R.id.ra_tb_c, "1000");
        assertEquals("Roof angle | 36.9 | °", resultRow(result, 0));
        assertEquals("Side B | 800.0 | mm", resultRow(result, 1));

        // B and C: acos(800 / 1000) = 36.87 deg, A = 600.
        pair(2);
        assertEquals(View.GONE, tool.findViewById(R.id.ra_row_a).getVisibility());
        assertEquals("Roof angle | 36.9 | °", resultRow(result, 0));
        assertEquals("Side A | 600.0 | mm", resultRow(result, 1));
        // B = 0 keeps the angle 0; A = sqrt(1000^2 - 0) = 1000.
        type(R.id.ra_tb_b, "0");
        assertEquals("Roof angle | 0.0 | °", resultRow(result, 0));
        assertEquals("Side A | 1000.0 | mm", resultRow(result, 1));
    }
}
