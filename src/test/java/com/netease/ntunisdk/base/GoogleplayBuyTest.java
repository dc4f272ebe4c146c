/*
 * Exercises ntCheckOrder on the Google Play channel, using PlayStore for the store and the
 * server's order routes. Each test calls init first so billing is ready, then places an order and
 * waits until the order listener fills checked. PlayStore.payNextPurchase decides whether the next
 * purchase is paid; without it the order comes back unpaid. The routes record each request, so the
 * tests can read what the channel sent to /createorder and /queryorder.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PlayStore;
import com.netease.ntunisdk.SdkGoogleplay;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

public class GoogleplayBuyTest extends GoogleplayTestBase {

    @Test
    public void anUnpaidPurchaseIsCancelled() throws Exception {
        init();
        OrderInfo order = new OrderInfo("gem60");
        sdk.ntCheckOrder(order);
        await(() -> !checked.isEmpty());
        // The listener gets back the same OrderInfo instance that the game passed in.
        assertSame(order, checked.get(0));
        // The unpaid purchase ends with status 11.
        assertEquals(11, order.getOrderStatus());
        // The order is still created on the server, with the product as bid and the store currency
        // as client_cny.
        assertEquals("gem60", routes.hits("/createorder").get(0).getString("bid"));
        assertEquals("USD", routes.hits("/createorder").get(0).getString("client_cny"));
        assertTrue(sdk.ntGetCheckedOrders().isEmpty());
    }

    @Test
    public void aPaidPurchaseIsStoredConsumedAndCheckedOnTheServer() throws Exception {
        init();
        // Without this call, the purchase would come back unpaid as in the test above.
        PlayStore.payNextPurchase();
        OrderInfo order = new OrderInfo("gem60");
        order.setUserData("chest-1");
        sdk.ntCheckOrder(order);
        await(() -> !checked.isEmpty());
        OrderInfo paid = checked.get(0);
        assertEquals(2, paid.getOrderStatus());
        // The caller's OrderInfo is filled in with an id starting with "SN".
        assertTrue(order.getOrderId().startsWith("SN"));
        assertEquals(order.getOrderId(), paid.getOrderId());
        assertEquals("chest-1", paid.getUserData());
        assertEquals("google_play", paid.getOrderChannel());
        assertEquals(1, sdk.ntGetCheckedOrders().size());
        JSONObject receipt = new JSONObject(paid.getOrderEtc());
        assertEquals(order.getOrderId(), receipt.getString("obfuscatedProfileId"));
        await(() -> PlayStore.isConsumed(receipt.optString("purchaseToken")));
        // the server gets the receipt, says paid, and the channel's consume drops the stored purchase
        await(() -> sdk.ntGetCheckedOrders().isEmpty());
        JSONObject query = routes.hits("/queryorder").get(0);
        assertEquals("2", query.getString("state"));
        // The receipt is sent Base64-encoded; decoding it gives back the order's etc text.
        assertEquals(paid.getOrderEtc(), new String(Base64.decode(query.getString("receipt"), Base64.DEFAULT)));
        assertEquals(paid.getSignature(), query.getString("sign"));
    }

    @Test
    public void aSubscriptionIsAcknowledged() throws Exception {
        // A subscription sku priced at 4990000 micros (4.99 USD), which matches the server's 4.99
        // USD product.
        PlayStore.addSku("vip", "subs", 4990000, "USD", "VIP month");
        routes.addProduct("vip", "VIP month", 4.99, "USD");
        init();
        PlayStore.payNextPurchase();
        OrderInfo order = new OrderInfo("vip");
        // Sets goods type 7 for google_play on this order; the test then expects its purchase to
        // be acknowledged.
        order.setChannelGoodsTypes(Collections.singletonMap("google_play", 7));
        sdk.ntCheckOrder(order);
        await(() -> !checked.isEmpty());
        assertEquals(2, checked.get(0).getOrderStatus());
        String token = new JSONObject(checked.get(0).getOrderEtc()).getString("purchaseToken");
        await(() -> PlayStore.isAcknowledged(token));
    }

    @Test
    public void currenciesOutsideThePriceLocalesAreRefused() throws Exception {
        init();
        // The list "NOT_USD;JPY" has no USD entry, so the USD-priced gem60 is refused with status
        // 9 before any /createorder request.
        sdk.setPropStr("PRICE_LOCALE_ID", "NOT_USD;JPY");
        OrderInfo blocked = new OrderInfo("gem60");
        sdk.ntCheckOrder(blocked);
        await(() -> !checked.isEmpty());
        assertEquals(9, blocked.getOrderStatus());
        assertTrue(routes.hits("/createorder").isEmpty());
        // the order's own list comes before PRICE_LOCALE_ID
        OrderInfo allowed = new OrderInfo("gem60");
        // The order's own list contains USD and takes precedence, so the order gets through and
        // ends unpaid with status 11.
        allowed.setArrPriceLocaleId("EUR;USD");
        sdk.ntCheckOrder(allowed);
        await(() -> checked.size() == 2);
        assertEquals(11, allowed.getOrderStatus());
    }

    @Test
    public void aProductTheStoreDoesNotSellFailsTheOrder() throws Exception {
        // The server knows gem300, but the store has no such sku, so the order fails with status
        // 3.
        routes.addProduct("gem300", "300 gems", 4.99, "USD");
        init();
        OrderInfo order = new OrderInfo("gem300");
        sdk.ntCheckOrder(order);
        await(() -> !checked.isEmpty());
        assertEquals(3, order.getOrderStatus());
    }

    @Test
    public void aFailedUpdateWithoutAnOrderReportsNothing() throws Exception {
        init();
        ((SdkGoogleplay) sdk).onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build(), null);
        // A failed update with a null purchase list and no order in progress leaves checked empty.
        assertTrue(checked.isEmpty());
    }
}
