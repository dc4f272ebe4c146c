package com.netease.mpay.oversea.data.model;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flags the SDK keeps per game on the device: whether the next login is the first one, whether the
 * storage permission was asked for, and which users have opened the bind page (its red dot).
 */
public class AccountSession {
    public boolean isFirstLogin = true;
    public boolean hasRequestPermission = false;
    private final HashSet<String> redPointRead = new HashSet<>();

    public boolean isRedPointRead(String userId) {
        return redPointRead.contains(userId);
    }

    public void setRedPointRead(String userId, boolean read) {
        if (read) {
            redPointRead.add(userId);
        } else {
            redPointRead.remove(userId);
        }
    }

    /** Forgets what belonged to the previous account; the permission flag stays with the device. */
    public void clear() {
        isFirstLogin = true;
        redPointRead.clear();
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("first_login", isFirstLogin).put("request_permission", hasRequestPermission)
                .put("red_point_read", new JSONArray(redPointRead));
    }

    public static AccountSession fromJson(JSONObject json) {
        AccountSession session = new AccountSession();
        session.isFirstLogin = json.optBoolean("first_login", true);
        session.hasRequestPermission = json.optBoolean("request_permission", false);
        JSONArray read = json.optJSONArray("red_point_read");
        for (int i = 0; read != null && i < read.length(); i++) {
            session.redPointRead.add(read.optString(i));
        }
        return session;
    }
}
