package com.netease.ntunisdk.base;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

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
 * place, as SdkMgr.init builds a config that names them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChannelTestBase {
    static final String GAME = "demo";
    static final String LOG_KEY = "0123456789abcdef";

    StandInServer server;
    ChannelRoutes routes;
    GamerInterface sdk;
    final List<Integer> codes = new CopyOnWriteArrayList<>();
    final List<OrderInfo> checked = new CopyOnWriteArrayList<>();
    final List<OrderInfo> consumed = new CopyOnWriteArrayList<>();
    final List<String> extend = new CopyOnWriteArrayList<>();

    @Before
    public void startChannelLayer() throws Exception {
        server = StandInServer.start();
        routes = ChannelRoutes.of(server);
        routes.addGame(GAME, LOG_KEY);
        routes.addProduct("gem60", "60 gems", 0.99, "USD");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = start(host);
        for (Map.Entry<String, String> e : routes.settings().entrySet()) {
            sdk.setPropStr(e.getKey(), e.getValue());
        }
        sdk.setOrderListener(new OnOrderCheckListener() {
            @Override
            public void orderCheckDone(OrderInfo orderInfo) {
                checked.add(orderInfo);
            }

            @Override
            public void orderConsumeDone(OrderInfo orderInfo) {
                consumed.add(orderInfo);
            }
        }, 1);
        sdk.setExtendFuncListener(extend::add, 1);
    }

    @After
    public void stopChannelLayer() {
        StandInChannel.setNextPurchasePaid(false);
        sdk.exit();
        server.stop();
    }

    GamerInterface start(Activity host) throws Exception {
        Field inst = SdkMgr.class.getDeclaredField("inst");
        inst.setAccessible(true);
        SdkBase channel = new StandInChannel(host);
        inst.set(null, channel);
        channel.addLoginSdkInstances(Collections.singletonMap("standin_login", new StandInChannel.LoginModule(host)));
        channel.addSdkInstances(Collections.singletonMap("standin_module", new StandInChannel.Module(host)));
        SdkMgr.init(host);
        return channel;
    }

    StandInChannel channel() {
        return (StandInChannel) sdk;
    }

    /** Lets the main looper and the request threads run until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    void login() throws InterruptedException {
        sdk.setLoginListener(codes::add, 1);
        sdk.ntLogin();
        await(() -> !codes.isEmpty());
    }
}
