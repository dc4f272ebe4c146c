/*
 * Sets the email of an account, given its id, by sending the email field to
 * /accounts/{accountId}/identity with an accept-language header and the access token. The reply,
 * an account object, is parsed into an AccountDetailResult.
 */
package com.netease.mpay.oversea.account.api;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.http.request.HttpClient;
import com.netease.mpay.oversea.http.request.StringParam;

import java.util.HashMap;

import org.json.JSONException;

public class IdentityRequest extends ApiRequest<AccountDetailResult> {
    private String token;

    public IdentityRequest(String apiBase, String apiKey, String accountId, String token) {
        // The account id is inserted unchanged; for example id 42 gives /accounts/42/identity.
        super(apiBase, apiKey, String.format("/accounts/%s/identity", accountId));
        this.token = token;
    }

    @Override
    public HashMap<String, String> getHeaders(Context context) {
        HashMap<String, String> headers = super.getHeaders(context);
        // Value comes from the SDK's current game language through getAcceptLanguage.
        headers.put("accept-language", getAcceptLanguage());
        headers.put("X-Hydra-Access-Token", token);
        return headers;
    }

    /**
     * Calling it again adds a second email field, and the later one wins when the body is built.
     */
    public IdentityRequest addEmail(String email) {
        params.add(new StringParam("email", email));
        return this;
    }

    @Override
    public AccountDetailResult parseResponse(Activity activity, HttpClient.HttpResponse response) throws ApiException2, JSONException {
        return AccountDetailResult.parseAccountDetail(new String(response.body));
    }

    @Override
    public int getMethod() {
        return 2;
    }
}
