/*
 * Runs one security-mail code check for a signed-in user. A caller picks the step with one of the
 * check methods, which store the type, code and optional address and return this for chaining.
 * requestData then posts them with the device id, user id and token. The server's security_email
 * answer becomes a SendCodeResponse, which is written into the stored account of userId before it
 * is returned.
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
import com.netease.mpay.oversea.securemail.response.SendCodeResponse;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Checks the mailed security code of a step (POST /api/users/security_email/check_code): bind and
 * verify set the account's security mail to the given address, unbind removes it, modify only
 * proves the current mail. The stored account takes the security mail the server answers.
 */
public class SendEmailCodeRequest extends BaseTask<SendCodeResponse> {
    private final String userId;
    private final String token;
    private String type;
    private String email;
    /**
     * Set by check() and read only when buildParams runs, so the last check call before the task
     * runs decides what is sent; email stays null for unbind and modify.
     */
    private String code;

    public SendEmailCodeRequest(Activity activity, String gameId, String userId, String token, TaskCallback<SendCodeResponse> callback) {
        super(activity, gameId, userId, callback);
        this.userId = userId;
        this.token = token;
    }

    public SendEmailCodeRequest checkBindCode(String email, String code) {
        return check("bind", email, code);
    }

    public SendEmailCodeRequest checkVerifyCode(String email, String code) {
        return check("verify", email, code);
    }

    public SendEmailCodeRequest checkUnbindCode(String code) {
        return check("unbind", null, code);
    }

    public SendEmailCodeRequest checkModifyCode(String code) {
        return check("modify", null, code);
    }

    /**
     * Each call replaces all three values, so a later call without an address also clears an
     * address left by an earlier call.
     */
    private SendEmailCodeRequest check(String type, String email, String code) {
        this.type = type;
        this.email = email;
        this.code = code;
        return this;
    }

    @Override
    protected SendCodeResponse requestData(TaskContext taskContext) throws ApiException2 {
        final String deviceId = taskContext.fetchDevice().deviceId;
        SendCodeResponse response = new RequestRunner<SendCodeResponse>(activity, sessionKey).execute(new ApiRequest<SendCodeResponse>(1, "/api/users/security_email/check_code") {
            @Override
            protected ArrayList<RequestParam> buildParams(Context context) {
                ArrayList<RequestParam> params = new ArrayList<>();
                params.add(new StringParam("device_id", deviceId));
                params.add(new StringParam("user_id", userId));
                params.add(new StringParam("token", token));
                params.add(new StringParam("type", type));
                params.add(new StringParam("code", code));
                // Unbind and modify pass no address, so their requests carry no email parameter at
                // all rather than an empty one.
                if (email != null) {
                    params.add(new StringParam("email", email));
                }
                return params;
            }

            @Override
            protected SendCodeResponse parseResponse(Context context, JSONObject response) {
                // When the answer lacks security_email the value is the empty string, not null,
                // and that empty string is what gets stored on the account.
                return new SendCodeResponse(getString(response, "security_email", ""));
            }
        });
        // Runs only after execute has returned; if execute throws ApiException2, the stored
        // account keeps its old security mail.
        taskContext.storage.updateUser(userId, account -> account.securityEmail = response.securityEmail);
        return response;
    }
}
