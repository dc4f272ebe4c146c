/*
 * Background task that sends a ClientQuest with the device id and the given client id and secret.
 * BaseTask delivers the resulting ApiResponse to the listener. The shared loading dialog is shown
 * at construction, before the task runs.
 */
package com.netease.mpay.oversea.login.flow;

import android.app.Activity;

import com.netease.mpay.oversea.login.account.quest.ClientQuest;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.api.BaseTask;
import com.netease.mpay.oversea.net.RequestRunner;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.http.api.ApiResponse;
import com.netease.mpay.oversea.widget.LoadingDialog;

public class SimpleRequestTask extends BaseTask<ApiResponse> {
    /**
     * Kept as given and passed unchanged to ClientQuest.
     */
    String clientId, clientSecret;

    public SimpleRequestTask(Activity activity, String sessionId, String userId, String clientId, String clientSecret, TaskCallback listener) {
        super(activity, sessionId, userId, listener);
        LoadingDialog.getInstance().show(activity);
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    protected ApiResponse requestData(TaskContext context) throws ApiException2 {
        // The device id is read from the task context when the request runs, not at construction.
        return new RequestRunner<ApiResponse>(activity, sessionKey).execute(new ClientQuest(context.fetchDevice().deviceId, clientId, clientSecret));
    }
}
