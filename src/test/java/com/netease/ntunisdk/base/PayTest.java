/*
 * Walks an order through ntCheckOrder: the SDK creates it on the game server, the channel's
 * checkOrder marks it paid or unpaid, and a paid one is queried and consumed. With server mode 1
 * it is also delivered through ntVerifyOrder. checked and consumed collect the orders passed to
 * the order listeners. StandInChannel.setNextPurchasePaid arms one paid purchase only, since
 * checkOrder clears the flag when it uses it.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.netease.ntunisdk.example.StandInChannel;

import org.junit.Test;

public class PayTest extends ChannelTestBase {

    @Test
    public void aPaidOrderIsCreatedCheckedAndConsumed() throws Exception {
        login();
        StandInChannel.setNextPurchasePaid(true);
        OrderInfo order = new OrderInfo("gem60");
        sdk.ntCheckOrder(order);
        await(() -> !consumed.isEmpty());
        assertSame(order, checked.get(0));
        // 2 is the status StandInChannel.checkOrder sets on a paid purchase.
        assertEquals(2, order.getOrderStatus());
        assertTrue(order.getOrderId().startsWith("SN"));
        assertEquals("gem60", routes.hits("/createorder").get(0).getString("bid"));
        assertEquals("2", routes.hits("/queryorder").get(0).getString("state"));
        // The same object comes back through both callbacks, so identity and not only equality is
        // checked.
        assertSame(order, consumed.get(0));
        assertTrue(channel().calls.contains("consume:" + order.getOrderId()));
    }

    @Test
    public void aGas3GameCreatesAndSettlesTheOrderOnGas3() throws Exception {
        // With UNISDK_JF_GAS3 set to 1 the order is expected on the gas3 create and query routes
        // and never on /createorder.
        sdk.setPropInt("UNISDK_JF_GAS3", 1);
        login();
        StandInChannel.setNextPurchasePaid(true);
        OrderInfo order = new OrderInfo("gem60");
        sdk.ntCheckOrder(order);
        await(() -> !consumed.isEmpty());
        assertEquals(2, checked.get(0).getOrderStatus());
        assertEquals(order.getOrderId(), routes.hits("/gas3/query_order").get(0).getString("sn"));
        assertEquals(1, routes.hits("/gas3/create_order").size());
        assertTrue(routes.hits("/createorder").isEmpty());
    }

    @Test
    public void anUnpaidOrderIsNotConsumed() throws Exception {
        // No login and no paid flag here, so checkOrder answers status 3 with "not paid".
        OrderInfo order = new OrderInfo("gem60");
        sdk.ntCheckOrder(order);
        await(() -> !checked.isEmpty());
        assertEquals(3, order.getOrderStatus());
        // The query still reaches the server; the short sleep then leaves room for a consume that
        // must not come.
        await(() -> routes.hits("/queryorder").size() == 1);
        Thread.sleep(100);
        assertTrue(consumed.isEmpty());
    }

    @Test
    public void anOrderWithoutProductReportsSeven() throws Exception {
        // A product id not registered from the server is expected to stop the order at status 7
        // before any create request.
        OrderInfo order = new OrderInfo("no-such-product");
        sdk.ntCheckOrder(order);
        await(() -> !checked.isEmpty());
        assertEquals(7, order.getOrderStatus());
        assertTrue(routes.hits("/createorder").isEmpty());
    }

    @Test
    public void anOrderThatCannotBeCreatedReportsThree() throws Exception {
        // An empty create URL makes creation fail, so the order ends with status 3 and this
        // reason.
        sdk.setPropStr("UNISDK_CREATEORDER_URL", "");
        OrderInfo order = new OrderInfo("gem60");
        sdk.ntCheckOrder(order);
        await(() -> !checked.isEmpty());
        assertEquals(3, order.getOrderStatus());
        assertEquals("create order fail", order.getOrderErrReason());
    }

    @Test
    public void verifyOrderDeliversTheOrdersOfServerModeOne() throws Exception {
        // Server mode 1 and a role id make the SDK keep created orders per role, under
        // "OrdersCreated_" plus USERINFO_UID in the server shared preferences.
        sdk.setPropInt("UNISDK_SERVER_MODE", 1);
        sdk.setPropStr("USERINFO_UID", "role1");
        login();
        StandInChannel.setNextPurchasePaid(true);
        OrderInfo order = new OrderInfo("gem60");
        sdk.ntCheckOrder(order);
        // one delivery from the channel's consume, one from ntVerifyOrder's /consumeorder
        await(() -> consumed.size() == 2);
        // The two deliveries come in no fixed order, so whichever is not the original object is
        // taken as the verified copy.
        OrderInfo verified = consumed.get(0) == order ? consumed.get(1) : consumed.get(0);
        assertNotSame(order, verified);
        assertEquals(order.getOrderId(), verified.getOrderId());
        assertEquals("gem60", verified.getProductId());
        // the settled order leaves the role's list of created orders
        await(() -> "{}".equals(new String(Base64.decode(((SdkBase) sdk).getSharedPrefUniSDKServer()
                .getString("OrdersCreated_role1", ""), Base64.DEFAULT))));
    }
}
