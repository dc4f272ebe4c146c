package com.netease.mpay.oversea.init;

import android.app.Activity;

import com.netease.mpay.oversea.api.BaseTask;
import com.netease.mpay.oversea.http.api.ApiResponse;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.net.TaskCallback;

/**
 * The last step before a flow may run: makes sure this device has its device id from the account
 * server.
 */
public class ApiTask extends BaseTask<ApiResponse> {

    public ApiTask(Activity activity, String gameId, TaskCallback<ApiResponse> callback) {
        super(activity, gameId, null, callback);
    }

    @Override
    protected ApiResponse requestData(TaskContext taskContext) throws ApiException2 {
        ApiResponse response = new ApiResponse();
        response.deviceId = taskContext.fetchDevice().deviceId;
        return response;
    }
}
