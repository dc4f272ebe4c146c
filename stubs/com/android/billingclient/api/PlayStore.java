/*
 * Not part of Play Billing: the Google Play store behind the Play Billing stand-in, in memory for
 * the whole process like the store on a device. It sells the SKUs a test adds and keeps what the
 * user owns until it is consumed. It answers unpaid: a purchase flow ends with the user
 * cancelling unless a test's own call (payNextPurchase) lets the next one through.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PlayStore {
    private static final Map<String, JSONObject> skus = new HashMap<>();
    /** Owned purchases by token, and the SKU type of each. */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static final Map<String, String> types = new HashMap<>();
    private static final Set<String> consumed = new HashSet<>();
    private static int setupResponse = BillingClient.BillingResponseCode.OK;
    private static boolean payNext;
    private static int orders;

    private PlayStore() {
    }

    /** A SKU the store sells; its price reads "<currency> <amount>". */
    public static synchronized void addSku(String sku, String type, long priceMicros, String currency, String title)
            throws JSONException {
        skus.put(sku, new JSONObject().put("productId", sku).put("type", type)
                .put("price", String.format(Locale.US, "%s %.2f", currency, priceMicros / 1e6))
                .put("price_amount_micros", priceMicros).put("price_currency_code", currency)
                .put("title", title).put("description", title));
    }

    /** Lets the next purchase flow end paid. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /** A purchase the user made outside the app (a promo code, a gift): it has no account ids. */
    public static synchronized Purchase addOwnedPurchase(String sku, String packageName) throws Exception {
        return newPurchase(sku, skus.get(sku).getString("type"), packageName, null, null);
    }

    /** The code the billing service answers a connection with (OK until a test sets another). */
    public static synchronized void setSetupResponse(int code) {
        setupResponse = code;
    }

    public static synchronized boolean isConsumed(String token) {
        return consumed.contains(token);
    }

    public static synchronized boolean isAcknowledged(String token) {
        return owned.containsKey(token) && owned.get(token).optBoolean("acknowledged");
    }

    public static synchronized void reset() {
        skus.clear();
        owned.clear();
        types.clear();
        consumed.clear();
        setupResponse = BillingClient.BillingResponseCode.OK;
        payNext = false;
    }

    static synchronized int setupResponse() {
        return setupResponse;
    }

    static synchronized List<SkuDetails> details(String type, List<String> ids) {
        List<SkuDetails> list = new ArrayList<>();
        for (String id : ids) {
            JSONObject sku = skus.get(id);
            if (sku != null && sku.optString("type").equals(type)) {
                list.add(parse(() -> new SkuDetails(sku.toString())));
            }
        }
        return list;
    }

    /** The purchase of a flow, or null when the user cancelled it (the default). */
    static synchronized Purchase buy(String packageName, SkuDetails sku, String accountId, String profileId) {
        if (!payNext) {
            return null;
        }
        payNext = false;
        return parse(() -> newPurchase(sku.getSku(), sku.getType(), packageName, accountId, profileId));
    }

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : owned.entrySet()) {
            if (types.get(e.getKey()).equals(type)) {
                list.add(parse(() -> signed(e.getValue())));
            }
        }
        return list;
    }

    /** Only an owned in-app purchase can be consumed; a subscription cannot. */
    static synchronized int consume(String token) {
        if (!owned.containsKey(token)) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        if (BillingClient.SkuType.SUBS.equals(types.get(token))) {
            return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
        }
        owned.remove(token);
        consumed.add(token);
        return BillingClient.BillingResponseCode.OK;
    }

    static synchronized int acknowledge(String token) {
        if (!owned.containsKey(token)) {
            return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        }
        parse(() -> owned.get(token).put("acknowledged", true));
        return BillingClient.BillingResponseCode.OK;
    }

    private static Purchase newPurchase(String sku, String type, String packageName, String accountId,
            String profileId) throws Exception {
        String token = UUID.randomUUID().toString();
        // purchaseState 0 is Play's purchased state; this store never makes a pending (4)
        // purchase.
        JSONObject p = new JSONObject().put("orderId", String.format(Locale.US, "GPA.3300-%04d", ++orders))
                .put("packageName", packageName).put("productId", sku).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("purchaseToken", token).put("acknowledged", false)
                .put("obfuscatedAccountId", accountId).put("obfuscatedProfileId", profileId);
        if (BillingClient.SkuType.SUBS.equals(type)) {
            p.put("autoRenewing", true);
        }
        owned.put(token, p);
        types.put(token, type);
        return signed(p);
    }

    /** The purchase with the store's signature over its JSON (a SHA-256 digest here). */
    private static Purchase signed(JSONObject p) throws Exception {
        // Google Play signs with the app's RSA key, so a check against that key rejects this
        // digest.
        String json = p.toString();
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
        return new Purchase(json, Base64.getEncoder().encodeToString(digest));
    }

    private interface Json<T> {
        T get() throws Exception;
    }

    private static <T> T parse(Json<T> json) {
        try {
            return json.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
