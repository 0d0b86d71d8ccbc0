/*
 * Tests the main-process manager under Robolectric. Before each test, setUp writes CONFIG into
 * shared preferences, so every manager built by start() reads it when it initializes. start()
 * pauses the looper of the manager's refresh handler. Refresh requests therefore stay queued:
 * tests check them with hasMessages and run them only by idling that looper. The tests drive
 * onResponse and onError through respond and timeout, then read counters, probe state and host
 * replacement straight from the manager's fields.
 */
package app.tnc.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import configserver.ConfigServer;
import sdk.component.net.base.util.TncLogger;
import sdk.component.net.core.tnc.context.TncContext;
import sdk.component.net.core.tnc.model.TncRequest;
import sdk.component.net.core.tnc.model.TncResponse;
import sdk.component.net.core.tnc.strategy.NetHeaderStrategy;
import sdk.component.net.core.tnc.util.TncStringLookup;

@RunWith(RobolectricTestRunner.class)
public class TncManagerTest {

    /**
     * The threshold tests depend on these counts. Three error statuses on one path and IP post no
     * refresh, but a fourth on a second path and IP does, so req_err_cnt 3 with api and ip counts
     * of 2 must all be met. Two timeouts on one path and IP are enough for req_to_cnt 2 with
     * counts of 1.
     */
    private static final String CONFIG = "{\"req_err_cnt\":3,\"req_err_api_cnt\":2,\"req_err_ip_cnt\":2,"
            + "\"req_to_cnt\":2,\"req_to_api_cnt\":1,\"req_to_ip_cnt\":1,"
            + "\"host_replace_map\":{\"api.example.com\":\"backup.example.com\"}}";

    private SharedPreferences prefs;
    private MainProcessTncManager manager;
    /**
     * Replaced on every start() call, so it always belongs to the manager built most recently.
     */
    private Handler refresh;

    @Before
    public void setUp() {
        // Set first, because the next line gets the preferences from it.
        TncLogger.appContext = RuntimeEnvironment.getApplication();
        prefs = TncLogger.appContext.getSharedPreferences(TncStringLookup.getPrefsName("YOUR_APP_ID"), 0);
        // commit writes before it returns, so the config is stored before start() initializes the
        // manager.
        prefs.edit().putString("tnc_config_str", CONFIG).commit();
        manager = start();
    }

    /** Initializes a manager whose refresh thread holds its messages until a test runs them. */
    private MainProcessTncManager start() {
        MainProcessTncManager started = new MainProcessTncManager();
        // Only the refresh test swaps this URL for a live server (see context.configUrl there).
        started.initialize(new TncContext("http://127.0.0.1:1/unused"));
        refresh = started.refreshManager.handler;
        // Paused, so posted refresh messages stay queued for hasMessages; idle() runs them.
        shadowOf(refresh.getLooper()).pause();
        return started;
    }

    private void respond(String url, String ip, int status, String probe) {
        // A null probe gives a null header map, so the response carries no tnc-cmd header.
        manager.onResponse(new TncRequest(url, ip),
                new TncResponse(status, probe == null ? null : Collections.singletonMap("tnc-cmd", probe)));
    }

    private void timeout(String url, String ip) {
        // A SocketTimeoutException is what makes this count against the req_to thresholds rather
        // than req_err.
        manager.onError(new TncRequest(url, ip), new SocketTimeoutException());
    }

    @Test
    public void initializeLoadsTheCachedConfigAndWiresTheStrategies() {
        assertEquals(3, manager.configManager.config.reqErrCnt);
        assertEquals("backup.example.com", manager.configManager.config.hostReplaceMap.get("api.example.com"));
        assertNotNull(manager.headerStrategy.listener);
        // One listener is shared by all four strategies, so any of them can ask for a refresh the
        // same way.
        assertSame(manager.headerStrategy.listener, manager.errorStrategy.listener);
        assertSame(manager.headerStrategy.listener, manager.statusStrategy.listener);
        assertSame(manager.headerStrategy.listener, manager.commonStrategy.listener);
    }

    @Test
    public void anEmptyOrBrokenCachedConfigIsLoggedAndStartUpGoesOn() {
        prefs.edit().remove("tnc_config_str").commit();
        // With no cached string the config stays null and start-up still completes.
        assertNull(start().configManager.config);
        prefs.edit().putString("tnc_config_str", "{broken").commit();
        assertNull(start().configManager.config);
        // The broken JSON is expected to be logged as an error that carries its exception.
        assertTrue(ShadowLog.getLogsForTag("TNCConfigManager").stream()
                .anyMatch(log -> log.type == Log.ERROR && log.throwable != null));
    }

    @Test
    public void replaceHostSwapsTheHostUntilTheReplacementKeepsFailing() {
        String url = "https://api.example.com/feed?page=2";
        String replaced = "https://backup.example.com/feed?page=2";
        // Only the host is swapped; scheme, path and query stay, and unmapped hosts pass through.
        assertEquals(replaced, manager.replaceHost(url));
        assertEquals("https://other.example.com/x", manager.replaceHost("https://other.example.com/x"));

        // This many timeouts on the replaced host make replaceHost return the original URL again.
        // A success on that host (the 200 below) brings the replacement back.
        for (int i = 0; i < TncReplaceManager.MAX_HOST_ERROR_COUNT; i++) {
            timeout(replaced, "10.0.0.1");
        }
        assertEquals(url, manager.replaceHost(url));
        respond(replaced, "10.0.0.1", 200, null);
        assertEquals(replaced, manager.replaceHost(url));

        assertEquals(url, new TncReplaceManager().replace(url, null));
    }

    @Test
    public void aNewerProbeIsStoredAndCommand10000ForcesARefresh() {
        // The probe has the form cmd@version. Version 5 is newer than any stored version, so it is
        // saved. Command 10000 posts message 2, and a strategy rebuilt from the same context reads
        // both values back.
        respond("https://api.example.com/a", "10.0.0.1", 200, "10000@5");
        assertEquals(5, manager.headerStrategy.probeVersion);
        assertTrue(refresh.hasMessages(2));
        NetHeaderStrategy reloaded = new NetHeaderStrategy(manager.context);
        assertEquals(10000, reloaded.probeCmd);
        assertEquals(5, reloaded.probeVersion);
    }

    @Test
    public void olderEqualOrMalformedProbesAreIgnored() {
        respond("https://api.example.com/a", "10.0.0.1", 200, "3@5");
        assertFalse(refresh.hasMessages(2));
        // After 3@5, each of these is ignored. 10000@5 has an equal version, 10000@4 an older one.
        // 10000 has no version, 10000@6@7 has too many parts, and x@y has no numbers. So cmd stays
        // 3.
        for (String probe : new String[] {"10000@5", "10000@4", "10000", "10000@6@7", "x@y"}) {
            respond("https://api.example.com/a", "10.0.0.1", 200, probe);
        }
        assertEquals(3, manager.headerStrategy.probeCmd);
        assertEquals(5, manager.headerStrategy.probeVersion);
        assertFalse(refresh.hasMessages(2));
    }

    @Test
    public void errorStatusesRefreshOnlyWhenAllThreeThresholdsAreMet() {
        for (int i = 0; i < 3; i++) {
            respond("https://api.example.com/a", "10.0.0.1", 500, null);
        }
        assertFalse(refresh.hasMessages(1));

        respond("https://api.example.com/b", "10.0.0.2", 404, null);
        assertTrue(refresh.hasMessages(1));

        // A 302 counts as success: it clears both counters and the IP map.
        respond("https://api.example.com/a", "10.0.0.1", 302, null);
        assertEquals(0, manager.errorStrategy.reqErrCnt);
        assertTrue(manager.errorStrategy.reqErrIpMap.isEmpty());
        assertTrue(manager.errorStrategy.hasSuccess);
    }

    @Test
    public void timeoutsAreCountedTheSameWay() {
        timeout("https://api.example.com/a", "10.0.0.1");
        assertFalse(refresh.hasMessages(1));
        timeout("https://api.example.com/a", "10.0.0.1");
        assertTrue(refresh.hasMessages(1));
    }

    @Test
    public void requestsThatCannotBeCountedAreSkipped() {
        // A non-http scheme and an empty IP are both expected to be skipped before counting.
        respond("ftp://api.example.com/a", "10.0.0.1", 500, null);
        respond("https://api.example.com/a", "", 500, null);
        assertEquals(0, manager.errorStrategy.reqErrCnt);

        ConnectivityManager connectivity = (ConnectivityManager)
                TncLogger.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the timeout is not counted either.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        timeout("https://api.example.com/a", "10.0.0.1");
        assertEquals(0, manager.errorStrategy.reqToCnt);
    }

    @Test
    public void aRefreshFetchesTheConfigForTheNextStartUp() throws Exception {
        Path file = Files.createTempFile("tnc", ".json");
        Files.write(file, "{\"req_err_cnt\":42}".getBytes(StandardCharsets.UTF_8));
        HttpServer server = ConfigServer.start(0, file);
        try {
            manager.context.configUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
            manager.errorStrategy.triggerRefresh();
            // Runs the queued fetch while the server is still up.
            shadowOf(refresh.getLooper()).idle();
        } finally {
            server.stop(0);
        }
        // The fetched 42 shows up only in a freshly started manager, read from the stored config.
        assertEquals(42, start().configManager.config.reqErrCnt);
    }

    @Test
    public void otherProcessReplacesHostsAndCountsNothing() {
        OtherProcessTncManager other = new OtherProcessTncManager();
        other.initialize(manager.context);
        // The other-process manager loads no config even when a refresh is signalled, so
        // replaceHost leaves the URL unchanged and errors are not counted.
        other.statusStrategy.listener.onRefresh(true);
        assertNull(other.configManager.config);
        assertEquals("https://api.example.com/a", other.replaceHost("https://api.example.com/a"));
        other.onError(new TncRequest("https://backup.example.com/a", "10.0.0.1"), null);
        assertTrue(other.replaceManager.hostErrorCount.isEmpty());
    }
}
