/*
 * Logs in by running WebLoginActivity with this game's id and passing the code it returns to the
 * inherited callback as the token. That code is later sent as login_code, together with the
 * NINTENDO account type. silentLogin reports success with no uid, token or permissions.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;

import java.util.ArrayList;
import java.util.HashSet;

public final class NintendoAuth extends ThirdPartyAuthProvider {

    /**
     * Holds the game id read from SdkContext once at construction; it is passed to the web login
     * as its app id.
     */
    private String token;

    public NintendoAuth() {
        token = SdkContext.getInstance().getGameId();
    }

    /**
     * Error codes: -4 for a missing or finishing activity, -3 for an empty code, and -2 with the
     * page's message when the page fails. Success passes an empty permission set.
     */
    @Override
    public void login(Activity activity, boolean forceLogin) {
        //打开系统默认浏览器
        if (activity == null || activity.isFinishing()) {
            callback.onError(-4, "");
        } else {
            WebLoginActivity.LoginLauncher launcher = new WebLoginActivity.LoginLauncher();
            launcher.start(activity, token, new WebLoginActivity.LoginCallback() {
                @Override
                public void onSuccess(String code) {
                    if (TextUtils.isEmpty(code)) {
                        callback.onError(-3, "Token is null");
                    } else {
                        callback.onSuccess(null, code, new HashSet<String>());
                    }

                }

                @Override
                public void onFailure(String msg) {
                    callback.onError(-2, msg);
                }
            });
        }
    }

    @Override
    public LoginType getChannelType() {
        return LoginType.NINTENDO;
    }

    @Override
    public void silentLogin(Activity activity) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(String thirdUid, String thirdToken) {
        // account_type is always added and login_code only for a non-empty token, so a null or
        // empty token yields a single parameter.
        ArrayList<RequestParam> params = new ArrayList<>();
        if(thirdToken != null) {
            //手机上的登陆凭证，由第三方登录流程产生
            if (!TextUtils.isEmpty(thirdToken)) {
                params.add(new StringParam("login_code", thirdToken));
            }
        }
        params.add(new StringParam("account_type", "" + LoginType.NINTENDO.getAccountType()));
        return params;
    }
}
