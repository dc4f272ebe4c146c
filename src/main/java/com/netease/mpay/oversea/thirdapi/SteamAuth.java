/*
 * Reports both login and silent login as immediate success with null uid, token and permissions.
 * buildRequestParams returns null instead of a list.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.http.request.RequestParam;

import java.util.ArrayList;

public class SteamAuth extends ThirdPartyAuthProvider {

    @Override
    public void login(Activity activity, boolean forceLogin) {
        callback.onSuccess(null,null, null);
    }

    @Override
    public LoginType getChannelType() {
        return LoginType.STEAM;
    }

    @Override
    public void silentLogin(Activity activity) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(String loginUin, String session) {
        return null;
    }
}
