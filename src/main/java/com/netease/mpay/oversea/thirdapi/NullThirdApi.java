/*
 * Provider for LoginType.UNKNOWN that does no real sign-in. login and the one-argument logout
 * report success at once with null user, token and permissions, and buildRequestParams returns
 * null instead of a list.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.http.request.RequestParam;

import java.util.ArrayList;

public class NullThirdApi extends ThirdPartyAuthProvider {
    @Override
    public LoginType getChannelType() {
        return LoginType.UNKNOWN;
    }

    public void logout(Activity activity) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public void login(Activity activity, boolean refresh) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(String userId, String token) {
        return null;
    }
}
