/*
 * Builds an order request from values fixed at construction: buildParams sends the device, the
 * user id and token, the game's own order id, the product, price, currency, quantity and role,
 * plus extra when given, and parseResponse reads the server's order id and pay page into a
 * PaymentResult.
 */
package com.netease.mpay.oversea.payment.api;

import android.content.Context;

import com.netease.mpay.oversea.http.api.ApiRequest;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the account server for an order (POST /api/games/orders) for the signed-in account:
 * answers {order_id, pay_url}.
 */
public class PaymentRequest extends ApiRequest<PaymentResult> {
    private final String deviceId;
    private final String userId;
    private final String token;
    /**
     * The game's own order id, sent as game_order_id; the order_id in the answer is the server's.
     */
    private final String orderId;
    private final String productId;
    private final String productName;
    private final float price;
    private final String currency;
    private final int quantity;
    private final String roleId;
    private final JSONObject extra;

    public PaymentRequest(String deviceId, String userId, String token, String orderId, String productId, String productName,
                          float price, String currency, int quantity, String roleId, JSONObject extra) {
        super(1, "/api/games/orders");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.orderId = orderId;
        this.productId = productId;
        this.productName = productName;
        this.price = price;
        this.currency = currency;
        this.quantity = quantity;
        this.roleId = roleId;
        this.extra = extra;
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("game_order_id", orderId));
        params.add(new StringParam("product_id", productId));
        params.add(new StringParam("product_name", productName));
        // The float is sent as Java prints it: 4.99f becomes "4.99" and 1f becomes "1.0".
        params.add(new StringParam("price", String.valueOf(price)));
        params.add(new StringParam("currency", currency));
        params.add(new StringParam("quantity", String.valueOf(quantity)));
        params.add(new StringParam("role_id", roleId));
        // extra is optional: null omits the field, otherwise its compact JSON text is sent, so
        // {"sku":1} goes as that exact string.
        if (extra != null) {
            params.add(new StringParam("extra", extra.toString()));
        }
        return params;
    }

    @Override
    protected PaymentResult parseResponse(Context context, JSONObject response) throws JSONException {
        // Both fields are required; either one missing makes getString throw JSONException.
        return new PaymentResult(response.getString("order_id"), response.getString("pay_url"));
    }
}
