/*
 * Sends an e-mail address and the code mailed to it, together with this device's id, to restore an
 * account. The answer becomes a VerifyCodeResponse holding the message, user id and token. Nothing
 * is written to storage here; the caller receives the credentials and decides what to do with
 * them.
 */
package com.netease.mpay.oversea.securemail.request;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.api.BaseTask;
import com.netease.mpay.oversea.http.api.ApiRequest;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.net.RequestRunner;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.securemail.response.VerifyCodeResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restores an account by its security mail (POST /api/users/security_email/restore): with the
 * code mailed for "recover", the server answers the account's user id and token to sign in with,
 * and a message to confirm.
 */
public class VerifyEmailCodeRequest extends BaseTask<VerifyCodeResponse> {
    private final String code;
    private final String email;

    public VerifyEmailCodeRequest(Activity activity, String gameId, String code, String email, TaskCallback<VerifyCodeResponse> callback) {
        // No user id is given to the base task, because the account is only known from the
        // server's answer.
        super(activity, gameId, null, callback);
        this.code = code;
        this.email = email;
    }

    @Override
    protected VerifyCodeResponse requestData(TaskContext taskContext) throws ApiException2 {
        final String deviceId = taskContext.fetchDevice().deviceId;
        return new RequestRunner<VerifyCodeResponse>(activity, sessionKey).execute(new ApiRequest<VerifyCodeResponse>(1, "/api/users/security_email/restore") {
            @Override
            protected ArrayList<RequestParam> buildParams(Context context) {
                ArrayList<RequestParam> params = new ArrayList<>();
                params.add(new StringParam("device_id", deviceId));
                params.add(new StringParam("email", email));
                params.add(new StringParam("code", code));
                return params;
            }

            @Override
            protected VerifyCodeResponse parseResponse(Context context, JSONObject response) throws JSONException {
                // user_id and token are read with JSONObject.getString, which throws JSONException
                // when either key is missing, so an answer without them yields no response; the
                // message goes through the shared getString helper instead.
                return new VerifyCodeResponse(getString(response, "message"), response.getString("user_id"), response.getString("token"));
            }
        });
    }
}
