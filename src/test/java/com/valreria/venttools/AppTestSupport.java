package com.valreria.venttools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.valreria.venttools.Misc.Constants;
import com.valreria.venttools.model.DatabaseManager;
import com.valreria.venttools.userControls.ResultTableControl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the app as Android does and waits for its background work. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Network down or up, as ConnectivityManager reports it to NetworkHelper. */
    public static void setNetworkAvailable(boolean available) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric 4.18.1's default active NetworkInfo answers isAvailable() == true: set it either way.
        shadowOf(cm).setActiveNetworkInfo(available ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Marks the user agreement as accepted, as a previous start would have. */
    public static void agree() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("UserAgreementAccepted", true).commit();
    }

    /** Offline start of the launcher activity with the agreement accepted; returns once the database is loaded. */
    public static ActivityController<ActivityMain> startApp() throws Exception {
        return startApp(false);
    }

    /** Start of the launcher activity with the agreement accepted, the network reported up or down. */
    public static ActivityController<ActivityMain> startApp(boolean online) throws Exception {
        // DatabaseInstance is static and outlives a test. Clearing it makes this start load the
        // database again, so waitForDatabase waits for this load and not an earlier test's
        // instance.
        DatabaseManager.DatabaseInstance = null;
        setNetworkAvailable(online);
        // Set before setup: without the flag, ActivityMain asks for the legal notice at start (see
        // LegalNoticeTest) instead of showing the home list.
        agree();
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        waitForDatabase();
        return controller;
    }

    public static void waitForDatabase() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An instance that is still loading does not count as ready.
                return DatabaseManager.DatabaseInstance != null && !DatabaseManager.IS_LOADING;
            }
        });
    }

    /** Runs the main looper until the condition holds; background threads run meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 30 s cap: a load that never finishes fails the test with "timed out" instead of hanging
        // the run.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // idle runs what background threads posted to the main thread; the sleep gives those
            // threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more pass for work posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a tool item on the home list and returns the tool's view. */
    public static View openTool(ActivityMain activity, int toolItemId) {
        activity.findViewById(toolItemId).performClick();
        // Commits the tool's fragment now, so its views exist in the container that is returned.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.main_fragment_container);
    }

    /** One shown row of a result table as "label | value | unit". */
    public static String resultRow(ResultTableControl table, int row) {
        // Every child must be a TableRow with at least three TextViews; anything else throws here.
        TableRow r = (TableRow) table.getChildAt(row);
        return ((TextView) r.getChildAt(0)).getText() + " | " + ((TextView) r.getChildAt(1)).getText() + " | "
                + ((TextView) r.getChildAt(2)).getText();
    }

    /** Back from a tool to the home list, as the Back key does. */
    public static void backToHome(ActivityMain activity) {
        activity.onBackPressed();
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button of a Toggle that shows the given text. */
    public static void tapToggle(View tool, int toggleId, String text) {
        ViewGroup toggle = (ViewGroup) tool.findViewById(toggleId);
        // The first button whose text equals the given text exactly is tapped; no match fails the
        // test.
        for (int i = 0; i < toggle.getChildCount(); i++) {
            Button button = (Button) toggle.getChildAt(i);
            if (button.getText().toString().equals(text)) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no toggle button " + text);
    }

    /** Puts text into one of the tool's fields, as typing it does. */
    public static void type(View tool, int editTextId, String text) {
        ((EditText) tool.findViewById(editTextId)).setText(text);
        // Runs what the text change posted before results are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown rows of a ResultTableControl, each as "label | value | unit". */
    public static List<String> resultRows(View tool, int tableId) {
        ResultTableControl table = (ResultTableControl) tool.findViewById(tableId);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < table.getChildCount(); i++) {
            rows.add(resultRow(table, i));
        }
        return rows;
    }

    /** What a spinner lists, sorted: the database hands end types on in a HashSet's order. */
    public static List<String> spinnerItems(View tool, int spinnerId) {
        Spinner spinner = (Spinner) tool.findViewById(spinnerId);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        Collections.sort(items);
        return items;
    }
}
