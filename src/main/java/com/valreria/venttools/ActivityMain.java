/*
 * Hosts the home list in one container and swaps a tool's fragment into that container when
 * AppList reports a tap, with the list kept on the back stack. FragmentHandler supplies each
 * tool's fragment and is told which one is current and when that is cleared. Each create starts
 * the product database load and, while the stored agreement flag is unset, starts the legal notice
 * for a result. That result either sets the flag or finishes the activity. Analytics sessions
 * follow onStart and onStop.
 */
package com.valreria.venttools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valreria.venttools.Misc.Constants;
import com.valreria.venttools.Misc.FlurryHelper;
import com.valreria.venttools.model.DatabaseManager;
import com.valreria.venttools.model.FragmentHandler;

/**
 * The start: shows the home list of tools, loads the product database and opens the tool that is
 * tapped. Until the user has agreed to the legal notice, it is shown first; backing out of it
 * closes the app.
 */
public class ActivityMain extends Activity implements AppList.OnAppSelectedListener {

    /**
     * The same request code serves the first-run notice and the notice opened from the list, so
     * onActivityResult treats both alike.
     */
    private static final int REQUEST_LEGAL_NOTICE = 1;
    /**
     * The key of a boolean in the Constants.PREFS_NAME preferences; an absent key reads as false,
     * so a fresh install shows the notice.
     */
    private static final String PREF_AGREED = "UserAgreementAccepted";

    private FragmentHandler _fragmentHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        _fragmentHandler = new FragmentHandler();
        getFragmentManager().beginTransaction().replace(R.id.main_fragment_container, new AppList()).commit();
        // Runs the commit now instead of later on the main thread, so AppList is attached before
        // the rest of onCreate runs.
        getFragmentManager().executePendingTransactions();

        new DatabaseManager(this).execute();

        if (!getPrefs().getBoolean(PREF_AGREED, false)) {
            startActivityForResult(new Intent(this, ActivityLegalNotice.class), REQUEST_LEGAL_NOTICE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryHelper.flurryOnStartSession();
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryHelper.flurryOnEndSession();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_LEGAL_NOTICE) {
            // Only RESULT_OK stores agreement. Any other result, such as Back, finishes the app
            // only while the flag is still unset. Backing out of the notice reopened from the list
            // (id 6) after agreeing therefore leaves the app open.
            if (resultCode == RESULT_OK) {
                getPrefs().edit().putBoolean(PREF_AGREED, true).apply();
            } else if (!getPrefs().getBoolean(PREF_AGREED, false)) {
                finish();
            }
        }
    }

    @Override
    public void onAppSelectedListener(int appId) {
        // Ids 1 to 5, 8 and 10 open a tool, and 6 and 7 start activities; any other id matches no
        // case and does nothing.
        switch (appId) {
            case 1:
                showTool(_fragmentHandler.getOffsetBend(), FlurryHelper.F_EVENT_TOOL_OFFSET_BENDS);
                break;
            case 2:
                showTool(_fragmentHandler.getOffsetTPiece(), FlurryHelper.F_EVENT_TOOL_OFFSET_TPIECE);
                break;
            case 3:
                showTool(_fragmentHandler.getDuctCalc(), FlurryHelper.F_EVENT_TOOL_DUCT_CALCULATOR);
                break;
            case 4:
                showTool(_fragmentHandler.getInsulation(), FlurryHelper.F_EVENT_TOOL_INSULATION);
                break;
            case 5:
                showTool(_fragmentHandler.getRoofAngle(), FlurryHelper.F_EVENT_TOOL_ROOF_ANGLE);
                break;
            case 6:
                FlurryHelper.logEvent(FlurryHelper.F_EVENT_LEGAL_NOTICE);
                startActivityForResult(new Intent(this, ActivityLegalNotice.class), REQUEST_LEGAL_NOTICE);
                break;
            case 7:
                FlurryHelper.logEvent(FlurryHelper.F_EVENT_SETTINGS);
                startActivity(new Intent(this, ActivitySettings.class));
                break;
            case 8:
                showTool(_fragmentHandler.getAirCapacity(), FlurryHelper.F_EVENT_TOOL_AIR_CAPACITY);
                break;
            case 10:
                showTool(_fragmentHandler.getKValue(), FlurryHelper.F_EVENT_TOOL_K_VALUE);
                break;
        }
    }

    /**
     * Logs the event, records the fragment as current, then replaces the container. addToBackStack
     * is what lets onBackPressed see a count above zero and pop back to the list.
     */
    private void showTool(Fragment fragment, String event) {
        FlurryHelper.logEvent(event);
        _fragmentHandler.setCurrentFragment(fragment);
        getFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Back from a tool shows the home list again; from the home list it leaves the app.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            // Clears what showTool recorded with setCurrentFragment before the pop restores the
            // home list.
            _fragmentHandler.resetCurrentFragment();
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);
    }
}
