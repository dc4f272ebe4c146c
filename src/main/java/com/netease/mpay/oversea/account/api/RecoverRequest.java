/*
 * Starts account recovery for an email by sending the email field to /accounts/recover with an
 * accept-language header. The reply is read by ApiResult.parseResult.
 */
package com.netease.mpay.oversea.account.api;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.http.request.HttpClient;
import com.netease.mpay.oversea.http.request.StringParam;

import java.util.HashMap;

import org.json.JSONException;

public class RecoverRequest extends ApiRequest<ApiResult> {
    public RecoverRequest(String apiBase, String apiKey) {
        super(apiBase, apiKey, "/accounts/recover");
    }

    @Override
    public HashMap<String, String> getHeaders(Context context) {
        HashMap<String, String> headers = super.getHeaders(context);
        // No access token is sent; the request rests on the email alone.
        headers.put("accept-language", getAcceptLanguage());
        return headers;
    }

    public RecoverRequest addEmail(String email) {
        params.add(new StringParam("email", email));
        return this;
    }

    @Override
    public ApiResult parseResponse(Activity activity, HttpClient.HttpResponse response) throws ApiException2, JSONException {
        return ApiResult.parseResult(new String(response.body));
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
