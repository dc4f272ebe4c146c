/*
 * Parses a sign-in reply into id, token, account_id, auth_id and type. It is the result of
 * AuthRequest and RegisterRequest, and AccountSession.bindAuth builds its current AuthInfo from
 * it.
 */
package com.netease.mpay.oversea.account.api;

import org.json.JSONObject;

public class AuthResult extends ApiResult {
    public String id;
    public String token;
    public String accountId;
    public String type;
    public String authId;

    public static AuthResult parseAuth(String source) {
        AuthResult result = new AuthResult();
        try {
            JSONObject json = new JSONObject(source);
            result.errorCode = json.optInt("hydra_error", 200);
            // A missing hydra_error counts as 200, so any JSON object without it succeeds, and
            // optString reads absent fields as empty strings.
            if (result.errorCode == 200) {
                result.id = json.optString("id");
                result.token = json.optString("token");
                result.accountId = json.optString("account_id");
                result.authId = json.optString("auth_id");
                result.type = json.optString("type");
                result.success = true;
            } else {
                result.success = false;
                result.message = json.optString("msg", "");
            }
        } catch (Exception e) {
            result.success = false;
            result.errorCode = 0;
            result.message = null;
        }
        return result;
    }
}
