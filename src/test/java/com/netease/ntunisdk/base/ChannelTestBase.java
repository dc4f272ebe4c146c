package com.netease.ntunisdk.base;

import android.app.Activity;

import com.netease.mpay.oversea.MpayTestBase;
import com.netease.ntunisdk.example.StandInChannel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.ChannelRoutes;
import standin.server.StandInServer;

/**
 * Starts the stand-in server and the channel layer as a game does: SdkMgr.init with the host
 * activity, then settings that point the channel layer at the server. The example's config names
 * SdkGoogleplay; these tests of the channel layer put StandInChannel with its two modules in its
 * place, as SdkMgr.init builds a config that would name them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChannelTestBase {
    /**
     * The game id and log key the server is seeded with and the settings refer to.
     */
    static final String GAME = "demo";
    static final String LOG_KEY = "0123456789abcdef";

    StandInServer server;
    ChannelRoutes routes;
    GamerInterface sdk;
    /**
     * Copy-on-write lists, because callbacks arrive on request threads while the test thread reads
     * them.
     */
    final List<Integer> codes = new CopyOnWriteArrayList<>();
    final List<OrderInfo> checked = new CopyOnWriteArrayList<>();
    final List<OrderInfo> consumed = new CopyOnWriteArrayList<>();
    final List<String> extend = new CopyOnWriteArrayList<>();
    /** Keeps the orders the channel reports checked and consumed. */
    final OnOrderCheckListener orderListener = new OnOrderCheckListener() {
        @Override
        public void orderCheckDone(OrderInfo orderInfo) {
            checked.add(orderInfo);
        }

        @Override
        public void orderConsumeDone(OrderInfo orderInfo) {
            consumed.add(orderInfo);
        }
    };

    @Before
    public void startChannelLayer() throws Exception {
        server = StandInServer.start();
        routes = ChannelRoutes.of(server);
        routes.addGame(GAME, LOG_KEY);
        routes.addProduct("gem60", "60 gems", 0.99, "USD");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = start(host);
        // Applied after start, so they override what init set and point the channel layer at this
        // server.
        for (Map.Entry<String, String> e : routes.settings().entrySet()) {
            sdk.setPropStr(e.getKey(), e.getValue());
        }
        sdk.setOrderListener(orderListener, 1);
        sdk.setExtendFuncListener(extend::add, 1);
    }

    @After
    public void stopChannelLayer() {
        // Resets the static paid flag so a paid purchase does not carry into the next test.
        StandInChannel.setNextPurchasePaid(false);
        sdk.exit();
        server.stop();
    }

    GamerInterface start(Activity host) throws Exception {
        // Puts the channel into SdkMgr's private static inst before init, so SdkMgr.init uses it
        // instead of building one from the config.
        Field inst = SdkMgr.class.getDeclaredField("inst");
        inst.setAccessible(true);
        SdkBase channel = new StandInChannel(host);
        inst.set(null, channel);
        // Modules are added before init so that init runs them too; InitTest checks that each one
        // recorded "init".
        channel.addLoginSdkInstances(Collections.singletonMap("standin_login", new StandInChannel.LoginModule(host)));
        channel.addSdkInstances(Collections.singletonMap("standin_module", new StandInChannel.Module(host)));
        SdkMgr.init(host);
        return channel;
    }

    StandInChannel channel() {
        return (StandInChannel) sdk;
    }

    /** Lets the main looper and the request threads run until the condition holds. */
    static void await(BooleanSupplier condition) {
        MpayTestBase.await(condition);
    }

    void login() {
        sdk.setLoginListener(codes::add, 1);
        sdk.ntLogin();
        // Blocks until the login listener reports a code.
        await(() -> !codes.isEmpty());
    }
}
