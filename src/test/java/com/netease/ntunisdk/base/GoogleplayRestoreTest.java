/*
 * Checks how the channel reports purchases that arrive outside a normal order. These are owned
 * promo purchases at game login, stored purchases after a restart, gift orders the game hands back
 * when UNISDK_JF_GAS3 is set, and the checked-order list. restart exits the channel and builds a
 * new one with the same order listener, so checked keeps the earlier reports and grows.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PlayStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class GoogleplayRestoreTest extends GoogleplayTestBase {

    @Test
    public void aPromoPurchaseIsReportedAtGameLogin() throws Exception {
        init();
        // Adds a purchase the player already owns, with no order from the game behind it.
        Purchase promo = PlayStore.addOwnedPurchase("gem60", RuntimeEnvironment.getApplication().getPackageName());
        sdk.ntGameLoginSuccess();
        await(() -> !checked.isEmpty());
        OrderInfo gift = checked.get(0);
        assertEquals(10, gift.getOrderStatus());
        assertEquals("gem60", gift.getProductId());
        // The gift order id is "giftcard_" followed by the store's order id, and the raw purchase
        // JSON goes into the order's etc field.
        assertEquals("giftcard_" + promo.getOrderId(), gift.getOrderId());
        assertEquals(promo.getOriginalJson(), gift.getOrderEtc());
        await(() -> PlayStore.isConsumed(promo.getPurchaseToken()));
    }

    @Test
    public void storedPurchasesAreReportedAgainAfterARestart() throws Exception {
        // The property is set before init so the channel starts with it.
        sdk.setPropInt("REQUEST_UNISDK_SERVER", 0);
        init();
        OrderInfo order = new OrderInfo("gem60");
        order.setUserData("chest-2");
        order.setOrderId("game-sn-1");
        PlayStore.payNextPurchase();
        sdk.ntCheckOrder(order);
        await(() -> !checked.isEmpty());
        restart();
        sdk.setPropInt("ENABLE_GOOGE_PLAY_PROMO_CODES", 1);
        sdk.ntGameLoginSuccess(); // the promo-code setting leaves the inventory to ntQueryInventory
        sdk.ntQueryInventory();
        // The test waits for the second report, then sleeps and idles to make sure no third report
        // follows.
        await(() -> checked.size() == 2);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, checked.size());
        assertEquals(10, checked.get(1).getOrderStatus());
        // The stored purchase keeps the game's own order id and user data across the restart.
        assertEquals("game-sn-1", checked.get(1).getOrderId());
        assertEquals("chest-2", checked.get(1).getUserData());
    }

    @Test
    public void aGas3GameCreatesTheGiftOrderTheGameHandsBack() throws Exception {
        // Both properties are set before init so the channel starts with them.
        sdk.setPropInt("UNISDK_JF_GAS3", 1);
        sdk.setPropInt("ENABLE_GET_GIFTCATD_ORDER", 1);
        init();
        sdk.handleOnResume();
        PlayStore.addOwnedPurchase("gem60", RuntimeEnvironment.getApplication().getPackageName());
        sdk.ntQueryInventory();
        // The channel asks the game through the extend listener and reports nothing until the game
        // answers.
        await(() -> extend.stream().anyMatch(e -> e.contains("getGiftcardOrder")));
        JSONObject ask = new JSONObject(extend.stream().filter(e -> e.contains("getGiftcardOrder")).findFirst().get());
        assertTrue(checked.isEmpty());
        // Handing the same JSON back makes the channel create the order on /gas3/create_order,
        // which gives it an "SN" id.
        sdk.ntExtendFunc(ask.toString());
        await(() -> !checked.isEmpty());
        assertEquals(10, checked.get(0).getOrderStatus());
        assertTrue(checked.get(0).getOrderId().startsWith("SN"));
        assertEquals("gem60", routes.hits("/gas3/create_order").get(0).getString("goodsid"));
    }

    @Test
    public void checkedOrdersAreListedConsumedAndRemoved() throws Exception {
        sdk.setPropInt("REQUEST_UNISDK_SERVER", 0);
        init();
        OrderInfo first = buy("gem60", "game-sn-1");
        buy("gem60", "game-sn-2");
        List<String> ids = sdk.ntGetCheckedOrders().stream().map(OrderInfo::getOrderId).collect(Collectors.toList());
        // The checked orders are listed in the order the purchases were made.
        assertEquals(Arrays.asList("game-sn-1", "game-sn-2"), ids);
        assertEquals(2, sdk.ntGetCheckedOrders().get(0).getOrderStatus());
        sdk.ntConsume(first);
        // After first is consumed, only game-sn-2 is left.
        await(() -> sdk.ntGetCheckedOrders().size() == 1);
        assertEquals("game-sn-2", sdk.ntGetCheckedOrders().get(0).getOrderId());
        sdk.ntRemoveCheckedOrders("game-sn-2");
        // Removing by order id clears the last checked order.
        await(() -> sdk.ntGetCheckedOrders().isEmpty());
    }
}
