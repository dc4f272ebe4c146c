/*
 * Fetches the bound accounts of a signed-in user, sending device id, user id and token, and turns
 * the reply into an AccountBindings. Each key under user.bound_accounts is a numeric login-type
 * code. Its object gives the nickname, the verification flag and the id list. The ids go both into
 * a flat list and into a JSON object keyed by the same codes.
 */
package com.netease.mpay.oversea.account.quest;

import android.content.Context;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.http.api.ApiRequest;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.account.model.AccountBindings;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoQuest extends ApiRequest<AccountBindings> {
    String deviceId;
    String userId;
    String token;

    public UserInfoQuest(String devId,String userId, String token) {
        super(0, "/api/games/user/info");
        this.deviceId=devId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    protected AccountBindings parseResponse(Context context, JSONObject response) throws JSONException {
        JSONObject user = response.optJSONObject("user");
        JSONObject bindings_json = null;
        if (user != null) {
            bindings_json = user.optJSONObject("bound_accounts");
        }
        // Built up across all keys and passed whole on every addBinding call, so the bindings JSON
        // ends up holding every type that had ids. For example, key 1 with [a] and key 2 with [b,
        // c] give accountIds a, b, c and both arrays in the JSON.
        JSONObject account_ids_json = new JSONObject();
        AccountBindings accountBindings = new AccountBindings();
        if (user !=null && !user.isNull("security_email")) {
            accountBindings.securityEmail = user.optString("security_email", "");
        } else {
            accountBindings.securityEmail = "";
        }
        if (bindings_json != null) {
            Iterator<String> keys = bindings_json.keys();
            while (keys.hasNext()) {
                String type = keys.next();
                JSONObject binding = bindings_json.optJSONObject(type);
                String nickname = null;
                if (binding != null) {
                    nickname = binding.optString("nickname");
                }
                // Any nonzero email_verified counts as verified; a missing binding object or a
                // missing field gives false.
                boolean isVerified = binding != null && 0!= binding.optInt("email_verified", 0);

                JSONArray ids = null;
                if (binding != null) {
                    ids = binding.optJSONArray("ids");
                }
                if (ids != null) {
                    account_ids_json.put(type, ids);
                    for (int i = 0; i < ids.length(); ++i) {
                        accountBindings.accountIds.add(ids.getString(i));
                    }
                }

                // A type whose value is not an object is still recorded, with a null nickname and
                // unverified. A key that is not a number makes Integer.valueOf throw
                // NumberFormatException.
                accountBindings.addBinding(LoginType.fromValue(Integer.valueOf(type)), account_ids_json.toString(), new AccountBindings.BindingInfo(nickname, isVerified));
            }
        }
        return accountBindings;
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        return params;
    }
}
