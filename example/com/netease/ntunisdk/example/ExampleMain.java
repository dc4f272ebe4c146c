package com.netease.ntunisdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.server.ChannelRoutes;
import standin.server.StandInServer;

/**
 * Runs the example game under Robolectric against the stand-in server: the server knows the game
 * of the example's config (game "demo" and its log key); the game gets the server's settings,
 * inits and logs in, and prints what it got. Run: mvn -B test -Dtest=ExampleMain
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class ExampleMain {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            ChannelRoutes routes = ChannelRoutes.of(server);
            routes.addGame("demo", "0123456789abcdef");
            Bundle settings = new Bundle();
            for (Map.Entry<String, String> e : routes.settings().entrySet()) {
                settings.putString(e.getKey(), e.getValue());
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                    .putExtra(GameActivity.EXTRA_SETTINGS, settings);
            GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
            long end = System.currentTimeMillis() + 20000;
            while (game.printed.stream().noneMatch(l -> l.startsWith("login")) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("[example] the stand-in server got: login check " + routes.hits("/gas3/client_sauth").size()
                    + ", detect " + routes.hits("/client/mobile_upload").size()
                    + ", open log " + routes.hits("/client/sdk/open_log").size());
        } finally {
            server.stop();
        }
    }
}
