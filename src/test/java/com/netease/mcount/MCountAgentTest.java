/*
 * Drives the analytics agent through its public logging and upload calls and checks the outcome in
 * two places: the local EventStore, read through storedKeys, and what CollectorRoutes recorded
 * (DNS queries, client infos, events), read through uploadedKeys and uploaded. Each test shapes
 * the collector's config JSON before start(), then logs, calls settle() before reading results,
 * and asserts. Keys are compared as ordered lists, so the assertions also fix storage and upload
 * order. Robolectric shadows advance the looper and the clock to reach the timed upload and event
 * expiry.
 */
package com.netease.mcount;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.mcount.event.Event;
import com.netease.mcount.storage.EventStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import standin.server.CollectorRoutes;

/**
 * The agent's jobs from MCountAgent.getInstance(key, secret).init(...), against the collector
 * stand-in, then the rules they rest on.
 */
public class MCountAgentTest extends AgentTestBase {

    /**
     * Reads at most 100 stored events, in the order getEvents returns them, and keeps only their
     * keys; a test storing more than 100 would see a cut list.
     */
    List<String> storedKeys() {
        List<String> keys = new ArrayList<>();
        for (Event event : EventStore.getInstance(app, key, SECRET).getEvents(100)) {
            keys.add(event.getEventKey());
        }
        return keys;
    }

    /**
     * Keys of every event the collector received, in arrival order; JSONObject.getString throws if
     * an event has no event_key.
     */
    List<String> uploadedKeys() throws Exception {
        List<String> keys = new ArrayList<>();
        for (JSONObject event : CollectorRoutes.events) {
            keys.add(event.getString("event_key"));
        }
        return keys;
    }

    /**
     * Returns the segmentation of the first received event with this key; a missing event fails
     * the test with an AssertionError instead of returning null, so callers can chain getters on
     * the result.
     */
    JSONObject uploaded(String eventKey) throws Exception {
        for (JSONObject event : CollectorRoutes.events) {
            if (event.getString("event_key").equals(eventKey)) {
                return event.getJSONObject("segmentation");
            }
        }
        throw new AssertionError("not uploaded: " + eventKey);
    }

    @Test
    public void initFetchesConfigAndPostsClientInfo() throws Exception {
        start();

        // Init is expected to resolve the collector host by DNS once.
        assertEquals(List.of("collector.test"), CollectorRoutes.dnsQueries);
        assertTrue(ConfigManager.getInstance(key, SECRET).getConfig(app).enabled);
        // The config is checked both in memory and as JSON persisted in LocalStorage, so init must
        // have saved it by the time the test reads it.
        assertTrue(new JSONObject(new LocalStorage(app, key, SECRET).loadConfig()).getBoolean("enabled"));
        // An enabled config leads to one client info post, carrying the app's package name.
        assertEquals(1, CollectorRoutes.clientInfos.size());
        assertEquals(app.getPackageName(), CollectorRoutes.clientInfos.get(0).getString("package_name"));
    }

    @Test
    public void eventsAreStoredThenUploadedAndRemoved() throws Exception {
        start();
        HashMap<String, Object> segments = new HashMap<>();
        segments.put("level", 3);

        agent.logEvent(app, "open");
        agent.logEvent(app, "level_up", segments);
        agent.logInfo(app, "i");
        agent.logWarning(app, "w");
        agent.logError(app, "e");
        agent.logFatal(app, "f");
        agent.logPageSwitch(app, "shop");
        // Only events logged between startTransaction and endTransaction carry a transaction id;
        // buy is in the first transaction, so it gets tx-1.
        agent.startTransaction(app);
        agent.logEvent(app, "buy");
        agent.endTransaction();
        settle();

        List<String> all = List.of("open", "level_up", "app_log_info", "app_log_warning", "app_log_error",
                "app_log_fatal", "page", "buy");
        // Logging alone uploads nothing: the events wait in the store until uploadLog or the
        // scheduled upload.
        assertEquals(all, storedKeys());
        assertTrue(CollectorRoutes.events.isEmpty());

        agent.uploadLog(app);
        settle();

        // Log levels and page switches are sent under fixed keys (app_log_*, page), with the
        // message in desc and the page in page_name, as the checks below show.
        assertEquals(all, uploadedKeys());
        assertEquals(3, uploaded("level_up").getInt("level"));
        assertEquals("e", uploaded("app_log_error").getString("desc"));
        assertEquals("shop", uploaded("page").getString("page_name"));
        assertEquals("tx-1", uploaded("buy").getString("transaction_id"));
        assertFalse(uploaded("open").has("transaction_id"));
        // A successful upload empties the store.
        assertEquals(0, EventStore.getInstance(app, key, SECRET).count());
    }

    @Test
    public void scheduleUploadsStoredEvents() throws Exception {
        start();
        agent.logEvent(app, "open");
        settle();
        assertEquals(List.of("open"), storedKeys());

        // Advancing the main looper by 60000 ms is enough to trigger the scheduled upload with no
        // uploadLog call.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(60000));
        settle();

        assertEquals(List.of("open"), uploadedKeys());
        assertEquals(0, EventStore.getInstance(app, key, SECRET).count());
    }

    @Test
    public void configDisablingTheAgentStoresNothing() throws Exception {
        // With enabled set to false the agent neither stores events nor posts client info.
        CollectorRoutes.config.put("enabled", false);
        start();

        agent.logEvent(app, "open");
        agent.logInfo(app, "i");
        agent.logPageSwitch(app, "shop");
        settle();

        assertEquals(0, EventStore.getInstance(app, key, SECRET).count());
        assertTrue(CollectorRoutes.clientInfos.isEmpty());
    }

    @Test
    public void withoutTheCollectorTheAgentStaysDisabled() {
        // With no collector reachable at init, no config can enable the agent, so logging stores
        // nothing.
        server.stop();
        server = null;
        start();

        agent.logEvent(app, "open");
        settle();

        assertEquals(0, EventStore.getInstance(app, key, SECRET).count());
    }

    @Test
    public void unansweredDnsListFallsBackToTheServerIp() {
        // The DNS list path is not served, yet the agent still reaches the collector through the
        // server IP and ends up enabled.
        start("/no-such-list");

        assertTrue(ConfigManager.getInstance(key, SECRET).getConfig(app).enabled);
    }

    @Test
    public void logLevelAndExcludedKeysFilterEvents() throws Exception {
        // log_level ERROR drops info and warning; exclude_keys drops skip by its key while keep
        // passes.
        CollectorRoutes.config.put("log_level", "ERROR").put("exclude_keys", new JSONArray().put("skip"));
        start();

        agent.logInfo(app, "i");
        agent.logWarning(app, "w");
        agent.logError(app, "e");
        agent.logFatal(app, "f");
        agent.logEvent(app, "skip");
        agent.logEvent(app, "keep");
        settle();

        assertEquals(List.of("app_log_error", "app_log_fatal", "keep"), storedKeys());
    }

    @Test
    public void nestedTransactionsShareOneIdAndEachNewOneTakesTheNext() throws Exception {
        start();

        // Trace: two starts and one end leave the outer transaction open, so inner still gets
        // tx-1; the second end closes it, so outside has no id; the next start opens tx-2.
        agent.startTransaction(app);
        agent.startTransaction(app);
        agent.endTransaction();
        agent.logEvent(app, "inner");
        agent.endTransaction();
        agent.logEvent(app, "outside");
        agent.startTransaction(app);
        agent.logEvent(app, "second");
        agent.uploadLog(app);
        settle();

        assertEquals("tx-1", uploaded("inner").getString("transaction_id"));
        assertFalse(uploaded("outside").has("transaction_id"));
        assertEquals("tx-2", uploaded("second").getString("transaction_id"));
    }

    @Test
    public void wifiOnlyConfigWaitsForWifi() throws Exception {
        CollectorRoutes.config.put("upload_only_wifi", true);
        start();
        agent.logEvent(app, "open");
        agent.uploadLog(app);
        settle();
        assertTrue(CollectorRoutes.events.isEmpty());

        // Only once the active network reports a connected TYPE_WIFI does the same uploadLog send
        // the event, which the first attempt left in place.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        agent.uploadLog(app);
        settle();

        assertEquals(List.of("open"), uploadedKeys());
    }

    @Test
    public void failedUploadKeepsTheEvents() {
        start();
        agent.logEvent(app, "open");
        settle();
        // Stopping the collector after the event is stored makes the upload fail; the event must
        // remain stored.
        server.stop();
        server = null;

        agent.uploadLog(app);
        settle();

        assertEquals(List.of("open"), storedKeys());
    }

    @Test
    public void cacheLimitDropsTheOldestAndExpiredEventsAreNotSent() throws Exception {
        // A cap of 2 items, a 60 s expiry, and a long upload_interval that keeps the scheduled
        // upload out of the way.
        CollectorRoutes.config.put("max_cache_items", 2).put("expire_time", 60).put("upload_interval", 3600000);
        start();

        agent.logEvent(app, "a");
        agent.logEvent(app, "b");
        agent.logEvent(app, "c");
        settle();
        // Trace: storing a, b, c under a cap of 2 drops a, the oldest.
        assertEquals(List.of("b", "c"), storedKeys());

        // After 61 s, b and c are past the 60 s expiry, so only the fresh d is uploaded, and the
        // expired ones leave the store too.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        agent.logEvent(app, "d");
        agent.uploadLog(app);
        settle();

        assertEquals(List.of("d"), uploadedKeys());
        assertEquals(0, EventStore.getInstance(app, key, SECRET).count());
    }
}
