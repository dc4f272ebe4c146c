/*
 * Creates an account by sending an email and password to /accounts with an accept-language header.
 * The reply has the sign-in shape and is parsed into an AuthResult, from which an AccountSession
 * can be built.
 */
package com.netease.mpay.oversea.account.api;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.http.request.HttpClient;
import com.netease.mpay.oversea.http.request.StringParam;

import java.util.HashMap;

import org.json.JSONException;

public class RegisterRequest extends ApiRequest<AuthResult> {
    public RegisterRequest(String apiBase, String apiKey) {
        super(apiBase, apiKey, "/accounts");
    }

    @Override
    public HashMap<String, String> getHeaders(Context context) {
        HashMap<String, String> headers = super.getHeaders(context);
        headers.put("accept-language", getAcceptLanguage());
        return headers;
    }

    public RegisterRequest addEmailPassword(String email, String password) {
        // Email and password go in as separate top-level fields, unlike
        // AuthRequest.addPasswordLogin, which nests them under user.
        params.add(new StringParam("email", email));
        params.add(new StringParam("password", password));
        return this;
    }

    @Override
    public AuthResult parseResponse(Activity activity, HttpClient.HttpResponse response) throws ApiException2, JSONException {
        return AuthResult.parseAuth(new String(response.body));
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
