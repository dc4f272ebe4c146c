/*
 * Connects the DMM login type to the shared provider contract. login hands off to
 * DMMLoginActivity, and the outcome comes back through onActivityResult, which reads the token or
 * error message from the result Intent and reports it to the inherited callback. The token later
 * feeds buildRequestParams as a dmm_token parameter. Logout with a handler signs out of the
 * DmmOlgId SDK and then runs the handler.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.dmm.android.sdk.olgid.DmmOlgId;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;

import java.util.ArrayList;
import java.util.HashSet;

public class DmmThirdApi extends ThirdPartyAuthProvider {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CANCELED and RESULT_OK are handled; any other result code reports nothing to
        // the callback.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                handleError(DMMLoginActivity.getErrorMsg(data));
                break;
            case Activity.RESULT_OK:
                handleToken(DMMLoginActivity.getLoginToken(data));
                break;
        }
    }

    private void handleError(String message) {
        callback.onError(-2, message);
    }

    private void handleToken(String token) {
        // An empty or null token is reported as error -3 rather than success. A success carries no
        // user id and an empty permission set.
        if (!TextUtils.isEmpty(token)) {
            callback.onSuccess(null, token, new HashSet<String>());
        } else {
            callback.onError(-3, "Token is null");
        }
    }

    @Override
    public LoginType getChannelType() {
        return LoginType.DMM;
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(String userId, String token) {
        ArrayList<RequestParam> params = new ArrayList<>();
        if (token != null) {
            params.add(new StringParam("dmm_token", token));
        }
        return params;
    }

    @Override
    public void login(Activity activity, boolean isRefresh) {
        DMMLoginActivity.login(activity, isRefresh);
    }

    public void logout(Activity activity) {
    }

    @Override
    public void logout(Activity activity, Runnable logoutHandler) {
        DmmOlgId.getInstance().logout();
        if (logoutHandler != null) {
            logoutHandler.run();
        }
    }
}
