/*
 * Asks for a new verification mail for an account by calling
 * /accounts/{accountId}/resend_verify_email with an accept-language header and the access token.
 * It sends no body fields, and the reply is read by ApiResult.parseResult.
 */
package com.netease.mpay.oversea.account.api;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.http.request.HttpClient;

import java.util.HashMap;

import org.json.JSONException;

public class ResendVerifyEmailRequest extends ApiRequest<ApiResult> {
    private String accessToken;

    public ResendVerifyEmailRequest(String apiBase, String apiKey, String accountId, String accessToken) {
        // The account id is inserted unchanged; with no params, encodeBody produces a null body.
        super(apiBase, apiKey, String.format("/accounts/%s/resend_verify_email", accountId));
        this.accessToken = accessToken;
    }

    @Override
    public HashMap<String, String> getHeaders(Context context) {
        HashMap<String, String> headers = super.getHeaders(context);
        headers.put("accept-language", getAcceptLanguage());
        headers.put("X-Hydra-Access-Token", accessToken);
        return headers;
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
