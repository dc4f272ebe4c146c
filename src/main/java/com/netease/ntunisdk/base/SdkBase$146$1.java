/*
 * Runnable run on the UI thread with the response to the channel SDK uid request. When the JSON
 * code is 200, it copies sdkuid, gas_token and the tokens from the Base64-encoded
 * unisdk_login_json into SdkMgr properties, then passes the stored errCode to
 * SdkBase.access$19800. An empty body, another code or any exception during parsing or decoding
 * passes 10 instead.
 */
package com.netease.ntunisdk.base;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONObject;

final class SdkBase$146$1
        implements Runnable {

    final SdkBase$146 callback;
    final String response;

    SdkBase$146$1(SdkBase$146 callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    public final void run() {
        UniSdkUtils.d("UniSDK Base", (new StringBuilder("handleChannelSdkUid result:")).append(response).toString());
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject json = new JSONObject(response);
                if (200 == json.optInt("code")) {
                    // Each field is written only when non-empty, so a missing key leaves any
                    // earlier property value unchanged.
                    String uid = json.optString("sdkuid");
                    if (!TextUtils.isEmpty(uid)) {
                        SdkMgr.getInst().setPropStr("UIN", uid);
                    }
                    String gas_token = json.optString("gas_token");
                    if (!TextUtils.isEmpty(gas_token)) {
                        SdkMgr.getInst().setPropStr("UNISDK_JF_GAS_TOKEN", gas_token);
                    }
                    String unisdk_login_json = json.optString("unisdk_login_json");
                    if (!TextUtils.isEmpty(unisdk_login_json)) {
                        // Flag 0 is Base64.DEFAULT. The decoded UTF-8 text is handed to
                        // channelSpecialParams before it is parsed as JSON, so a non-JSON payload
                        // still reaches that call and only then throws into the catch.
                        String s1 = new String(Base64.decode(unisdk_login_json, 0), "UTF-8");
                        callback.sdk.channelSpecialParams(s1);
                        JSONObject json1 = new JSONObject(s1);
                        String access_token = json1.optString("access_token");
                        String expires_in = json1.optString("expires_in");
                        String refresh_token = json1.optString("refresh_token");
                        // Only whether each token is present is logged, not its value.
                        UniSdkUtils.d("UniSDK Base", (new StringBuilder("access_token set = ")).append(!TextUtils.isEmpty(access_token)).append(", expires_in = ").append(expires_in).append(", refresh_token set = ").append(!TextUtils.isEmpty(refresh_token)).toString());
                        if (!TextUtils.isEmpty(access_token)) {
                            SdkMgr.getInst().setPropStr("SESSION", access_token);
                        }
                        if (!TextUtils.isEmpty(expires_in)) {
                            SdkMgr.getInst().setPropStr("TIMESTAMP", expires_in);
                        }
                        if (!TextUtils.isEmpty(refresh_token)) {
                            SdkMgr.getInst().setPropStr("REFRESH_TOKEN", refresh_token);
                        }
                    }

                    SdkBase.access$19800(callback.sdk, callback.errCode);
                } else {
                    SdkBase.access$19800(callback.sdk, 10);
                }
            }
            catch (Exception e) {
                UniSdkUtils.d("UniSDK Base", (new StringBuilder("channelSpecialParams exception:")).append(e.getMessage()).toString());
                SdkBase.access$19800(callback.sdk, 10);
            }
        } else {
            SdkBase.access$19800(callback.sdk, 10);
        }
    }

}
