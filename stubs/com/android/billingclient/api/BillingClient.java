/*
 * Stand-in for Google Play Billing 3.x (com.android.billingclient.api.BillingClient), only the
 * members the project calls. It talks to PlayStore, the in-memory store behind the stand-in,
 * and, like the library, answers its listeners on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class Builder {
        private boolean pendingPurchases;
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Like the library, refuses a client without pending purchases or a listener. */
        public BillingClient build() {
            if (!pendingPurchases || listener == null) {
                throw new IllegalArgumentException("Support for pending purchases and a listener are required");
            }
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Connects to the store, which answers with its setup code (OK unless a test set another). */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> {
            int code = PlayStore.setupResponse();
            ready = code == BillingResponseCode.OK;
            stateListener.onBillingSetupFinished(result(code));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * The library answers SERVICE_DISCONNECTED while the client is not ready; this stub answers
     * whether or not a connection was made.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(FeatureType.SUBSCRIPTIONS.equals(feature)
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /**
     * Shows the store's purchase screen: the flow ends with the user cancelling unless a test let
     * the next purchase go through; either way the result reaches the purchases listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final Purchase purchase = PlayStore.buy(activity.getPackageName(), params.skuDetails,
                params.accountId, params.profileId);
        main.post(() -> listener.onPurchasesUpdated(
                result(purchase == null ? BillingResponseCode.USER_CANCELED : BillingResponseCode.OK),
                purchase == null ? null : new ArrayList<>(Collections.singletonList(purchase))));
        return result(BillingResponseCode.OK);
    }

    /** The owned purchases of the type that are not consumed yet. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), PlayStore.owned(skuType));
    }

    /**
     * Here and in queryPurchases, consumeAsync and acknowledgePurchase, the library answers
     * SERVICE_DISCONNECTED when not ready; this stub ignores the connection.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = PlayStore.details(params.type, params.skus);
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final int code = PlayStore.consume(params.purchaseToken);
        main.post(() -> responseListener.onConsumeResponse(result(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            final AcknowledgePurchaseResponseListener responseListener) {
        final int code = PlayStore.acknowledge(params.purchaseToken);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(code)));
    }
}
