/*
 * Builds a sign-in call to /auth whose body carries credential fields keyed by type: google, UUID,
 * facebook, recovery or user. Each builder appends to the shared params list and returns this for
 * chaining. The reply is parsed by AuthResult.parseAuth.
 */
package com.netease.mpay.oversea.account.api;

import android.app.Activity;

import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.http.request.HttpClient;
import com.netease.mpay.oversea.http.request.StringParam;

import org.json.JSONObject;

public class AuthRequest extends ApiRequest<AuthResult> {
    public AuthRequest(String apiBase, String apiKey) {
        super(apiBase, apiKey, "/auth");
    }

    public AuthRequest addGoogleToken(String googleToken) {
        // Calling a builder twice adds the key twice; encodeBody's putOpt then keeps the later
        // value.
        params.add(new StringParam("google", googleToken));
        return this;
    }

    public AuthRequest addUuidToken(String uuid) {
        params.add(new StringParam("UUID", uuid));
        return this;
    }

    public AuthRequest addFacebookToken(String token) {
        params.add(new StringParam("facebook", token));
        return this;
    }

    public AuthRequest addRecoveryCode(String email, String code) {
       // The object string is parsed again by ApiRequest.encodeBody, so recovery ends up nested as
       // an object in the body rather than as text.
       JSONObject recovery = new JSONObject();
        try {
            recovery.put("email", email);
            recovery.put("code", code);
        } catch (Exception e) {
        }
        params.add(new StringParam("recovery", recovery.toString()));
        return this;
    }

    public AuthRequest addPasswordLogin(String email, String password) {
        // Sent the same way as recovery, so user is nested as an object holding email and
        // password.
        JSONObject user = new JSONObject();
        try {
            user.put("email", email);
            user.put("password", password);
        } catch (Exception e) {
        }
        params.add(new StringParam("user", user.toString()));
        return this;
    }

    @Override
    public AuthResult parseResponse(Activity activity, HttpClient.HttpResponse response) throws ApiException2 {
        return AuthResult.parseAuth(new String(response.body));
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
