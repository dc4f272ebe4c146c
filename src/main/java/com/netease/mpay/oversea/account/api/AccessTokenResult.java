/*
 * Parses the /access reply. A non-empty token string means success; otherwise the error code and
 * message are read from hydra_error and msg.
 */
package com.netease.mpay.oversea.account.api;

import android.text.TextUtils;

import org.json.JSONObject;

public class AccessTokenResult extends ApiResult {
    public String token;

    public static AccessTokenResult parseAccessToken(String source) {
        AccessTokenResult result = new AccessTokenResult();
        try {
            JSONObject json = new JSONObject(source);
            String token = json.optString("token", "");
            if (TextUtils.isEmpty(token)) {
                // Defaults to 0 when hydra_error is absent, unlike the 200 default used by the
                // other parsers here.
                result.errorCode = json.optInt("hydra_error", 0);
                result.message = json.optString("msg", "");
                result.success = false;
            } else {
                result.token = token;
                result.success = true;
            }
        } catch (Exception e) {
            // Unparsable JSON gives success false, code 0 and a null message.
            result.success = false;
            result.errorCode = 0;
            result.message = null;
        }
        return result;
    }
}
