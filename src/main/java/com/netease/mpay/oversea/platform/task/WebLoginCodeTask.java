/*
 * Requests a browser login code as a background task: requestData fetches the device, posts its id
 * and the Nintendo account type to the channel's code endpoint, and wraps the answer's code and
 * url in a WebLoginInfo.
 */
package com.netease.mpay.oversea.platform.task;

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
import com.netease.mpay.oversea.platform.data.web.WebLoginInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the account server for a browser login: a one-time login code for the game and the page
 * the browser opens (POST /api/users/login/v2/nintendo/code -> {code, url}). The code is later
 * sent as login_code with the channel login.
 */
public class WebLoginCodeTask extends BaseTask<WebLoginInfo> {

    public WebLoginCodeTask(Activity activity, String gameId, TaskCallback<WebLoginInfo> callback) {
        // No user id is given, and buildParams sends none either, so the request carries only the
        // device.
        super(activity, gameId, null, callback);
    }

    @Override
    protected WebLoginInfo requestData(TaskContext taskContext) throws ApiException2 {
        final String deviceId = taskContext.fetchDevice().deviceId;
        // The path is the Nintendo login path with /code appended, so it follows any change to
        // LoginType.NINTENDO.apiPath.
        return new RequestRunner<WebLoginInfo>(activity, sessionKey).execute(new ApiRequest<WebLoginInfo>(1, LoginType.NINTENDO.apiPath + "/code") {
            @Override
            protected ArrayList<RequestParam> buildParams(Context context) {
                ArrayList<RequestParam> params = new ArrayList<>();
                params.add(new StringParam("device_id", deviceId));
                // The account type int is turned into decimal text by concatenation.
                params.add(new StringParam("account_type", "" + LoginType.NINTENDO.getAccountType()));
                return params;
            }

            @Override
            protected WebLoginInfo parseResponse(Context context, JSONObject response) throws JSONException {
                // Both code and url must be present or getString throws JSONException.
                return new WebLoginInfo(response.getString("code"), response.getString("url"));
            }
        });
    }
}
