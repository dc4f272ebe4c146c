/*
 * Sends a security-code mail as a background task: the constructor fixes the user and token, one
 * sendFor call picks the step and the address, and requestData posts them with the device id. The
 * answer body is ignored; a non-200 status makes RequestRunner throw instead.
 */
package com.netease.mpay.oversea.securemail.request;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.api.BaseTask;
import com.netease.mpay.oversea.http.api.ApiRequest;
import com.netease.mpay.oversea.http.api.ApiResponse;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.net.RequestRunner;
import com.netease.mpay.oversea.net.TaskCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Has the account server mail a security code for one step of the security-mail flows (POST
 * /api/users/security_email/send_code): bind a first mail, modify (to the current mail), verify
 * (the new mail of a change), unbind (the current mail) or recover (the mail of an account to
 * restore, which needs no signed-in user).
 */
public class MailBindRequest extends BaseTask<ApiResponse> {
    private final String userId;
    private final String token;
    /**
     * type and email are set by the sendFor methods, not the constructor; if none is called before
     * the task runs, both are still null when buildParams reads them.
     */
    private String type;
    private String email;

    public MailBindRequest(Activity activity, String gameId, String userId, String token, TaskCallback<ApiResponse> callback) {
        super(activity, gameId, userId, callback);
        this.userId = userId;
        this.token = token;
    }

    public MailBindRequest sendForBind(String email) {
        return send("bind", email);
    }

    public MailBindRequest sendForModify(String email) {
        return send("modify", email);
    }

    public MailBindRequest sendForVerify(String email) {
        return send("verify", email);
    }

    public MailBindRequest sendForUnbind(String email) {
        return send("unbind", email);
    }

    /**
     * For the recover step the user id and token are still sent as given, which may be null when
     * no one is signed in.
     */
    public MailBindRequest sendForRecover(String email) {
        return send("recover", email);
    }

    /**
     * Each call overwrites the previous type and email, so only the last one counts; returning
     * this lets the caller chain it after construction.
     */
    private MailBindRequest send(String type, String email) {
        this.type = type;
        this.email = email;
        return this;
    }

    @Override
    protected ApiResponse requestData(TaskContext taskContext) throws ApiException2 {
        final String deviceId = taskContext.fetchDevice().deviceId;
        return new RequestRunner<ApiResponse>(activity, sessionKey).execute(new ApiRequest<ApiResponse>(1, "/api/users/security_email/send_code") {
            @Override
            protected ArrayList<RequestParam> buildParams(Context context) {
                ArrayList<RequestParam> params = new ArrayList<>();
                params.add(new StringParam("device_id", deviceId));
                params.add(new StringParam("user_id", userId));
                params.add(new StringParam("token", token));
                // type is one of bind, modify, verify, unbind or recover, the values the sendFor
                // methods set.
                params.add(new StringParam("type", type));
                params.add(new StringParam("email", email));
                return params;
            }

            @Override
            protected ApiResponse parseResponse(Context context, JSONObject response) {
                // A 200 answer means success; its body is not read, so the result carries no data.
                return new ApiResponse();
            }
        });
    }
}
