package com.netease.ntunisdk.base;

import android.app.Activity;

import com.android.billingclient.api.PlayStore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * The Google Play channel as the example's config sets it up: SdkMgr.init builds SdkGoogleplay as
 * the channel; the store sells gem60, the product the server knows.
 */
public abstract class GoogleplayTestBase extends ChannelTestBase {

    @Override
    GamerInterface start(Activity host) {
        // Nothing is injected, so SdkMgr.init builds the channel from the config.
        SdkMgr.init(host);
        return SdkMgr.getInst();
    }

    @Before
    public void openStore() throws Exception {
        // 990000 micros is 0.99 USD, the same price the server has for gem60.
        PlayStore.addSku("gem60", "inapp", 990000, "USD", "Gem pack");
    }

    @After
    public void closeStore() {
        PlayStore.reset();
    }

    /** ntInit, until billing is set up. */
    void init() {
        sdk.ntInit(codes::add);
        // The default of 0 keeps the wait going until init sets the value to 1.
        await(() -> sdk.getPropInt("GOOGLE_PLAY_INITRES", 0) == 1);
    }

    /** Buys the product with the test's own payment, as the game orders it. */
    OrderInfo buy(String pid, String orderId) {
        // The index is taken before ordering, so the new order is the first report after it.
        int before = checked.size();
        PlayStore.payNextPurchase();
        OrderInfo order = new OrderInfo(pid);
        order.setOrderId(orderId);
        sdk.ntCheckOrder(order);
        await(() -> checked.size() > before);
        return checked.get(before);
    }

    /** The game starts again: a new channel from the config, with the listeners and init. */
    void restart() throws Exception {
        // The old channel exits before a new one is built, and the listener is set again on the
        // new one.
        sdk.exit();
        sdk = start(Robolectric.buildActivity(Activity.class).setup().get());
        sdk.setOrderListener(orderListener, 1);
        init();
    }
}
