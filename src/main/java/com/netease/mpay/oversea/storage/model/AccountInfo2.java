package com.netease.mpay.oversea.storage.model;

import android.text.TextUtils;

import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.model.LoginType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A signed-in account as the device keeps it: the account server's user id and tokens, the
 * channel it signed in with, its bindings, the e-mail service session it uses (sessionKey) and
 * what the server said about it. enabled turns false when the player logs out; active turns false
 * when the server reports the account closed.
 */
public class AccountInfo2 {
    public String userId;
    public String token;
    public String loginToken;
    public String account;
    public LoginType loginType;
    public String bindings;
    public ArrayList<LoginType> boundLoginTypes;
    public boolean quickLoginEnabled;
    public String sessionKey;
    public com.netease.mpay.oversea.login.LoginType loginAction;
    public String securityEmail;
    public int ageStatus;
    public int minorStatus;
    public String nickname;
    public boolean enabled = true;
    public boolean active = true;

    public boolean isActive() {
        return active;
    }

    /** Guests are hidden while the game hides guest logins. */
    public boolean isHidden() {
        // Reads SdkContext on every call, so the same record can switch between hidden and shown.
        return LoginType.GUEST == loginType && SdkContext.getInstance().isHiddenGuest();
    }

    /** Signed in, not closed, and holding a user id and token. */
    public boolean isValid() {
        // Stricter than isActive, which checks only active.
        return enabled && active && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token);
    }

    /**
     * The ids bound under a login type, as the JSON array text the bindings hold
     * ({"&lt;type&gt;": [ids]}); null when there are none or the bindings cannot be read.
     */
    public static String getBoundIds(int type, String bindings) {
        // Null or empty bindings give null without parsing. For bindings {"3":["a"]}, type 3 gives
        // ["a"] and type 4 gives null.
        if (TextUtils.isEmpty(bindings)) {
            return null;
        }
        try {
            JSONArray ids = new JSONObject(bindings).optJSONArray(String.valueOf(type));
            return ids == null ? null : ids.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONArray types = new JSONArray();
        if (boundLoginTypes != null) {
            for (LoginType type : boundLoginTypes) {
                types.put(type.getCode());
            }
        }
        // put with a null value removes the key, so null fields are left out and fromJson reads
        // them back as null. A null loginType is written as UNKNOWN's code, and loginAction by its
        // enum name.
        return new JSONObject().put("user_id", userId).put("token", token).put("login_token", loginToken)
                .put("account", account).put("login_type", loginType == null ? LoginType.UNKNOWN.getCode() : loginType.getCode())
                .put("bindings", bindings).put("bound_types", types).put("quick_login", quickLoginEnabled)
                .put("session_key", sessionKey).put("login_action", loginAction == null ? null : loginAction.name())
                .put("security_email", securityEmail).put("age_status", ageStatus).put("minor_status", minorStatus)
                .put("nickname", nickname).put("enabled", enabled).put("active", active);
    }

    public static AccountInfo2 fromJson(JSONObject json) {
        AccountInfo2 info = new AccountInfo2();
        info.userId = json.optString("user_id", null);
        info.token = json.optString("token", null);
        info.loginToken = json.optString("login_token", null);
        info.account = json.optString("account", null);
        // A missing login_type is read as code 0.
        info.loginType = LoginType.fromCode(json.optInt("login_type"));
        info.bindings = json.optString("bindings", null);
        // Never null after fromJson: empty when nothing was saved. The Builder may still set null,
        // which toJson tolerates.
        info.boundLoginTypes = new ArrayList<>();
        JSONArray types = json.optJSONArray("bound_types");
        for (int i = 0; types != null && i < types.length(); i++) {
            info.boundLoginTypes.add(LoginType.fromCode(types.optInt(i)));
        }
        info.quickLoginEnabled = json.optBoolean("quick_login");
        info.sessionKey = json.optString("session_key", null);
        String action = json.optString("login_action", null);
        // valueOf throws IllegalArgumentException for a name the enum does not hold, and fromJson
        // does not catch it.
        info.loginAction = action == null ? null : com.netease.mpay.oversea.login.LoginType.valueOf(action);
        info.securityEmail = json.optString("security_email", null);
        info.ageStatus = json.optInt("age_status");
        info.minorStatus = json.optInt("minor_status");
        info.nickname = json.optString("nickname", null);
        // A record saved without the flags reads as enabled and active, matching the field
        // defaults.
        info.enabled = json.optBoolean("enabled", true);
        info.active = json.optBoolean("active", true);
        return info;
    }

    /**
     * Builds a fresh, signed-in record from a login answer. Fields not set on the builder come from
     * the record given to from(), if any.
     */
    public static class Builder {
        /**
         * build returns this instance, not a copy. A second build changes and returns the same
         * record.
         */
        private final AccountInfo2 info = new AccountInfo2();
        private AccountInfo2 previous;
        private String sessionKey;
        private com.netease.mpay.oversea.login.LoginType loginAction;
        private String securityEmail;
        /**
         * Integer, so an unset value can be told from an explicit 0.
         */
        private Integer ageStatus;
        private Integer minorStatus;

        public Builder(String userId, String token, String loginToken, String account, LoginType loginType,
                       String bindings, ArrayList<LoginType> boundLoginTypes, boolean quickLoginEnabled) {
            info.userId = userId;
            info.token = token;
            info.loginToken = loginToken;
            info.account = account;
            info.loginType = loginType;
            info.bindings = bindings;
            info.boundLoginTypes = boundLoginTypes;
            info.quickLoginEnabled = quickLoginEnabled;
        }

        public Builder from(AccountInfo2 previous) {
            this.previous = previous;
            return this;
        }

        public Builder sessionKey(String sessionKey) {
            this.sessionKey = sessionKey;
            return this;
        }

        public Builder loginAction(com.netease.mpay.oversea.login.LoginType loginAction) {
            this.loginAction = loginAction;
            return this;
        }

        public Builder securityEmail(String securityEmail) {
            this.securityEmail = securityEmail;
            return this;
        }

        public Builder ageStatus(int ageStatus) {
            this.ageStatus = ageStatus;
            return this;
        }

        public Builder minorStatus(int minorStatus) {
            this.minorStatus = minorStatus;
            return this;
        }

        /** Only a previous record of the same user lends its fields. */
        public AccountInfo2 build() {
            // A previous record of another user lends nothing. Previous u1 with session key s1,
            // building u2 with no session key, gives null.
            AccountInfo2 old = previous != null && TextUtils.equals(previous.userId, info.userId) ? previous : null;
            // A value set on the builder wins. A null passed to a setter counts as unset and falls
            // back to the previous record.
            info.sessionKey = sessionKey != null ? sessionKey : old != null ? old.sessionKey : null;
            info.loginAction = loginAction != null ? loginAction : old != null ? old.loginAction : null;
            info.securityEmail = securityEmail != null ? securityEmail : old != null ? old.securityEmail : null;
            info.ageStatus = ageStatus != null ? ageStatus : old != null ? old.ageStatus : 0;
            info.minorStatus = minorStatus != null ? minorStatus : old != null ? old.minorStatus : 0;
            // There is no setter for nickname, so it only comes from a same-user previous record.
            // enabled and active keep their default true, so a new login re-enables a logged-out
            // record.
            info.nickname = old != null ? old.nickname : null;
            return info;
        }
    }
}
