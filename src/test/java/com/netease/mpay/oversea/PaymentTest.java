package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.AccountRoutes;

/** pay(): the order on the account server, its payment page, and the code the game gets. */
public class PaymentTest extends SignedInTestBase {
    /**
     * The pay callback's codes in call order; callbacks may add while the test thread reads.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<>();

    private PaymentRequest request(String orderId) {
        // Only the order id varies between tests; product, price, currency and role are fixed.
        return new PaymentRequest(orderId, "gem_100", "100 gems", 0.99f, "USD", 1, "role-1", null);
    }

    /** Pays for the game's order and opens the page of the order the server made. */
    private ActivityController<MpayActivity> openPaymentPage(String orderId) throws Exception {
        api.pay(request(orderId), codes::add);
        // The payment page starts only after the server answers with an order, so this waits for
        // the start.
        ActivityController<MpayActivity> page = followWhenStarted(game);
        await(() -> page.get().getHandler() != null);
        return page;
    }

    @Test
    public void paidOrderIsReportedByItsPage() throws Exception {
        signIn();
        ActivityController<MpayActivity> page = openPaymentPage("game-order-1");
        // Takes the first order the server holds; this test makes exactly one.
        String orderId = AccountRoutes.orders.keySet().iterator().next();
        WebView web = page.get().findViewById(R.id.netease_mpay_oversea__webview);
        runPage(web);
        // Not paid yet: the page says so and the payment stays open.
        assertTrue(codes.isEmpty());
        // Marks the order paid on the server; the page's next run sees it and reports 2002.
        AccountRoutes.orders.put(orderId, true);
        runPage(web);
        assertEquals(List.of(2002), codes);
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void leavingAnUnpaidOrderOrPayingWithoutAnAccountOrOrderFails() throws Exception {
        api.pay(request(""), codes::add);
        api.pay(request("game-order-2"), codes::add);
        // Both calls fail at once without a page, reporting 2001 and then 2004 in call order.
        assertEquals(List.of(2001, 2004), codes);
        signIn();
        codes.clear();
        ActivityController<MpayActivity> page = openPaymentPage("game-order-3");
        runPage(page.get().findViewById(R.id.netease_mpay_oversea__webview));
        // Leaving the page before the order is paid reports 2003.
        page.get().onBackPressed();
        assertEquals(List.of(2003), codes);
    }
}
