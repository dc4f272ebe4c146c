package com.netease.mcount;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * Starts the collector stand-in and an agent of a fresh appKey, reaching the stand-in as
 * "collector.test" through the agent's HTTP-DNS set-up.
 */
@RunWith(RobolectricTestRunner.class)
abstract class AgentTestBase {
    /**
     * Pages must report this same lib tag to be tracked; a page with another tag is ignored.
     */
    static final String SECRET = "lib-tag";

    StandInServer server;
    String serverUrl;
    Application app;
    String key;
    MCountAgent agent;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        serverUrl = server.url();
        app = RuntimeEnvironment.getApplication();
        // A fresh appKey per test keeps events stored by earlier tests out of this test's store.
        key = "app-" + UUID.randomUUID();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Inits a fresh agent against the stand-in, as a game does, and lets its start-up finish. */
    void start(String dnsPath) {
        new MCountKeyData(serverUrl + dnsPath, "127.0.0.1", "collector.test");
        // Uses the local server's port under the name collector.test, so requests must go through
        // the DNS mapping to arrive.
        String url = "http://collector.test:" + URI.create(serverUrl).getPort();
        new MCountKeyData(key, SECRET, url, url);
        agent = MCountAgent.getInstance(key, SECRET);
        agent.init(app, 0, "mcount_mapping");
        settle();
    }

    void start() {
        start("/collector/dns");
    }

    /** Runs the agent's worker and the main-thread hand-offs until both are idle. */
    void settle() {
        // Three rounds, because worker tasks may post to the main thread, and main-thread work may
        // queue more worker tasks.
        for (int i = 0; i < 3; i++) {
            try {
                // Awaits an empty task on the agent's private executor, failing the test after 20
                // s; if the executor runs one task at a time, this waits out everything queued
                // before it.
                Field field = MCountAgent.class.getDeclaredField("executor");
                field.setAccessible(true);
                ((ExecutorService) field.get(agent)).submit(() -> { }).get(20, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Then runs whatever the worker posted to the main looper.
            shadowOf(getMainLooper()).idle();
        }
    }
}
