/*
 * Unbinds one login type as a background task: requestData sends the device, user, token and the
 * type's code, parses the types the server says remain bound, and only then writes that list into
 * the stored account for this user. The local update depends on the request succeeding, since
 * RequestRunner.execute throws for a non-200 status or a failed exchange and the storage line is
 * then never reached.
 */
package com.netease.mpay.oversea.network.request;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.api.BaseTask;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.http.api.ApiRequest;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.net.RequestRunner;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.network.response.UnbindResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unbinds a login type from the signed-in account (POST /api/users/unbind) and keeps the stored
 * account's bound types in step with the server's answer.
 */
public class UnbindRequest extends BaseTask<UnbindResponse> {
    private final String userId;
    private final String token;
    private final LoginType loginType;

    public UnbindRequest(Activity activity, String gameId, String userId, String token, LoginType loginType, TaskCallback<UnbindResponse> callback) {
        super(activity, gameId, userId, callback);
        this.userId = userId;
        this.token = token;
        this.loginType = loginType;
    }

    @Override
    protected UnbindResponse requestData(TaskContext taskContext) throws ApiException2 {
        // The device id is fetched before the request and captured for the anonymous request
        // class.
        final String deviceId = taskContext.fetchDevice().deviceId;
        UnbindResponse response = new RequestRunner<UnbindResponse>(activity, sessionKey).execute(new ApiRequest<UnbindResponse>(1, "/api/users/unbind") {
            @Override
            protected ArrayList<RequestParam> buildParams(Context context) {
                ArrayList<RequestParam> params = new ArrayList<>();
                params.add(new StringParam("device_id", deviceId));
                params.add(new StringParam("user_id", userId));
                params.add(new StringParam("token", token));
                // The login type goes as its numeric code in decimal text; a null loginType fails
                // here with NullPointerException.
                params.add(new StringParam("account_type", String.valueOf(loginType.getCode())));
                return params;
            }

            @Override
            protected UnbindResponse parseResponse(Context context, JSONObject json) throws JSONException {
                UnbindResponse result = new UnbindResponse();
                // Each code is mapped back through LoginType.fromCode in the server's order; an
                // answer of {"bound_account_types": []} yields an empty list.
                JSONArray types = json.getJSONArray("bound_account_types");
                for (int i = 0; i < types.length(); i++) {
                    result.boundAccountTypes.add(LoginType.fromCode(types.getInt(i)));
                }
                return result;
            }
        });
        // Runs only after a successful answer; the stored account's bound types are set to the
        // server's list, so a failed unbind leaves storage unchanged.
        taskContext.storage.updateUser(userId, account -> account.boundLoginTypes = response.boundAccountTypes);
        return response;
    }
}
