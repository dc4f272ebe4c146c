package com.netease.mpay.oversea;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A purchase the game asks for: its own order id, the product, price and quantity, the buying
 * role and any extra fields for the server.
 */
public class PaymentRequest {
    public String orderId;
    public String productId;
    public String productName;
    /**
     * Zero is accepted by isValid, a negative price is not.
     */
    public float price;
    public String currency;
    public int quantity;
    public String roleId;
    public JSONObject extra;

    public PaymentRequest(String orderId, String productId, String productName, float price, String currency, int quantity, String roleId, JSONObject extra) {
        this.orderId = orderId;
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.currency = currency;
        this.quantity = quantity;
        this.roleId = roleId;
        this.extra = extra;
    }

    /** An order needs the game's order id, a product, a currency and a positive quantity. */
    public boolean isValid() {
        // A price of 0 passes, while a negative price or NaN fails. productName, roleId and extra
        // are not checked, so extra may be null.
        return !TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(currency)
                && quantity > 0 && price >= 0;
    }
}
