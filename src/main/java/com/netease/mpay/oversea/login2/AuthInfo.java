/*
 * Holds one linked sign-in credential (user id, token, type, auth id) and converts it to and from
 * a JSON object whose user id key is "id".
 */
package com.netease.mpay.oversea.login2;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthInfo {
    public String userId;
    public String token;
    public String type;
    public String authId;

    public AuthInfo(String userId, String token, String type, String authId) {
        this.userId = userId;
        this.token = token;
        this.type = type;
        this.authId = authId;
    }

    /**
     * optString turns a missing key into an empty string, never null, so an entry stored without
     * "token" reads back with an empty token.
     */
    public static AuthInfo fromJson(JSONObject obj) throws JSONException {
        String userId = obj.optString("id");
        String token = obj.optString("token");
        String type = obj.optString("type");
        String authId = obj.optString("authId");

        return new AuthInfo(userId, token, type, authId);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", userId);
        obj.put("token", token);
        obj.put("type", type);
        obj.put("authId", authId);

        return obj;
    }
}
