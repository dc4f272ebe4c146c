/*
 * Asks the server to create a hydra uuid for a device. buildParams sends only device_id, and
 * parseResponse wraps the returned hydra_uuid in an ApiResponse.
 */
package com.netease.mpay.oversea.login.hydra;

import android.content.Context;

import com.netease.mpay.oversea.http.api.ApiRequest;
import com.netease.mpay.oversea.http.api.ApiResponse;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HydraUuidRequest extends ApiRequest<ApiResponse> {

    private String deviceId;

    public HydraUuidRequest(String deviceId) {
        super(0, "/api/users/login/v2/create_hydra_uuid");
        this.deviceId = deviceId;
    }

    @Override
    protected ApiResponse parseResponse(Context context, JSONObject json) throws JSONException {
        // JSONObject.getString throws JSONException when hydra_uuid is missing, and the method
        // passes that exception on to its caller.
        String user_id = json.getString("hydra_uuid");
        return new ApiResponse(user_id);
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new StringParam("device_id", deviceId));
        return params;
    }
}
