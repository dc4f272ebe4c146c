package com.netease.ntunisdk.base;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which pay channel the game's billing server (gas3 get_ff_channel) picks for this player once an
 * "allysdk" module is registered: "allysdk" turns ally pay on; a failed query disables paying.
 */
public class PayChannelManager {
    private static final String TAG = "UniSDK PayChannel";
    private final SdkBase base;
    /**
     * Set in the post callback and read through the getters; volatile makes each write visible to
     * other threads.
     */
    private volatile boolean allyPay;
    private volatile boolean disabled;

    public PayChannelManager(SdkBase base) {
        this.base = base;
    }

    public void initAsync() {
        JfGas gas = new JfGas(base);
        JSONObject body = gas.common();
        try {
            // A failed put is only logged, and the query still goes out.
            body.put("uid", base.getPropStr("UIN"));
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "body: " + e);
        }
        gas.post("get_ff_channel", body, it -> {
            try {
                JSONObject reply = new JSONObject(it.responseData);
                // A code other than 200 is turned into a JSONException, so it takes the same path
                // as a reply that cannot be parsed: paying is disabled.
                if (reply.optInt("code") != 200) {
                    throw new JSONException("code " + reply.optInt("code"));
                }
                // A missing or different ff_channel keeps ally pay off but leaves paying enabled.
                allyPay = "allysdk".equals(reply.optString("ff_channel"));
                // Cleared on success, so a later query can lift an earlier failure.
                disabled = false;
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, "get_ff_channel failed: " + e.getMessage());
                disabled = true;
            }
        });
    }

    /**
     * False until a reply arrives.
     */
    public boolean allyPayEnabled() {
        return allyPay;
    }

    /**
     * False until a reply arrives, so paying is allowed while the query is pending.
     */
    public boolean payDisabled() {
        return disabled;
    }
}
