/*
 * Builds and parses the login request. The constructor copies binding, scene, origin and device
 * values out of a LoginRequest, buildParams turns them into form parameters, and parseResponse
 * maps the reply's user object into a LoginResult tagged with the channel that was used.
 * parseLoginJson reuses the same parser for login JSON held as text, with no request involved, so
 * its results keep selectedAccountType at UNKNOWN.
 */
package com.netease.mpay.oversea.account.quest;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.http.api.ApiRequest;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginQuest extends ApiRequest<LoginResult> {
    /**
     * Besides the fields copied in the constructor, loginData supplies the account parameters and
     * the channel that parseResponse writes into the result.
     */
    protected LoginRequest loginData;
    private String deviceId;
    private String bindUserId;
    private String bindUserToken;
    private com.netease.mpay.oversea.login.LoginType scene;
    private String originUserId;

    public LoginQuest(String devId,LoginRequest loginData) {
        // With no explicit path, the request path is taken from the channel of loginData, or is
        // empty when loginData is null.
        this(devId, loginData, loginData != null ? loginData.channel.apiPath : "");
    }

    @Override
    protected LoginResult parseResponse(Context context, JSONObject response) throws JSONException {
        LoginResult ret = parseLoginResult(response);
        // Records which channel this request logged in with, which the shared parser cannot know.
        ret.setSelectedAccountType(loginData.channel);
        return ret;
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<>();

        params.add(new StringParam("device_id", deviceId));
        Logger.log("LoginQuest--> devid:"+deviceId);
        // The account-specific parameters prepared by the LoginRequest go right after device_id.
        if (null != loginData) {
            params.addAll(loginData.accounts);
        }

        // The bind pair is sent only when both halves are present; one without the other adds
        // neither.
        if (!TextUtils.isEmpty(bindUserId) && !TextUtils.isEmpty(bindUserToken)) {
            params.add(new StringParam("bind_user_id", bindUserId));
            params.add(new StringParam("bind_user_token", bindUserToken));
        }
        if(scene!=null && !TextUtils.isEmpty(scene.action)){
            params.add(new StringParam("scene", scene.action));
        }
        if(!TextUtils.isEmpty(originUserId)){
            params.add(new StringParam("origin_user_id", originUserId));
        }
        // Both extra fields must be non-empty; extraName is sent as iso_code and extraValue as
        // birthday.
        if(loginData!=null && (!TextUtils.isEmpty(loginData.extraValue) && !TextUtils.isEmpty(loginData.extraName))) {
            params.add(new StringParam("iso_code", loginData.extraName));
            params.add(new StringParam("birthday", loginData.extraValue));
        }
        return params;
    }

    public LoginQuest(String devId,LoginRequest loginData, String username) {
        // A null or empty path becomes the empty string before reaching ApiRequest.
        super(1, TextUtils.isEmpty(username) ? "" : username);
        this.loginData= loginData;
        // The copied fields and deviceId are assigned only for a non-null loginData. Otherwise
        // they stay null, and buildParams adds device_id with a null value and nothing else.
        if(loginData!=null){
            bindUserId=loginData.clientId;
            bindUserToken=loginData.clientSecret;
            scene=loginData.type;
            this.deviceId=devId;
            this.originUserId= loginData.extra;
            Logger.log("LoginQuest--> LoginData not null ");
        }
        Logger.log("LoginQuest--> devid:"+this.deviceId);
    }

    private static LoginResult parseLoginResult(JSONObject response) throws JSONException {
        JSONObject user = ApiRequest.getJSONObject(response, "user");
        // bound_account_types is optional; when it is missing, the result gets an empty type list
        // rather than null.
        JSONArray account_types_array = ApiRequest.optJSONArray(user, "bound_account_types");
        ArrayList<LoginType> types = new ArrayList<LoginType>();
        LoginType.UNKNOWN.getCode();
        if (account_types_array != null) {
            for (int i = 0; i < account_types_array.length(); ++i) {
                LoginType type = LoginType.fromValue(account_types_array.getInt(i));
                if (LoginType.UNKNOWN.equals(type)) {
                    // only one UNKNOWN entry is kept, at the position of the last one
                    types.remove(LoginType.UNKNOWN);
                    types.add(type);
                } else {
                    types.add(type);
                }
            }
        }
        String binded_account_ids = null;
        // The id object is kept only as its JSON text, and stays null when the field is absent.
        JSONObject bindings_json = ApiRequest.optJSONObject(user, "bound_account_ids");
        if (bindings_json != null) {
            binded_account_ids = bindings_json.toString();
        }
        String confirmMessage = response.optString("confirm_message");
        // The two guide flags are merged by taking the larger, so notify_guest_bind 0 with
        // unknown_bind_guide 1 yields 1.
        int notifyGuestBind = user.optInt("notify_guest_bind", 0);
        int promptGuestBind = user.optInt("unknown_bind_guide", 0);
        int minorStatus = user.optInt("minor_status", 0);
        int ageStatus = user.optInt("age_status", 2);
        // isNull is true both for a missing key and for an explicit JSON null, and either case
        // gives an empty string.
        String securityEmail = user.isNull("security_email") ? "" : user.optString("security_email", "");
        return new LoginResult(
                ApiRequest.getString(user, "id"),
                ApiRequest.getString(user, "account"),
                ApiRequest.getString(user, "login_token"),
                ApiRequest.getString(user, "token"),
                securityEmail,
                confirmMessage,
                binded_account_ids,
                Math.max(notifyGuestBind, promptGuestBind),
                types,
                ApiRequest.getBoolean(user, "quick_login_enable"),
                minorStatus,
                ageStatus);
    }

    public static LoginResult parseLoginJson(String json){
        // Returns null for empty input and for text that fails to parse, so callers must check the
        // result.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONTokener tk = new JSONTokener(json);
            JSONObject response = (JSONObject)tk.nextValue();
            return parseLoginResult(response);
        } catch (JSONException e) {
            Logger.log(e);
            return null;
        }
    }
}
