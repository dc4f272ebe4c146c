/*
 * Sends a new password for the signed-in account as the password field to /accounts/me/password
 * with the access token header. ApiResult.parseResult reads the reply, so an empty body, or one
 * without hydra_error, is a success. Its path, headers, body and method code match
 * ChangePasswordRequest.
 */
package com.netease.mpay.oversea.account.api;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.http.request.HttpClient;
import com.netease.mpay.oversea.http.request.StringParam;

import java.util.HashMap;

import org.json.JSONException;

public class UpdatePasswordRequest extends ApiRequest<ApiResult> {
    private String accessToken;

    public UpdatePasswordRequest(String apiBase, String apiKey, String accessToken) {
        super(apiBase, apiKey, "/accounts/me/password");
        this.accessToken = accessToken;
    }

    @Override
    public HashMap<String, String> getHeaders(Context context) {
        HashMap<String, String> headers = super.getHeaders(context);
        headers.put("X-Hydra-Access-Token", accessToken);
        return headers;
    }

    /**
     * If called more than once, the last value wins when encodeBody builds the JSON object.
     */
    public UpdatePasswordRequest addPassword(String password) {
        params.add(new StringParam("password", password));
        return this;
    }

    @Override
    public ApiResult parseResponse(Activity activity, HttpClient.HttpResponse response) throws ApiException2, JSONException {
        return ApiResult.parseResult(new String(response.body));
    }

    @Override
    public int getMethod() {
        return 2;
    }
}
