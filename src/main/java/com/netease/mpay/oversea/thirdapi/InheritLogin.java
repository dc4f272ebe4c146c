/*
 * Provider for the inherit channel that uses no third-party credentials: login and silent login
 * both report success at once with null uid, token and scopes, and it builds no request
 * parameters.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.http.request.RequestParam;

import java.util.ArrayList;

public class InheritLogin extends ThirdPartyAuthProvider {
    @Override
    public com.netease.mpay.oversea.data.model.LoginType getChannelType() {
        return com.netease.mpay.oversea.data.model.LoginType.INHERIT;
    }

    @Override
    public void login(Activity activity, boolean autoLogin) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public void silentLogin(Activity activity) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(String userId, String accessToken) {
        return null;
    }
}
