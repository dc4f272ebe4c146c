/*
 * Fetches the signed-in account's details from /accounts/me. It adds the access token header to
 * the base headers and parses the reply with AccountDetailResult. It adds no body fields, so
 * encodeBody sends a null body.
 */
package com.netease.mpay.oversea.account.api;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.http.request.HttpClient;

import java.util.HashMap;

import org.json.JSONException;

public class AccountMeRequest extends ApiRequest<AccountDetailResult> {
    private String accessToken;

    public AccountMeRequest(String apiBase, String apiKey, String accessToken) {
        super(apiBase, apiKey, "/accounts/me");
        this.accessToken = accessToken;
    }

    @Override
    public HashMap<String, String> getHeaders(Context context) {
        HashMap<String, String> headers = super.getHeaders(context);
        headers.put("X-Hydra-Access-Token", accessToken);
        return headers;
    }

    @Override
    public AccountDetailResult parseResponse(Activity activity, HttpClient.HttpResponse response) throws ApiException2, JSONException {
        return AccountDetailResult.parseAccountDetail(new String(response.body));
    }

    @Override
    public int getMethod() {
        // Method code for HttpClient.request, the same value PublicIdRequest uses for its
        // body-less lookup.
        return 0;
    }
}
