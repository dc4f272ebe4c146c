/*
 * Keeps the signed-in account's state: account id, access token, public id, email status and the
 * linked credentials, one AuthInfo per type name. authMap holds the entries by type and authOrder
 * fixes their order for toJson; every method here changes the two together. A session is built
 * from an AuthResult through bindAuth and enriched with addAuths, updateEmail and the setters.
 * toJson stores it and parse restores it. LoginType values map to the type names facebook, google,
 * uuid and user.
 */
package com.netease.mpay.oversea.login2;

import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.account.api.AuthResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountSession {
    public String publicId;
    public String accessToken;
    /**
     * Both parse and bindAuth set userId to the same value as accountId.
     */
    public String accountId, userId;
    /**
     * Set together with currentType; after parse it stays null when no stored entry has
     * currentType.
     */
    public AuthInfo currentAuth;
    public String currentType;
    public HashMap<String, AuthInfo> authMap = new HashMap<String, AuthInfo>();
    /**
     * Type names in insertion order; toJson writes entries in this order.
     */
    public ArrayList<String> authOrder = new ArrayList<String>();
    public String email;
    public boolean emailVerified;

    public AccountSession() {
    }

    public static AccountSession parse(String source) {
        AccountSession info;
        try {
            info = new AccountSession();
            JSONObject jsonInfo = new JSONObject(source);
            // getString throws when accountId is missing, which makes parse return null; an empty
            // value also returns null.
            info.accountId = jsonInfo.getString("accountId");
            if (TextUtils.isEmpty(info.accountId)) {
                return null;
            }
            info.userId = info.accountId;
            // currentAccessToken, currentType and auth are required as well, and a missing one
            // makes parse return null. publicId, email and email_verified fall back to defaults.
            info.accessToken = jsonInfo.getString("currentAccessToken");
            info.currentType = jsonInfo.getString("currentType");
            info.publicId = jsonInfo.optString("publicId", "");
            info.email = jsonInfo.optString("email", "");
            info.emailVerified = jsonInfo.optBoolean("email_verified", false);
            JSONArray authList = jsonInfo.getJSONArray("auth");
            for (int i = 0; i < authList.length(); i++) {
                JSONObject obj = authList.getJSONObject(i);
                // A malformed entry is skipped, the rest are still read.
                try {
                    AuthInfo auth = AuthInfo.fromJson(obj);
                    // If several entries share a type, the last one wins in currentAuth and
                    // authMap, while authOrder lists the name again.
                    if (info.currentType.equals(auth.type)) {
                        info.currentAuth = auth;
                    }
                    info.authMap.put(auth.type, auth);
                    info.authOrder.add(auth.type);
                } catch (Exception e) {
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return info;
    }

    /**
     * Checks the LoginType's type name against currentType; any other LoginType gives false.
     */
    private boolean matchesCurrentType(LoginType type) {
        switch (type) {
            case FACEBOOK:
                return "facebook".equals(currentType);
            case GOOGLE:
                return "google".equals(currentType);
            case GUEST:
                return "uuid".equals(currentType);
            case HYDRA_EMAIL:
                return "user".equals(currentType);
        }
        return false;
    }

    /**
     * Returns null for an unlinked type and for any LoginType outside the four handled.
     */
    public AuthInfo getAuth(LoginType loginType) {
        AuthInfo info = null;
        switch (loginType) {
            case FACEBOOK:
                info = authMap.get("facebook");
                break;
            case GOOGLE:
                info = authMap.get("google");
                break;
            case GUEST:
                info = authMap.get("uuid");
                break;
            case HYDRA_EMAIL:
                info = authMap.get("user");
                break;
        }
        return info;
    }

    public AccountSession(AuthResult authResult, String accessToken) {
        this();
        bindAuth(authResult, accessToken);
    }

    public AccountSession setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public AccountSession setPublicId(String publicId) {
        this.publicId = publicId;
        return this;
    }

    /**
     * Example: with currentType google, unbindAuth(FACEBOOK, GOOGLE) makes the facebook entry
     * current and removes the google entry's type from authMap and authOrder. If the removed type
     * is not current, only the removal happens. A missing preceding entry leaves currentAuth null.
     */
    public void unbindAuth(LoginType precedingType, LoginType currentType) {
        AuthInfo preceding = getAuth(precedingType);
        AuthInfo current = getAuth(currentType);
        if (matchesCurrentType(currentType)) {
            this.currentAuth = preceding;
            this.currentType = typeName(precedingType);
        }
        if (current != null) {
            authMap.remove(current.type);
            // ArrayList.remove(Object) drops only the first occurrence of the name.
            authOrder.remove(current.type);
        }
    }

    private String typeName(LoginType type) {
        switch (type) {
            case FACEBOOK:
                return "facebook";
            case GOOGLE:
                return "google";
            case GUEST:
                return "uuid";
            case HYDRA_EMAIL:
                return "user";
        }
        return null;
    }

    /**
     * Replaces the current auth, account id and token with those from the result. An existing
     * entry of the same type is overwritten in authMap, but its name is appended to authOrder
     * again.
     */
    public AccountSession bindAuth(AuthResult authResult, String accessToken) {
        AuthInfo auth = new AuthInfo(authResult.id, authResult.token,
                authResult.type, authResult.authId);
        this.currentAuth = auth;
        this.accountId = authResult.accountId;
        this.currentType = this.currentAuth.type;
        this.userId = this.accountId;
        this.accessToken = accessToken;
        authMap.put(this.currentType, auth);
        authOrder.add(auth.type);
        return this;
    }

    public AccountSession updateEmail(String email, boolean verified) {
        this.email = email;
        this.emailVerified = verified;
        return this;
    }

    /**
     * Skips any type already in authOrder, so entries from a detail reply never replace ones set
     * by bindAuth or parse. A null list leaves the session unchanged.
     */
    public AccountSession addAuths(ArrayList<AuthInfo> authList) {
        if (authList != null) {
            for (AuthInfo auth : authList) {
                if (!authOrder.contains(auth.type)) {
                    authMap.put(auth.type, auth);
                    authOrder.add(auth.type);
                }
            }
        }
        return this;
    }

    /**
     * Writes the keys that parse reads, with auth entries in authOrder order; a JSONException
     * yields null.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("accountId", accountId);
            json.put("currentAccessToken", accessToken);
            json.put("currentType", currentType);
            json.put("publicId", publicId);

            json.put("email", email);
            json.put("email_verified", emailVerified);

            JSONArray authList = new JSONArray();
            for (String type : authOrder) {
                AuthInfo auth = authMap.get(type);
                // A name in authOrder with no map entry is skipped rather than written as null.
                if (auth == null) {
                    continue;
                }
                authList.put(auth.toJson());
            }
            json.put("auth", authList);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return json.toString();
    }
}
