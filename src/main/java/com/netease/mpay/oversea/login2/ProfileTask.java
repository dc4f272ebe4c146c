package com.netease.mpay.oversea.login2;

import android.app.Activity;

import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.api.BaseTask;
import com.netease.mpay.oversea.net.RequestRunner;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.http.api.ApiResponse;
import com.netease.mpay.oversea.login.hydra.HydraEmailCodeRequest;

/**
 * Sends a Hydra email-code request for this device, with the e-mail and the code its callers pass.
 */
public class ProfileTask extends BaseTask<ApiResponse> {

    private boolean needVerify = false;
    private String userName;
    private String secret;

    private String verifyCode;
    private String email;

    public ProfileTask(Activity act, String email, String verifyCode, TaskCallback<ApiResponse> callback) {
        // The task runs under the SDK's own game id, while the request carries the e-mail and code
        // passed in.
        super(act, SdkContext.getInstance().getGameId(),
                "", callback);
        this.email = email;
        this.verifyCode = verifyCode;
    }

    @Override
    protected ApiResponse requestData(TaskContext taskContext) throws ApiException2 {
        String deviceId = taskContext.fetchDevice().deviceId;

        return new RequestRunner<ApiResponse>(activity, sessionKey).execute(new HydraEmailCodeRequest(deviceId, email, verifyCode)
                .setCredentials(needVerify, userName, secret));
    }

    /**
     * The name and secret are stored only when verification is requested. Turning it off keeps any
     * values set earlier, and they are still passed to the request.
     */
    public ProfileTask setVerify(boolean need, String name, String secret) {
        needVerify = need;
        if (need) {
            userName = name;
            this.secret = secret;
        }

        return this;
    }
}
