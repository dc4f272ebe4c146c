package com.netease.mpay.oversea.init.config;

import android.content.Context;
import android.os.Build;

import com.netease.mpay.oversea.http.api.ApiRequest;
import com.netease.mpay.oversea.http.api.ApiResponse;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this device with the account server (POST /api/games/device) and reads the device id
 * it gives out.
 */
public class DeviceIdRequest extends ApiRequest<ApiResponse> {

    public DeviceIdRequest() {
        super(1, "/api/games/device");
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("device_model", Build.MODEL));
        params.add(new StringParam("os_version", Build.VERSION.RELEASE));
        return params;
    }

    @Override
    protected ApiResponse parseResponse(Context context, JSONObject response) throws JSONException {
        ApiResponse result = new ApiResponse();
        result.deviceId = response.getString("device_id");
        return result;
    }
}
