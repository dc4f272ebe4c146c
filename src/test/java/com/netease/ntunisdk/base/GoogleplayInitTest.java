/*
 * Checks ntInit on the Google Play channel, once with a working billing setup and once with
 * BILLING_UNAVAILABLE.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;

import org.junit.Test;

import java.util.Collections;

public class GoogleplayInitTest extends GoogleplayTestBase {

    @Test
    public void initSetsUpBilling() throws Exception {
        init();
        // After a successful setup, the first init callback code is 2 and GOOGLE_PLAY_INIT_CODE is
        // 0.
        assertEquals(Integer.valueOf(2), codes.get(0));
        assertEquals(0, sdk.getPropInt("GOOGLE_PLAY_INIT_CODE", -1));
    }

    @Test
    public void withoutBillingNoOrderOrQueryStarts() throws Exception {
        // The setup response has to be set before ntInit, which connects billing.
        PlayStore.setSetupResponse(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        sdk.ntInit(codes::add);
        await(() -> sdk.getPropInt("GOOGLE_PLAY_INIT_CODE", -1) == 3);
        assertEquals(0, sdk.getPropInt("GOOGLE_PLAY_INITRES", -1));
        // the query logs the not_support_google_iap tip with the code
        sdk.ntQuerySkuDetails("inapp", Collections.singletonList("gem60"));
        sdk.ntCheckOrder(new OrderInfo("gem60"));
        // The sleep and idle give background threads and main-looper work a chance to run. That
        // way the empty lists show nothing started, not just that nothing has finished yet.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checked.isEmpty());
        assertTrue(routes.hits("/createorder").isEmpty());
    }
}
