/*
 * Exchanges an auth token for an access token by sending it as the auth_token body field to the
 * /access path. The reply body is parsed by AccessTokenResult.parseAccessToken.
 */
package com.netease.mpay.oversea.account.api;

import android.app.Activity;

import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.http.request.HttpClient;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;

import java.util.ArrayList;

public class AccessTokenRequest extends ApiRequest<AccessTokenResult> {
    private String token;

    public AccessTokenRequest(String apiBase, String apiKey, String token) {
        super(apiBase, apiKey, "/access");
        this.token = token;
    }

    @Override
    public ArrayList<RequestParam> getParams() {
        params.add(new StringParam("auth_token", token));
        return params;
    }

    @Override
    public AccessTokenResult parseResponse(Activity activity, HttpClient.HttpResponse response) throws ApiException2 {
        // The body bytes are decoded with the platform default charset.
        return AccessTokenResult.parseAccessToken(new String(response.body));
    }

    @Override
    public int getMethod() {
        // Method code passed to HttpClient.request as its first argument.
        return 1;
    }
}
