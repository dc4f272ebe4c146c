/*
 * Checks a client id and secret pair: the constructor fixes the three values, buildParams sends
 * them as string fields, and parseResponse keeps only the answer's account string, wrapped in an
 * ApiResponse.
 */
package com.netease.mpay.oversea.login.account.quest;

import android.content.Context;

import com.netease.mpay.oversea.http.api.ApiRequest;
import com.netease.mpay.oversea.http.api.ApiResponse;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks a client id and secret with the account server (POST /api/users/client) and reads the
 * account they belong to.
 */
public class ClientQuest extends ApiRequest<ApiResponse> {
    private final String deviceId;
    private final String clientId;
    private final String clientSecret;

    /**
     * Method code 1 is the POST the class comment names; the path is a constant, so every instance
     * targets the same endpoint.
     */
    public ClientQuest(String deviceId, String clientId, String clientSecret) {
        super(1, "/api/users/client");
        this.deviceId = deviceId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("client_id", clientId));
        params.add(new StringParam("client_secret", clientSecret));
        return params;
    }

    @Override
    protected ApiResponse parseResponse(Context context, JSONObject response) throws JSONException {
        // getString throws JSONException when account is absent, so no response is built without
        // it.
        return new ApiResponse(response.getString("account"));
    }
}
