/*
 * Checks StatisticsQueue's reporting against a local StatsServer whose address is passed in the
 * stats.report.url system property. An event reaches the server with its type, action, extra value
 * and app version. An event that fails to send stays in the statisticsInfo table, is sent along
 * with the next event once the server is up, and is then deleted. Delivery runs off the test
 * thread and through delayed looper posts, so the checks poll with waitUntil.
 */
package app.filetransfer.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import app.cache.db.HistoryDbOperator;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import statsserver.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    /**
     * Set only by tests that start a server; tearDown stops it so its port is freed.
     */
    private StatsServer server;

    @Before
    public void setUp() {
        // Each test has its own application and database files.
        HistoryDbOperator.instance = null;
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void queuedEventReachesServer() throws Exception {
        // Port 0 lets the system pick a free port, and url() reports the address that results.
        server = new StatsServer(0);
        System.setProperty("stats.report.url", server.url());
        StatisticsQueue.getInstance().enqueueEvent("test_type", "up_action", "ex_value", false);
        Uri query = waitForAction("up_action");
        assertEquals("test_type", query.getQueryParameter("type"));
        assertEquals("ex_value", query.getQueryParameter("ex1"));
        assertEquals("3", query.getQueryParameter("appver"));
    }

    @Test
    public void failedEventIsKeptThenSentAndDeleted() throws Exception {
        // Reserves a port and releases it at once, so the first send fails on a closed port and
        // the server can later bind that same number.
        int port = freePort();
        System.setProperty("stats.report.url", "http://127.0.0.1:" + port + "/share");
        StatisticsQueue.getInstance().enqueueEvent("test_type", "kept_action", "ex_value", false);
        waitUntil(() -> countRows("kept_action") == 1);

        server = new StatsServer(port);
        // This second event starts another send pass, which also picks up the stored kept_action
        // row.
        StatisticsQueue.getInstance().enqueueEvent("test_type", "next_action", "ex_value", false);
        assertEquals("ex_value", waitForAction("kept_action").getQueryParameter("ex1"));
        waitUntil(() -> countRows("kept_action") == 0);
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static int countRows(String action) {
        HistoryDbOperator operator = HistoryDbOperator.getInstance();
        operator.openDatabase();
        try (Cursor cursor = operator.database.rawQuery(
                "select count(*) from statisticsInfo where _action = ?", new String[]{action})) {
            cursor.moveToFirst();
            // count(*) always returns exactly one row, so moveToFirst then getInt(0) reads the
            // count, which is 0 once the row is deleted.
            return cursor.getInt(0);
        }
    }

    private Uri waitForAction(String action) throws Exception {
        // A one-element array lets the lambda pass the matching URI back out.
        Uri[] found = new Uri[1];
        waitUntil(() -> {
            for (String query : server.queries) {
                // The leading "?" makes the raw query string parse as a URI query, so
                // getQueryParameter decodes each field.
                Uri uri = Uri.parse("?" + query);
                if (action.equals(uri.getQueryParameter("action"))) {
                    found[0] = uri;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms looper time plus a 50 ms sleep give about 10 s of looper time and at
        // least 10 s of real time before failing.
        for (int i = 0; i < 200; i++) {
            // The queue posts its follow-up pass to the main looper with a delay, so the looper's
            // clock moves on with the wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
