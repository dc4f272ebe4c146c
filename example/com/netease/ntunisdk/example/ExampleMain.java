package com.netease.ntunisdk.example;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.netease.mcount.MCountKeyData;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayTestBase;
import com.netease.mpay.oversea.trackers.TrackerConsts;

import java.util.Map;

import standin.server.ChannelRoutes;
import standin.server.StandInServer;

/**
 * Runs the example game under Robolectric against the stand-in server: the server knows the game
 * of the example's config (game "demo" and its log key); the game gets the server's settings,
 * inits and logs in, and prints what it got. The account SDK's login page opens in MpayActivity,
 * which this launcher builds as the system would; the player confirms the stand-in host and signs
 * in as a guest. Run: mvn -B test -Dtest=ExampleMain
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class ExampleMain {

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            ChannelRoutes routes = ChannelRoutes.of(server);
            // The game id must match the "demo" in GameActivity's GameConfig; the server answers
            // only games added here.
            routes.addGame("demo", "0123456789abcdef");
            Bundle settings = new Bundle();
            // Copied as strings, since GameActivity reads each setting with getString and hands it
            // to setPropStr.
            for (Map.Entry<String, String> e : routes.settings().entrySet()) {
                settings.putString(e.getKey(), e.getValue());
            }
            // the account SDK's tracker reports to the stand-in's collector
            new MCountKeyData(TrackerConsts.TRACKER_APP_KEY, TrackerConsts.TRACKER_APP_SECRET, server.url(), server.url());
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                    .putExtra(GameActivity.EXTRA_SETTINGS, settings)
                    .putExtra(GameActivity.EXTRA_ACCOUNT_HOST, server.url());
            // setup() runs create, start and resume, so init, the channel login and the account
            // login all begin here.
            GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
            // The channel login has answered once a line starting with "login" is printed.
            MpayTestBase.await(() -> game.printed.stream().anyMatch(l -> l.startsWith("login")));
            MpayActivity login = MpayTestBase.follow(game).get();
            MpayTestBase.confirmDialog();
            // The page is ready once it has a handler; its channels are read only after that.
            MpayTestBase.await(() -> login.getHandler() != null);
            System.out.println("[example] account login page: " + MpayTestBase.channels(login));
            MpayTestBase.clickChannel(login, "Guest");
            MpayTestBase.follow(login);
            // Every account callback prints a line starting with "account", so this wait also ends
            // on failure or logout, not only on success.
            MpayTestBase.await(() -> game.printed.stream().anyMatch(l -> l.startsWith("account")));
            System.out.println("[example] the stand-in server got: login check " + routes.hits("/gas3/client_sauth").size()
                    + ", detect " + routes.hits("/client/mobile_upload").size()
                    + ", open log " + routes.hits("/client/sdk/open_log").size());
        } finally {
            // Runs even when a wait or click fails, so the server is always stopped.
            server.stop();
        }
    }
}
