/*
 * requestData reads the device id, then sends it with the user id, the token and the flag ("1" or
 * "0") through RequestRunner, and keeps only the server's message from the reply. Only after
 * execute returns does it set the stored account's quickLoginEnabled to the value it sent, so a
 * request that throws ApiException2 leaves the flag unchanged.
 */
package com.netease.mpay.oversea.bind.task;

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
 * Turns quick login of the signed-in account on or off (POST /api/users/quick_login) and keeps the
 * stored account's flag in step; the server's message is shown to the player.
 */
public class QuickLoginSwitchTask extends BaseTask<ApiResponse> {
    private final String userId;
    private final String token;
    private final boolean enable;

    /**
     * userId goes both to the base task and to this field, which the request and the storage
     * update use.
     */
    public QuickLoginSwitchTask(Activity activity, String gameId, String userId, String token, boolean enable, TaskCallback<ApiResponse> callback) {
        super(activity, gameId, userId, callback);
        this.userId = userId;
        this.token = token;
        this.enable = enable;
    }

    @Override
    protected ApiResponse requestData(TaskContext taskContext) throws ApiException2 {
        // Read before the request and held final so that the anonymous request can use it.
        final String deviceId = taskContext.fetchDevice().deviceId;
        ApiResponse response = new RequestRunner<ApiResponse>(activity, sessionKey).execute(new ApiRequest<ApiResponse>(1, "/api/users/quick_login") {
            @Override
            protected ArrayList<RequestParam> buildParams(Context context) {
                ArrayList<RequestParam> params = new ArrayList<>();
                params.add(new StringParam("device_id", deviceId));
                params.add(new StringParam("user_id", userId));
                params.add(new StringParam("token", token));
                params.add(new StringParam("enable", enable ? "1" : "0"));
                return params;
            }

            @Override
            protected ApiResponse parseResponse(Context context, JSONObject response) {
                ApiResponse result = new ApiResponse();
                result.message = getString(response, "message");
                return result;
            }
        });
        // The lambda sets the flag to the same value just sent, keeping the local state in step
        // with the server's.
        taskContext.storage.updateUser(userId, account -> account.quickLoginEnabled = enable);
        return response;
    }
}
