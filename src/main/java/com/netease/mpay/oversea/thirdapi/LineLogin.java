/*
 * Logs in through the LINE SDK and passes the LINE user id and access token to the shared
 * callback. On auto-login, login first reuses the token cached by the SDK; otherwise it starts the
 * LINE login activity with request code 91, whose result arrives in onActivityResult. silentLogin
 * only tries the cached token. onTokenResult is the common exit for every path that obtains a
 * token string, and it turns an empty token into error -3.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.netease.mpay.oversea.login.ChannelSupport;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class LineLogin extends ThirdPartyAuthProvider {


    /**
     * Success passes an empty, non-null scope set; the user id may be null when no profile was
     * read.
     */
    private void onTokenResult(String userId, String accessToken) {
        if (!TextUtils.isEmpty(accessToken)) {
            callback.onSuccess(userId, accessToken, new HashSet<String>());
        } else {
            callback.onError(-3, "Token is null");
        }
    }


    @Override
    public com.netease.mpay.oversea.data.model.LoginType getChannelType() {
        return com.netease.mpay.oversea.data.model.LoginType.LINE;
    }

    @Override
    public void login(Activity activity, boolean autoLogin) {
        // On auto-login the cached Line token is tried first. If there is none, or token lookup
        // throws, the code falls through silently to the interactive login below.
        if (autoLogin) {
            LineApiClient lineApiClient = new LineApiClientBuilder(activity.getApplicationContext(), ChannelSupport.getLineChannelId(activity)).build();
            try {
                // The profile is read only for the user id; a missing profile or response data
                // leaves the id null and does not stop the token lookup.
                String userId = (lineApiClient.getProfile() == null || lineApiClient.getProfile().getResponseData() == null) ? null : lineApiClient.getProfile().getResponseData().getUserId();
                String accessToken = ((LineAccessToken) lineApiClient.getCurrentAccessToken().getResponseData()).getTokenString();
                if (!TextUtils.isEmpty(accessToken)) {
                    Logger.debug("uid="+userId);
                    onTokenResult(userId, accessToken);
                    return;
                }
            } catch (Exception e) {
            }
        }
        try {
            // Only the PROFILE scope is requested.
            LineAuthenticationParams loginOnly = new LineAuthenticationParams.Builder().scopes(Arrays.asList(Scope.PROFILE)).build();
            Intent loginIntent = LineLoginApi.getLoginIntent(activity, ChannelSupport.getLineChannelId(activity), loginOnly);
            // Request code 91 must match the check in onActivityResult, which is where this login
            // completes.
            activity.startActivityForResult(loginIntent, 91);
        } catch (Exception e) {
            // A failure to build or launch the login intent is reported as -4 with the exception
            // message.
            callback.onError(-4, e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 91) {
            LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(data);
            // A null result or any response code other than SUCCESS is reported as -2 with no
            // message; a missing credential on success also ends as -2 through the catch.
            if (loginResult != null && loginResult.getResponseCode() == LineApiResponseCode.SUCCESS) {
                try {
                    String accessToken = loginResult.getLineCredential().getAccessToken().getTokenString();
                    // The profile may be absent, in which case uid is null and success still
                    // depends only on the token.
                    String uid = loginResult.getLineProfile() == null ? null : loginResult.getLineProfile().getUserId();
                    onTokenResult(uid, accessToken);
                } catch (Exception e) {
                    callback.onError(-2, null);
                }
            } else {
                callback.onError(-2, null);
            }
        }
    }

    @Override
    public void silentLogin(Activity activity) {
        LineApiClient lineApiClient = new LineApiClientBuilder(activity.getApplicationContext(), ChannelSupport.getLineChannelId(activity)).build();
        if (lineApiClient != null) {
            try {
                String userId = (lineApiClient.getProfile() == null || lineApiClient.getProfile().getResponseData() == null) ? null : lineApiClient.getProfile().getResponseData().getUserId();
                String accessToken = ((LineAccessToken) lineApiClient.getCurrentAccessToken().getResponseData()).getTokenString();
                // Unlike the auto-login path, an empty token here still reaches onTokenResult and
                // becomes -3; only an exception during the lookup gives -2.
                onTokenResult(userId, accessToken);
                return;
            } catch (Exception e) {
            }
        }
        callback.onError(-2, null);
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(String uid, String accessToken) {
        ArrayList<RequestParam> requestParams = new ArrayList<>();
        // line_ver is always sent with the fixed value v2.1; access_token is added only when it is
        // non-null, and the uid is not sent.
        requestParams.add(new StringParam("line_ver", "v2.1"));
        if (null != accessToken) {
            requestParams.add(new StringParam("access_token", accessToken));
        }
        return requestParams;
    }
}
