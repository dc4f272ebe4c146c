/*
 * Request to the hydra e-mail verify_code endpoint that sends a device id, an e-mail and a code,
 * plus an optional user id and token. Build it with the constructor, then call setCredentials if
 * needed before the request is sent. buildParams reads the fields only when it runs. parseResponse
 * returns the account field wrapped in an ApiResponse.
 */
package com.netease.mpay.oversea.login.hydra;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.http.api.ApiRequest;
import com.netease.mpay.oversea.http.api.ApiResponse;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

public class HydraEmailCodeRequest extends ApiRequest<ApiResponse> {

    private String deviceId;
    private String email;
    private String verifyCode;

    private String userId;
    private String token;
    /**
     * Defaults to false, so by default only the three base fields are sent.
     */
    boolean withCredentials = false;

    public HydraEmailCodeRequest(String deviceId, String email, String verifyCode) {
        super(1, "/api/users/login/v2/hydra/email/verify_code");
        this.verifyCode = verifyCode;
        this.email = email;
        this.deviceId = deviceId;
        withCredentials = false;
    }

    /**
     * When has is false the earlier userId and token are kept, but buildParams ignores them
     * because the flag is off. Returns this so the call can be chained after the constructor.
     */
    public HydraEmailCodeRequest setCredentials(boolean has, String userId, String token) {
        this.withCredentials = has;
        if (withCredentials) {
            this.userId = userId;
            this.token = token;
        }
        return this;
    }

    /** The server answers the account the code was for. */
    @Override
    protected ApiResponse parseResponse(Context context, JSONObject response) {
        return new ApiResponse(getString(response, "account"));
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("email", email));
        params.add(new StringParam("verify_code", verifyCode));
        // The credentials are sent only when the flag is on and both values are non-empty. For
        // example, a flag of true with an empty token sends just device_id, email and verify_code.
        if(withCredentials && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token)) {
            params.add(new StringParam("user_id", userId));
            params.add(new StringParam("token", token));
        }
        return params;
    }
}
