/*
 * Signs users in through the Naver OAuth login library and hands the access token to the inherited
 * callback. login picks app-only or web-view login depending on whether the search app is
 * installed, and initializes the library with the client id, secret and name from ChannelSupport.
 * It then starts the OAuth activity with a NaverLoginHandler, which turns the outcome into
 * onSuccess or onError. silentLogin only reads the token the library already holds, and logout
 * deletes it on a background task before running the caller's Runnable; successes carry a null uid
 * and null permissions.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.login.ChannelSupport;
import com.netease.mpay.oversea.api.BackgroundTask;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.widget.log.Logger;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import java.util.ArrayList;

public class NaverAuth extends ThirdPartyAuthProvider {

    /**
     * The uid is not sent; access_token is added only when the token is non-null, so a null token
     * gives an empty list.
     */
    @Override
    public ArrayList<RequestParam> buildRequestParams(String thirdUid, String thirdToken) {
        ArrayList<RequestParam> params = new ArrayList<>();
        if (thirdToken != null) {
            params.add(new StringParam("access_token", thirdToken));
        }

        return params;
    }

    @Override
    public LoginType getChannelType() {
        return LoginType.NAVER;
    }

    @Override
    public void login(final Activity activity, boolean forceLogin) {

        final OAuthLogin mOAuthLoginInstance = OAuthLogin.getInstance();
        
        // Exactly one login mode is enabled before init: app-only when ChannelSupport reports the
        // search app installed, and web view only otherwise.
        if (ChannelSupport.isNaverSearchInstalled(activity)) {
            mOAuthLoginInstance.enableNaverAppLoginOnly();
        } else {
            mOAuthLoginInstance.enableWebViewLoginOnly();
        }
        mOAuthLoginInstance.init(
                activity,
                ChannelSupport.getNaverClientId(activity),
                ChannelSupport.getNaverClientSecret(activity),
                ChannelSupport.getNaverClientName(activity)
        );

        // The handler keeps the inherited callback, plus this activity as the context for reading
        // the token or error afterwards.
        NaverLoginHandler naverLoginHandle = new NaverLoginHandler(callback, activity);
        mOAuthLoginInstance.startOauthLoginActivity(activity, naverLoginHandle);
    }

    @Override
    public void logout(Activity activity, Runnable callback) {
        NaverLogoutTask task = new NaverLogoutTask(activity, callback);
        task.execute2();
    }

    /**
     * The token is read on a new thread, and the callback also runs on that thread, not the main
     * one. An empty stored token becomes onError(-2, null).
     */
    @Override
    public void silentLogin(final Activity activity) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String accessToken = OAuthLogin.getInstance().getAccessToken(activity);
                Logger.log("silent login:" + (TextUtils.isEmpty(accessToken) ? "" : "***"));
                if (!TextUtils.isEmpty(accessToken)) {
                    callback.onSuccess(null, accessToken, null);
                } else {
                    callback.onError(-2, null);
                }
            }
        }).start();
    }

    private static class NaverLogoutTask extends BackgroundTask<Void, Void, Boolean> {

        Activity activity;
        Runnable callback;

        public NaverLogoutTask(Activity activity, Runnable callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground2(Void... voids) {
            return OAuthLogin.getInstance().logoutAndDeleteToken(activity);
        }

        /**
         * The boolean from logoutAndDeleteToken is ignored: the Runnable runs whether or not the
         * token was removed, and a null Runnable is skipped.
         */
        @Override
        protected void onPostExecute(Boolean ret) {
            if (callback != null) {
                callback.run();
            }
        }
    }

    public static class NaverLoginHandler extends OAuthLoginHandler {

        ThirdApiCallback callback;
        Context context;

        public NaverLoginHandler(ThirdApiCallback callback, Context ctx) {
            this.callback = callback;
            this.context = ctx;
        }

        /**
         * Success needs a non-empty token from the library; an empty token, or any exception while
         * reading it, becomes 10006 with an empty message. With a null callback, results are only
         * logged.
         */
        @Override
        public synchronized void run(boolean ret) {
            Logger.log("naver result:" + ret);
            if (ret) {
                try {
                    String accessToken = OAuthLogin.getInstance().getAccessToken(context);
                    Logger.log("naver loginSuccess:" + (TextUtils.isEmpty(accessToken) ? "" : "***"));
                    if (TextUtils.isEmpty(accessToken)) {
                        if (callback != null) {
                            callback.onError(10006, "");
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess(null, accessToken, null);
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(10006, "");
                    }
                }
            } else {
                try {
                    OAuthLoginState naverStatus = OAuthLogin.getInstance().getState(context);
                    OAuthErrorCode bit = OAuthLogin.getInstance().getLastErrorCode(context);

                    Logger.log("naver loginFailed:" + naverStatus.name() + ", errorCode:" + bit.getDesc());

                    // A failure in state NEED_LOGIN or OK with error ACTIVITY_IS_SINGLE_TASK
                    // returns without calling the callback, so that caller gets no result from
                    // this handler.
                    if (OAuthLoginState.NEED_LOGIN == naverStatus || OAuthLoginState.OK == naverStatus) {
                        if (OAuthErrorCode.ACTIVITY_IS_SINGLE_TASK == bit) {
                            return;
                        }
                    }

                    String errorMsg = OAuthLogin.getInstance().getLastErrorDesc(context);
                    Logger.log("naver loginFailed:" + bit.getDesc() + ", message:" + errorMsg);

                    if (callback != null) {
                        // The error code is the ordinal of the library's OAuthErrorCode, so it
                        // follows that enum's declaration order rather than a fixed number.
                        callback.onError(bit.ordinal(), errorMsg);
                    }
                } catch (Exception e) {
                    // A null state or error code throws on name() or getDesc() and ends up here as
                    // 10006.
                    if (callback != null) {
                        callback.onError(10006, "");
                    }
                }
            }
        }
    }
}
