package com.netease.mpay.oversea.data.profile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the game last told about a user's role: the server (host) name and the role's nickname.
 */
public class AccountProfile {
    public final String userId;
    public String hostName;
    public String nickname;

    public AccountProfile(String userId) {
        this.userId = userId;
    }

    public void setProfile(String hostName, String nickname) {
        this.hostName = hostName;
        this.nickname = nickname;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("user_id", userId).put("host_name", hostName).put("nickname", nickname);
    }

    public static AccountProfile fromJson(JSONObject json) {
        AccountProfile profile = new AccountProfile(json.optString("user_id", null));
        profile.setProfile(json.optString("host_name", null), json.optString("nickname", null));
        return profile;
    }
}
