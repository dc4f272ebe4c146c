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
 * Sends a Hydra email-code request for this device. Its callers pass the e-mail and the code as
 * gameId and appKey.
 */
public class ProfileTask extends BaseTask<ApiResponse> {

    private boolean needVerify = false;
    private String userName;
    private String secret;

    private String appKey;
    private String gameId;

    public ProfileTask(Activity act, String gameId, String appKey, TaskCallback<ApiResponse> callback) {
        // The task runs under the SDK's own game id, while the request carries the e-mail and code
        // passed in.
        super(act, SdkContext.getInstance().getGameId(),
                "", callback);
        this.gameId = gameId;
        this.appKey = appKey;
    }

    @Override
    protected ApiResponse requestData(TaskContext taskContext) throws ApiException2 {
        String deviceId = taskContext.fetchDevice().deviceId;

        RequestRunner<ApiResponse> requestRunner = new RequestRunner<>(activity, sessionKey);
        ApiResponse result = requestRunner.execute(new HydraEmailCodeRequest(deviceId, gameId, appKey)
                .setCredentials(needVerify, userName, secret));

        return result;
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
