package com.netease.mpay.oversea.login2;

import android.app.Activity;

import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.core.ApiException2;
import com.netease.mpay.oversea.core.BaseTask;
import com.netease.mpay.oversea.core.RequestRunner;
import com.netease.mpay.oversea.core.TaskCallback;
import com.netease.mpay.oversea.core.model.ApiResponse;
import com.netease.mpay.oversea.login.hydra.HydraEmailCodeRequest;

/**
 * Sends a Hydra email-code request for the given game id and app key. The base URL comes from the
 * task environment config.
 */
public class ProfileTask extends BaseTask<ApiResponse> {

    private boolean needVerify = false;
    private String userName;
    private String secret;

    private String appKey;
    private String gameId;

    public ProfileTask(Activity act, String gameId, String appKey, TaskCallback<ApiResponse> callback) {
        // The task runs under the SDK's own game id, while the request carries the gameId passed
        // in.
        super(act, SdkContext.getInstance().getGameId(),
                "", callback);
        this.gameId = gameId;
        this.appKey = appKey;
    }

    @Override
    protected ApiResponse runTask(TaskEnv env) throws ApiException2 {
        String baseUrl = env.getConfig().baseUrl;

        RequestRunner requestRunner = new RequestRunner(activity, sdkGameId);
        ApiResponse result = (ApiResponse) requestRunner.run(new HydraEmailCodeRequest(baseUrl, gameId, appKey)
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
