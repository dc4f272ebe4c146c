package com.netease.ntunisdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Wrapper class for the BillingClient. It runs billing requests on a background executor
 * and delivers the results to the listener on the UI thread.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    // Placeholder for the app-specific public key; currently not used.
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

    // Default value of mBillingClientResponseCode until BillingManager is initialized
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    /**
     * Not final because destroy sets it to null.
     */
    private BillingClient mBillingClient;
    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    /**
     * This static pool is shared by every instance and creates threads on demand, so requests may
     * run concurrently and never on the UI thread. That is why every listener callback in this
     * class is posted back with runOnUiThread.
     */
    private static final Executor executor = Executors.newCachedThreadPool();

    /**
     * Set only by an OK setup result and cleared on disconnect. executeServiceRequest reads it to
     * choose between running the request now and reconnecting first.
     */
    private boolean mIsServiceConnected;
    // Tokens which are already scheduled for consumption
    // to prevent multiple consumptions and callbacks to mBillingUpdatesListener.onConsumeFinished
    private Set<String> mTokensToBeConsumed;
    // Tokens which are already scheduled for acknowledgement
    private Set<String> mTokensToBeAcknowledged;

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
        void onConsumeFinished(String token, BillingResult result);
        void onQueryPurchasesFinished(BillingResult result, List<Purchase> purchasesList);
        void onAcknowledgePurchaseFinished(String token, BillingResult result);
    }

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        Log.d(TAG, "Creating Billing client.");
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // The library requires pending purchases to be enabled before build. setListener(this)
        // routes every purchase update to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();

        Log.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client setup has finished
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBillingUpdatesListener.onBillingClientSetupFinished();
                    }
                });
            }
        });
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, final List<Purchase> purchases) {
        // The branches only pick the log line. Every result code, including user cancel and
        // errors, is forwarded to the listener, and purchases may be null even when the code is
        // OK.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            if (purchases != null) {
                Log.i(TAG, "onPurchasesUpdated() ok, purchases size:"+ purchases.size());
            } else {
                Log.i(TAG, "onPurchasesUpdated() ok, purchases null");
            }
        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onPurchasesUpdated(billingResult, purchases);
            }
        });
    }

    public void initiatePurchaseFlow(String accountId, String userExtension, final SkuDetails skuDetails) {
        initiatePurchaseFlow(accountId, userExtension, skuDetails, null);
    }

    public void initiatePurchaseFlow(final String accountId, final String userExtension, final SkuDetails skuDetails, final String oldSku) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                // oldSku is only logged here and is not put into the flow parameters.
                Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSku != null));

                BillingFlowParams purchaseParams =
                        BillingFlowParams.newBuilder()
                                .setObfuscatedAccountId(accountId)
                                .setObfuscatedProfileId(userExtension)
                                .setSkuDetails(skuDetails)
                                .build();
                // This code only says whether the flow was launched. The purchase outcome arrives
                // later through onPurchasesUpdated.
                BillingResult billingResult = mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                Log.d(TAG, "mBillingClient.launchBillingFlow code:"+billingResult.getResponseCode());
            }
        };

        // The flow is launched from an executor thread once a connection exists.
        executeServiceRequest(purchaseFlowRequest);
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Clear the resources
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");

        // The connection is ended and the reference cleared only when the client is ready.
        // Otherwise mBillingClient keeps its value.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Query the sku details async
            	SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                                    }
                                });
                            }
                        });
            }
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * Consume and acknowledge keep a token set each, so a purchase is both consumed and
     * acknowledged (a subscription cannot be consumed and must be acknowledged).
     */
    public void consumeAsync(final String purchaseToken, final String str) {
        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            // Created lazily by the first consume or acknowledge call.
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult);
                    }
                });
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };

        executeServiceRequest(consumeRequest);
        // The token is recorded as soon as the request is scheduled, not when the response
        // arrives. A repeated call is skipped even if the first attempt later fails, and nothing
        // in this class ever removes a token from the set.
        mTokensToBeConsumed.add(purchaseToken);
    }

    public void acknowledgePurchase(final String purchaseToken, final String str) {
        if (mTokensToBeAcknowledged == null) {
            mTokensToBeAcknowledged = new HashSet<>();
        } else if (mTokensToBeAcknowledged.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be acknowledgePurchase - skipping...");
            return;
        }

        // Generating Acknowledge Response listener
        final AcknowledgePurchaseResponseListener onConsumeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBillingUpdatesListener.onAcknowledgePurchaseFinished(purchaseToken, billingResult);
                    }
                });
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Acknowledge the purchase async
                AcknowledgePurchaseParams consumeParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
                mBillingClient.acknowledgePurchase(consumeParams, onConsumeListener);
            }
        };

        executeServiceRequest(consumeRequest);
        mTokensToBeAcknowledged.add(purchaseToken);
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    private void onQueryPurchasesFinished(com.android.billingclient.api.Purchase.PurchasesResult result) {
        // Log if we have been disposed of in the meantime or the result code is bad;
        // the result is still delivered to the listener
        if (mBillingClient == null || result.getResponseCode() != BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
        }

        Log.d(TAG, "Query inventory was successful.");

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBillingUpdatesListener.onQueryPurchasesFinished(result.getBillingResult(), result.getPurchasesList());
            }
        });
    }

    /**
     * Checks if subscriptions are supported for current client
     * <p>Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     */
    public boolean areSubscriptionsSupported() {
        // This calls the client directly, with no connection check and no executor. It needs
        // mBillingClient to still be set, which means not after destroy has cleared it.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        Log.i(TAG, "areSubscriptionsSupported() responseCode: " + billingResult.getResponseCode());
        return billingResult.getResponseCode() == BillingResponseCode.OK;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                com.android.billingclient.api.Purchase.PurchasesResult
                        purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                	com.android.billingclient.api.Purchase.PurchasesResult subscriptionResult
                            = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    Log.i(TAG, "Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - time) + "ms");
                    Log.i(TAG, "Querying subscriptions result code: "
                            + subscriptionResult.getResponseCode());

                    if(subscriptionResult.getPurchasesList() != null){
                        Log.i(TAG, "Querying subscriptionResult size:"+subscriptionResult.getPurchasesList().size());
                    }

                    // Subscription purchases are appended in place to the in-app list, and that
                    // merged list is what the listener receives. If the subscription query fails,
                    // only in-app purchases are delivered.
                    if (subscriptionResult.getResponseCode() == BillingResponseCode.OK
                            && purchasesResult.getPurchasesList() != null) {
                        purchasesResult.getPurchasesList().addAll(
                                subscriptionResult.getPurchasesList());
                    } else {
                        Log.e(TAG, "Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == BillingResponseCode.OK) {
                    Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w(TAG, "queryPurchases() got an error response code: " +
                            purchasesResult.getResponseCode());
                }
                // The result is always handed on, whatever the response codes were.
                onQueryPurchasesFinished(purchasesResult);
            }
        };

        executeServiceRequest(queryToExecute);
    }

    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                // Stored before the OK check, so getBillingClientResponseCode also reports failed
                // setups. It stays at -1 until the first setup callback arrives.
                mBillingClientResponseCode = billingResult.getResponseCode();
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                }
                // The runnable is executed whatever the setup result
                if (executeOnSuccess != null) {
                    // The request goes to the executor, not the billing callback thread. Because
                    // setup success is not checked here, the request also runs after a failed
                    // setup.
                    executor.execute(executeOnSuccess);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });


    }

    /**
     * While disconnected, the request becomes the success runnable of a fresh connection attempt,
     * so it runs once setup reports back. Two requests made while disconnected each start their
     * own connection.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            // Runs the request at once on the shared pool.
            executor.execute(runnable);
        } else {
            startServiceConnection(runnable);
        }
    }

    public interface ServiceConnectedListener {
        public void onServiceConnected(int resultCode);
    }

    // Signature verification is not performed; always reports an invalid signature.
    private boolean verifyValidSignature(String signedData, String signature) {
        return false;
    }

    private void handlePurchase(final Purchase purchase) {
    }
}
