package com.valreria.venttools;

import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyLog;
import com.valreria.venttools.model.lindQSTRestClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

/**
 * downloadDatabase queues one Volley GET for the market list; its error listener logs the failure.
 * The host in the code is never reached: HTTPS goes through a proxy at a closed local port, so the
 * connection is refused there and the host name is not even resolved.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketRequestTest {

    /**
     * VolleyLog.DEBUG is a static field shared by every test in the JVM, so its value is saved
     * here and put back in tearDown.
     */
    private final boolean volleyDebug = VolleyLog.DEBUG;

    @After
    public void tearDown() {
        VolleyLog.DEBUG = volleyDebug;
        // The proxy properties are JVM-wide; clearing them keeps later tests from going through
        // the dead port.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void marketRequestIsQueuedWithItsUrlAndItsFailureIsLogged() throws Exception {
        int closedPort;
        // Port 0 takes a free port from the OS, and closing the socket at once leaves nothing
        // listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closedPort));
        // Turned on before the request is queued, so that its debug lines reach the log.
        VolleyLog.DEBUG = true;

        lindQSTRestClient.downloadDatabase(RuntimeEnvironment.getApplication());

        // The queue hands the request on to its network dispatcher (logged with the URL), then the
        // error listener logs the refused connection, delivered on the main looper.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return volleyLogged("onErrorResponse: java.net.ConnectException");
            }
        });
        // Checked only after the wait: this line is logged before the error response, so it is
        // already there once the error shows.
        assertTrue(volleyLogged(
                "sending to network https://vent-catalog.example/api/v1/vent/getmarkets?apikey=YOUR_API_KEY"));
    }

    private static boolean volleyLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(VolleyLog.TAG)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
