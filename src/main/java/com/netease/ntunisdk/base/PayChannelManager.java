package com.netease.ntunisdk.base;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Which pay channel the game's billing server (gas3 get_ff_channel) picks for this player once an
 * "allysdk" module is registered: "allysdk" turns ally pay on; a failed query disables paying.
 */
public class PayChannelManager {
    private static final String TAG = "UniSDK PayChannel";
    private final SdkBase base;
    private volatile boolean allyPay;
    private volatile boolean disabled;

    public PayChannelManager(SdkBase base) {
        this.base = base;
    }

    public void initAsync() {
        String gas3 = base.getPropStr("UNISDK_JF_GAS3_URL");
        JSONObject body = new JSONObject();
        try {
            body.put("gameid", base.getPropStr("JF_GAMEID"));
            body.put("uid", base.getPropStr("UIN"));
            body.put("login_channel", base.getChannel());
            body.put("app_channel", base.getAppChannel());
            body.put("platform", base.getPlatform());
            body.put("udid", base.getUdid());
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "body: " + e);
        }
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = TextUtils.isEmpty(gas3) ? "" : gas3 + (gas3.endsWith("/") ? "get_ff_channel" : "/get_ff_channel");
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(body.toString());
        item.transParam = "UNISDK_JF_GET_FF_CHANNEL";
        item.callback = it -> {
            try {
                JSONObject reply = new JSONObject(it.responseData);
                if (reply.optInt("code") != 200) {
                    throw new JSONException("code " + reply.optInt("code"));
                }
                allyPay = "allysdk".equals(reply.optString("ff_channel"));
                disabled = false;
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, "get_ff_channel failed: " + e.getMessage());
                disabled = true;
            }
        };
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
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    public boolean allyPayEnabled() {
        return allyPay;
    }

    public boolean payDisabled() {
        return disabled;
    }
}
