/*
 * Turns an account JSON reply into email, ids, verification state and a list of linked auth
 * entries. Success depends only on an identity object being present. Only email is read from
 * inside it; public_id, id, email_verification and auth are read from the top-level object. Each
 * linked type adds at most one AuthInfo, built by addAuthEntry with empty first two fields.
 */
package com.netease.mpay.oversea.account.api;

import android.text.TextUtils;

import com.netease.mpay.oversea.login2.AuthInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountDetailResult extends ApiResult {
    public String publicId;
    public String email;
    public String id;
    /**
     * Stays false unless email_verification.state is present and equals verified, ignoring case.
     */
    public boolean emailVerified = false;

    /**
     * Filled in the fixed order UUID, user, facebook, google; types absent from the reply are
     * simply missing.
     */
    public ArrayList<AuthInfo> authEntries = new ArrayList<AuthInfo>();

    // Only the first entry of each auth type is taken.
    private static void addAuthEntry(AccountDetailResult result, JSONObject authRoot, String type) {
        try {
            JSONArray authList = authRoot.optJSONArray(type);

            // A missing or empty array adds nothing for this type.
            if (authList == null || authList.length() < 1) {
                return;
            }

            // If the first element is not an object, optJSONObject returns null and the exception
            // that follows is swallowed below, so the type is skipped.
            String authId = authList.optJSONObject(0).optString("id");

            AuthInfo info = new AuthInfo("", "", type, authId);

            result.authEntries.add(info);
        } catch (Exception e) {
        }
    }

    public static AccountDetailResult parseAccountDetail(String source) {
        AccountDetailResult result = new AccountDetailResult();
        try {
            JSONObject json = new JSONObject(source);
            JSONObject identity = json.optJSONObject("identity");
            if (identity != null) {
                result.email = identity.optString("email");
                result.publicId = json.optString("public_id");
                result.id = json.optString("id");
                result.success = true;

                JSONObject emailVerification = json.optJSONObject("email_verification");
                if (emailVerification != null) {
                    String state = emailVerification.optString("state");
                    if (!TextUtils.isEmpty(state)) {
                        result.emailVerified = state.equalsIgnoreCase("verified");
                    }
                }

                JSONObject auth = json.optJSONObject("auth");
                if (auth != null) {
                    AccountDetailResult.addAuthEntry(result, auth, "UUID");
                    AccountDetailResult.addAuthEntry(result, auth, "user");
                    AccountDetailResult.addAuthEntry(result, auth, "facebook");
                    AccountDetailResult.addAuthEntry(result, auth, "google");
                }
            } else {
                result.success = false;
                // Without an identity object, a missing hydra_error leaves errorCode at 200 even
                // though success is false.
                result.errorCode = json.optInt("hydra_error", 200);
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
