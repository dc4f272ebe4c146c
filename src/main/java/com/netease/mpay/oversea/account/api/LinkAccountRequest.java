/*
 * Links a Facebook or Google credential to an existing account. The token is sent as a facebook or
 * google field to /accounts/{accountId}/link with the access token header. The reply carries the
 * new auth under auth_token and is parsed by LinkAuthResult, an AuthResult, so
 * AccountSession.bindAuth can take it.
 */
package com.netease.mpay.oversea.account.api;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.http.request.HttpClient;
import com.netease.mpay.oversea.http.request.StringParam;

import java.util.HashMap;

public class LinkAccountRequest extends ApiRequest<LinkAuthResult> {
    private String accessToken;

    public LinkAccountRequest(String apiBase, String apiKey, String accountId, String accessToken) {
        // The account id is inserted unchanged into the path.
        super(apiBase, apiKey, String.format("/accounts/%s/link", accountId));
        this.accessToken = accessToken;
    }

    @Override
    public HashMap<String, String> getHeaders(Context context) {
        HashMap<String, String> headers = super.getHeaders(context);
        headers.put("X-Hydra-Access-Token", accessToken);
        return headers;
    }

    /**
     * Both builders may be chained; each adds its own key to the same body.
     */
    public LinkAccountRequest addFacebookLink(String token) {
        params.add(new StringParam("facebook", token));
        return this;
    }

    public LinkAccountRequest addGoogleLink(String token) {
        params.add(new StringParam("google", token));
        return this;
    }

    @Override
    public LinkAuthResult parseResponse(Activity activity,
                                        HttpClient.HttpResponse response) throws ApiException2 {
        return LinkAuthResult.parseLinkAuth(new String(response.body));
    }

    @Override
    public int getMethod() {
        return 2;
    }
}
