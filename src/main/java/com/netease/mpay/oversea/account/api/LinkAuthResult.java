/*
 * Reads the same fields as AuthResult, but from a nested auth_token object, so the result is an
 * AuthResult that AccountSession.bindAuth accepts.
 */
package com.netease.mpay.oversea.account.api;

import org.json.JSONObject;

public class LinkAuthResult extends AuthResult {
    public static LinkAuthResult parseLinkAuth(String source) {
        LinkAuthResult result = new LinkAuthResult();
        try {
            JSONObject json = new JSONObject(source);
            JSONObject authToken = json.optJSONObject("auth_token");
            result.errorCode = json.optInt("hydra_error", 200);
            // Both conditions must hold. A 200 reply with no auth_token fails while keeping
            // errorCode 200, and has an empty message when msg is absent.
            if (authToken != null && result.errorCode == 200) {
                result.id = authToken.optString("id");
                result.token = authToken.optString("token");
                result.accountId = authToken.optString("account_id");
                result.authId = authToken.optString("auth_id");
                result.type = authToken.optString("type");
                result.success = true;
            } else {
                result.message = json.optString("msg", "");
                result.success = false;
            }
        } catch (Exception e) {
            result.success = false;
            result.errorCode = 0;
            result.message = null;
        }
        return result;
    }
}
