package com.netease.mpay.oversea.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.http.api.ApiRequest;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.usercenter.model.UserCenterConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the account server what the user center shows to this user: GET /api/games/user_center
 * (device_id, and user_id and token of the signed-in user) answers user_center.tabs, each tab a
 * page with its entries under "entrance" (see PageInfo.parse).
 */
public class UserCenterRequest extends ApiRequest<UserCenterConfig> {
    private final String deviceId;
    private final String userId;
    private final String token;

    public UserCenterRequest(String deviceId, String userId, String token) {
        super(0, "/api/games/user_center");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("device_id", deviceId));
        // user_id and token go together or not at all. With no user id only the device is named,
        // even when a token is set.
        if (!TextUtils.isEmpty(userId)) {
            params.add(new StringParam("user_id", userId));
            params.add(new StringParam("token", token));
        }
        return params;
    }

    @Override
    protected UserCenterConfig parseResponse(Context context, JSONObject response) throws JSONException {
        // getJSONObject throws when user_center is absent. When tabs comes back null,
        // UserCenterConfig.parse gives an empty config.
        return UserCenterConfig.parse(optJSONArray(getJSONObject(response, "user_center"), "tabs"));
    }
}
