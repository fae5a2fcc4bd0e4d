/*
 * Drives the agreement flow between ActivityMain and ActivityLegalNotice by hand, since
 * Robolectric delivers neither step on its own. The main activity's start-for-result request is
 * read from Robolectric's record, the notice is built from that intent, and answer passes the
 * notice's result back. The tests check that agreeing keeps the app open and stores the flag, that
 * Back at first start closes the app, and that the notice can be reopened later from the info item
 * and from the toolbar button.
 */
package com.valreria.venttools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.valreria.venttools.Misc.Constants;
import com.valreria.venttools.model.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The legal notice, at first start and from the home list's info item and toolbar button. */
@RunWith(RobolectricTestRunner.class)
public class LegalNoticeTest {

    @Test
    public void firstStartShowsTheNoticeAgreeKeepsTheHomeListAndIsNotAskedAgain() throws Exception {
        // Without agree(), the first start has no accepted flag and asks for the notice.
        ActivityMain main = startWithoutAgreement();
        Intent request = noticeRequestedBy(main);
        ActivityLegalNotice notice = Robolectric.buildActivity(ActivityLegalNotice.class, request).setup().get();
        assertEquals("Duct Toolkit 2.0.0-beta-12",
                ((TextView) notice.findViewById(R.id.info_tv_version)).getText().toString());
        assertTrue(((TextView) notice.findViewById(R.id.info_tv_legal)).getText().toString().startsWith("User agreement"));

        // Agreeing finishes the notice, and its result reaches main only through answer.
        notice.findViewById(R.id.legal_button_agree).performClick();
        assertTrue(notice.isFinishing());
        answer(main, request, notice);

        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.tool_duct_calculator).isShown());
        assertTrue(prefs().getBoolean("UserAgreementAccepted", false));

        // A second start reads the stored flag and requests nothing for result.
        ActivityMain second = Robolectric.buildActivity(ActivityMain.class).setup().get();
        AppTestSupport.waitForDatabase();
        assertNull(shadowOf(second).getNextStartedActivityForResult());
    }

    @Test
    public void backOnTheFirstStartNoticeClosesTheApp() throws Exception {
        ActivityMain main = startWithoutAgreement();
        Intent request = noticeRequestedBy(main);
        ActivityLegalNotice notice = Robolectric.buildActivity(ActivityLegalNotice.class, request).setup().get();

        notice.onBackPressed();
        assertTrue(notice.isFinishing());
        answer(main, request, notice);

        assertTrue(main.isFinishing());
        assertFalse(prefs().getBoolean("UserAgreementAccepted", false));
    }

    @Test
    public void infoItemAndToolbarButtonOpenTheNoticeAndBackThereKeepsTheAgreedApp() throws Exception {
        ActivityMain main = AppTestSupport.startApp().get();

        AppTestSupport.openTool(main, R.id.tool_info);
        Intent request = noticeRequestedBy(main);
        ActivityLegalNotice notice = Robolectric.buildActivity(ActivityLegalNotice.class, request).setup().get();
        // Back here, with the agreement already stored, must not finish main the way it does at
        // first start.
        notice.onBackPressed();
        answer(main, request, notice);
        assertFalse(main.isFinishing());

        main.findViewById(R.id.front_btn_info).performClick();
        // The toolbar button's request is checked only by the assertions inside noticeRequestedBy.
        noticeRequestedBy(main);
    }

    private static ActivityMain startWithoutAgreement() throws Exception {
        DatabaseManager.DatabaseInstance = null;
        AppTestSupport.setNetworkAvailable(false);
        // Same as AppTestSupport.startApp without agree(), with the network reported down.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        AppTestSupport.waitForDatabase();
        return main;
    }

    private static Intent noticeRequestedBy(Activity main) {
        // Takes the next recorded start-for-result, so each call sees a later request than the one
        // before.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(ActivityLegalNotice.class.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    /** Hands the notice's result back to the main activity, as Android does when the notice finishes. */
    private static void answer(Activity main, Intent request, Activity notice) {
        // Feeds the notice's result code and data to main as the result of the request, then runs
        // the main looper so main acts on it.
        shadowOf(main).receiveResult(request, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }
}
