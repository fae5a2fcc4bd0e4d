/*
 * Starts the app with its database URL pointed at a local HTTP server, or at a port where nothing
 * listens, then checks which database version is loaded and which is recorded in the preferences.
 * serveVersion5 points the static DatabaseManager.BASE_URL at the server and returns the list that
 * the handler fills with each requested path, so a test can check the order and number of
 * requests. tearDown puts BASE_URL back and stops the server, because the static field would
 * otherwise carry into the next test.
 */
package com.valreria.venttools;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valreria.venttools.Misc.Constants;
import com.valreria.venttools.model.DatabaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The database update and its fallback to the bundled database: DatabaseManager at start with the network reported up. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateTest {

    /**
     * Read when the test instance is built, before any test changes the static field, so tearDown
     * can restore the URL the app ships with.
     */
    private final String bundledBaseUrl = DatabaseManager.BASE_URL;
    private HttpServer server;

    @After
    public void tearDown() {
        DatabaseManager.BASE_URL = bundledBaseUrl;
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves config.json with db_version 5 and the bundled database as version 5; records each path asked for. */
    private List<String> serveVersion5() throws IOException {
        // The handler runs on the server's thread while the test reads on its own thread, hence a
        // thread-safe list.
        final List<String> requests = new CopyOnWriteArrayList<>();
        final byte[] config = "{\"db_version\": 5}".getBytes(StandardCharsets.UTF_8);
        // The bundled asset with its version attribute changed from 1 to 5, so a loaded version of
        // 5 can only come from the download.
        final byte[] products = bundledDatabase().replace("<Products Version=\"1\">", "<Products Version=\"5\">")
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port; the URL below reads it back from getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                requests.add(path);
                // A path ending in /config.json gets the version; every other path,
                // productdata.xml or productdata-no.xml, gets the same database.
                byte[] body = path.endsWith("/config.json") ? config : products;
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        DatabaseManager.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/db/";
        return requests;
    }

    @Test
    public void newerServerVersionIsDownloadedRecordedAndLoadedAndNotFetchedAgain() throws Exception {
        List<String> requests = serveVersion5();

        // With the network reported up, the app reads config.json first and then downloads
        // productdata.xml, which gives exactly two requests in that order.
        AppTestSupport.startApp(true);

        assertEquals(5, DatabaseManager.DatabaseInstance.getVersion());
        assertEquals(5, prefs().getInt("DbVersion", -1));
        assertEquals(2, requests.size());
        assertEquals("/db/config.json", requests.get(0));
        assertEquals("/db/productdata.xml", requests.get(1));

        // Next start, same server version: only config.json is read, the installed file is loaded.
        AppTestSupport.startApp(true);

        assertEquals(5, DatabaseManager.DatabaseInstance.getVersion());
        assertEquals(3, requests.size());
        assertEquals("/db/config.json", requests.get(2));
    }

    @Test
    @Config(qualifiers = "nb")
    public void norwegianBokmalGetsTheNorwegianDatabase() throws Exception {
        List<String> requests = serveVersion5();

        AppTestSupport.startApp(true);

        // Under the nb qualifier, both the downloaded file and its preference key carry the
        // -no.xml suffix.
        assertEquals("/db/productdata-no.xml", requests.get(1));
        assertEquals(5, prefs().getInt("DbVersion-no.xml", -1));
        assertEquals(5, DatabaseManager.DatabaseInstance.getVersion());
    }

    @Test
    public void unreachableServerFallsBackToTheBundledDatabase() throws Exception {
        int closedPort;
        // Binds a free port and closes it at once, so the URL below points where nothing listens
        // and the connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        DatabaseManager.BASE_URL = "http://127.0.0.1:" + closedPort + "/";

        AppTestSupport.startApp(true);

        // The bundled asset's own version 1 is loaded and is also recorded in DbVersion.
        assertEquals(1, DatabaseManager.DatabaseInstance.getVersion());
        assertEquals(1, prefs().getInt("DbVersion", -1));
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String bundledDatabase() throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("productdata.xml")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Collects the whole asset before decoding, so a UTF-8 character split across two
            // 4096-byte chunks still decodes correctly.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
