package com.netease.ntunisdk.base;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The game's gas3 billing server (UNISDK_JF_GAS3_URL): its product list, order creation, order
 * results and (for PayChannelManager) the pay channel. Requests are JSON, signed like the login
 * check (X-Client-Sign, HMAC-SHA256 with JF_LOG_KEY), and go on the "PAY" queue.
 */
public class JfGas {
    private static final String TAG = "UniSDK JfGas";
    private final SdkBase base;

    /** Told when the product query is over, whatever its outcome. */
    public interface QueryProductCallback {
        void callbackResult();
    }

    /** Gets the create_order reply body ("" when there was none). */
    public interface CreateOrderCallback {
        void callbackResult(String result);
    }

    public JfGas(SdkBase base) {
        this.base = base;
    }

    /**
     * Registers the server's products (OrderInfo.getProductList), each with the product id of
     * the login channel, then tells the callback, if any.
     */
    public void queryProduct(final QueryProductCallback callback) {
        // The callback runs on every outcome. A code other than 200, or no "products", registers
        // nothing. Products are put over earlier entries with the same id, and none are removed.
        JSONObject body = common();
        post("query_product", body, item -> {
            try {
                JSONObject reply = new JSONObject(item.responseData);
                JSONObject products = reply.optInt("code") == 200 ? reply.optJSONObject("products") : null;
                // Expected shape:
                // {"p1":{"name":"Gem","price":0.99,"currency":"X","pids":{"chA":"idA"}}}, which
                // registers p1 with sdkPids chA -> idA.
                for (Iterator<String> it = products == null ? null : products.keys(); it != null && it.hasNext(); ) {
                    String pid = it.next();
                    JSONObject p = products.getJSONObject(pid);
                    OrderInfo.ProductInfo info = new OrderInfo.ProductInfo();
                    info.productName = p.optString("name");
                    // A missing price registers as 0. The double is narrowed to float.
                    info.productPrice = (float) p.optDouble("price", 0);
                    info.currency = p.optString("currency");
                    JSONObject pids = p.optJSONObject("pids");
                    for (Iterator<String> ch = pids == null ? null : pids.keys(); ch != null && ch.hasNext(); ) {
                        String channel = ch.next();
                        info.sdkPids.put(channel, pids.getString(channel));
                    }
                    OrderInfo.getProductList().put(pid, info);
                }
                UniSdkUtils.i(TAG, "query_product: " + OrderInfo.getProductList().keySet());
            } catch (JSONException e) {
                // A bad entry ends the loop. Products parsed before it stay registered.
                UniSdkUtils.e(TAG, "query_product failed: " + item.httpCode + " " + item.responseData);
            }
            if (callback != null) {
                callback.callbackResult();
            }
        });
    }

    /** Creates the order on gas3; the reply goes to the callback. */
    public void createOrder(OrderInfo info, final CreateOrderCallback callback) {
        // The body starts from the common fields.
        JSONObject body = common();
        try {
            String uin = base.getPropStr("UIN");
            // A UIN of "" or "0" means no login id, so GAS3_UID is sent instead.
            body.put("uid", TextUtils.isEmpty(uin) || "0".equals(uin) ? base.getPropStr("GAS3_UID") : uin);
            body.put("goodsid", info.getProductId());
            body.put("count", info.getCount());
            body.put("paychannel", info.getOrderChannel());
            body.put("roleid", info.getUserName());
            body.put("hostid", info.getServerId());
            body.put("aid", info.getAid());
            body.put("ext_info", info.getJfExtInfo());
            body.put("gas_token", base.getPropStr("UNISDK_JF_GAS_TOKEN"));
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "create_order body: " + e);
        }
        post("create_order", body, item -> callback.callbackResult(item.responseData));
    }

    /**
     * Creates the order on gas3 and goes on as for the order server's /createorder: code 200
     * hands the order to the pay channel, anything else fails it with status 3.
     */
    public void checkOrder(final OrderInfo info) {
        // The gas3 reply goes through SdkBase.CreateOrderCallback, tagged "UNISDK_JF_GAS3".
        createOrder(info, result -> new SdkBase.CreateOrderCallback(base, info).processResult(result, "UNISDK_JF_GAS3"));
    }

    /** Asks gas3 for the paid order's result; code 200 consumes the order. */
    public void queryOrderResult(final OrderInfo info) {
        // The body starts from the common fields.
        JSONObject body = common();
        try {
            body.put("sn", info.getOrderId());
            body.put("goodsid", info.getProductId());
            body.put("paychannel", info.getOrderChannel());
            body.put("state", info.getOrderStatus());
            body.put("receipt", info.getOrderEtc());
            body.put("signature", info.getSignature());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "query_order body: " + e);
        }
        post("query_order", body, item -> {
            // The order is consumed only on an HTTP OK reply with code 200. A body that is not
            // JSON throws here, and post logs it without consuming.
            if (item.isHttpResponseOK() && new JSONObject(item.responseData).optInt("code") == 200) {
                base.ntConsume(info);
            } else {
                UniSdkUtils.e(TAG, "query_order failed: " + item.httpCode + " " + item.responseData);
            }
        });
    }

    /** Shows the server's order tips when it asks for a popup ("1"). */
    public static void createOrderTips(SdkBase base, String popup, String msg, String rule) {
        UniSdkUtils.i(TAG, "createOrderTips popup=" + popup + ", msg=" + msg + ", rule=" + rule);
        if ("1".equals(popup) && !TextUtils.isEmpty(msg)) {
            // base.myCtx must be an Activity. The rule, when given, goes on its own line after the
            // message.
            StrUtil.showAlertDialog((Activity) base.myCtx, "", TextUtils.isEmpty(rule) ? msg : msg + "\n" + rule);
        }
    }

    /** The fields every gas3 request carries. */
    JSONObject common() {
        // A failed put is logged, and the body keeps the fields put so far.
        JSONObject body = new JSONObject();
        try {
            body.put("gameid", base.getPropStr("JF_GAMEID"));
            body.put("login_channel", base.getChannel());
            body.put("app_channel", base.getAppChannel());
            body.put("platform", base.getPlatform());
            body.put("udid", base.getUdid());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "body: " + e);
        }
        return body;
    }

    /** A reply handler that may fail on a bad body; a failure is logged. */
    interface Reply {
        void handle(HTTPQueue.QueueItem item) throws JSONException;
    }

    /** Signs the body and queues it on "PAY" as a POST to the gas3 path. */
    void post(String path, JSONObject body, final Reply reply) {
        String gas3 = base.getPropStr("UNISDK_JF_GAS3_URL");
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        // The slash is added only when missing, so "X" and "X/" both give "X/query_order". An
        // unset URL gives an empty url.
        item.url = TextUtils.isEmpty(gas3) ? "" : gas3 + (gas3.endsWith("/") ? path : "/" + path);
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(body.toString());
        item.transParam = "UNISDK_JF_GAS3_" + path;
        // Only a JSONException from the handler is caught and logged with the path.
        item.callback = it -> {
            try {
                reply.handle(it);
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, path + " reply: " + e.getMessage());
            }
        };
        // Without JF_LOG_KEY the request goes unsigned. The signature covers the method, the final
        // url and the exact body string, so none of them may change after this point.
        String key = base.getPropStr("JF_LOG_KEY");
        if (!TextUtils.isEmpty(key)) {
            try {
                Map<String, String> headers = new HashMap<>();
                headers.put("X-Client-Sign", Crypto.hmacSHA256Signature(key, Crypto.getSignSrc(item.method, item.url, body.toString())));
                item.setHeaders(headers);
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "sign: " + e);
            }
        }
        // Every gas3 call shares the "PAY" queue.
        HTTPQueue.getInstance("PAY").addItem(item);
    }
}
