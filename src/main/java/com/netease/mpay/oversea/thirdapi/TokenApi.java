package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.http.request.RequestParam;

import java.util.ArrayList;

/**
 * Token channel. The credentials come from the game (TokenLoginPage builds the request itself),
 * so there is no third-party step: login succeeds at once with no uid or token.
 */
public class TokenApi extends ThirdPartyAuthProvider {

    @Override
    public LoginType getChannelType() {
        return LoginType.TOKEN;
    }

    @Override
    public void login(Activity activity, boolean useLocalCredentials) {
        // The callback runs at once, before login returns, and the activity is not used.
        callback.onSuccess(null, null, null);
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(String uid, String token) {
        // Null, as for the other channels without credentials; TokenLoginPage adds its own.
        return null;
    }
}
