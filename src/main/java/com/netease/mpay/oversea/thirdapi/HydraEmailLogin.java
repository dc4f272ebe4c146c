/*
 * Drives email login for the Hydra email channel through a stack of SDK pages held by a
 * PageManager. login(Activity, boolean) opens either the register page or the login page,
 * depending on whether the request in loginData is a bind type. startLogin, handleCredentials and
 * the four-argument login build verify-page parameters and then show the verify page, some of them
 * after a LoginTask round trip. Every outcome ends in the ThirdApiCallback from createCallback,
 * which records the result with Tracker and forwards it to the listener when one is set.
 * silentLogin skips the UI and reuses the stored account session, and callers update the shared
 * loginData field before showing pages because showLoginView reads it.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.data.store.AccountManager;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.login2.LoginCallback;
import com.netease.mpay.oversea.login2.LoginTask;
import com.netease.mpay.oversea.login.email.EmailLoginPages;
import com.netease.mpay.oversea.login.email.EmailLoginParams;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.page.PageItem;
import com.netease.mpay.oversea.ui.page.PageManager;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.Set;

public class HydraEmailLogin extends ThirdPartyAuthProvider {

    /**
     * Page stack that the email pages are pushed onto with switchTo; handleCredentials also reads
     * its current item.
     */
    private PageManager loginView;
    /**
     * Passed as both game-id arguments to the page builders in login, handleCredentials and
     * showLoginView.
     */
    private String channelId;
    /**
     * Current login request, whose request field selects the bind or non-bind path; startLogin and
     * the four-argument login replace it.
     */
    private TransmissionData.LoginData loginData;


    public HydraEmailLogin(PageManager loginView, String channelId, TransmissionData.LoginData loginData) {
        this.loginView = loginView;
        this.channelId = channelId;
        this.loginData = loginData;
        // The callback is built once here and handed to every page and LoginTask, so page results
        // flow back through it.
        this.callback = createCallback();
    }

    @Override
    public ThirdApiCallback createCallback() {
        return new ThirdApiCallback() {
            @Override
            public void onStart() {
                Tracker.getInstance().trackStart(loginType.action, getChannelType());
            }

            @Override
            public void onCancel() {
                Tracker.getInstance().trackFailure(loginType.action, getChannelType(), null, "cancel");
                if (null != listener) {
                    listener.onFailure(new ThirdApiError(ThirdApiError.ErrorType.LOGIN_CANCEL));
                }
            }

            @Override
            public void onSuccess(String uid, String accessToken, Set<String> grantedScopes) {
                Tracker.getInstance().trackSuccess(loginType.action, getChannelType());
                if (null != listener) {
                    listener.onSuccess(uid, accessToken, grantedScopes);
                }
            }

            @Override
            public void onError(int internalErrorCode, String message) {
                // Error code -4 is recorded with trackUnsupported instead of trackFailure, but
                // both cases reach the listener as LOGIN_FAILED carrying the code.
                if (internalErrorCode != -4) {
                    Tracker.getInstance().trackFailure(loginType.action, getChannelType(), internalErrorCode, message);
                } else {
                    Tracker.getInstance().trackUnsupported(loginType.action, getChannelType(), internalErrorCode, message);
                }
                if (null != listener) {
                    listener.onFailure(new ThirdApiError(ThirdApiError.ErrorType.LOGIN_FAILED, internalErrorCode));
                }
            }
        };
    }

    @Override
    public com.netease.mpay.oversea.data.model.LoginType getChannelType() {
        return com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL;
    }

    /**
     * Register page used for bind requests; gameId fills both id arguments of the builder.
     */
    public static PageItem createBindView(Context context, String gameId, TransmissionData.LoginData loginData, ThirdApiCallback callback) {
        return EmailLoginPages.newAccountRegisterPage(context, gameId, gameId, loginData, callback);
    }

    public static PageItem createLoginView(Context context, String gameId, TransmissionData.LoginData loginData, ThirdApiCallback callback) {
        return EmailLoginPages.newLoginPage(context, gameId, gameId, loginData, callback);
    }

    public static PageItem createAccountLoginView(Context context, String gameId, String defaultAccount, TransmissionData.LoginData loginData, EmailLoginParams loginParams) {
        return EmailLoginPages.newVerifyPageFromParams(context, gameId, defaultAccount, loginData, loginParams);
    }


    public void startLogin(final Activity activity, final String gameId, final AccountSession session, final TransmissionData.LoginData loginData) {
        // Only the page config is kept from the built verify page, and the session email is passed
        // in as the account.
        final EmailLoginParams loginParams = (EmailLoginParams) EmailLoginPages.newVerifyPage(activity, gameId, gameId, loginData, session, callback, session.email, null).getPageConfig();
        // Must be set before showLoginView, which reads this.loginData.request to choose the bind
        // or non-bind path.
        this.loginData = loginData;
        showLoginView(activity, loginParams);
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(String uid, String accessToken) {
        Logger.debug("hydraEmail Login Success:" + uid);
        ArrayList<RequestParam> requestParams = new ArrayList<>();
        // account_type is always sent, as the HYDRA_EMAIL code turned into a string; the uid is
        // only logged above and is not sent.
        requestParams.add(new StringParam("account_type", com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL.getCode() + ""));
        if (null != accessToken) {
            requestParams.add(new StringParam("access_token", accessToken));
        }
        return requestParams;
    }

    @Override
    public void login(Activity activity, boolean autoLogin) {
        LoadingDialog.getInstance().dismiss();
        LoginType loginType = loginData.request;
        // BIND_USER, API_BIND and QUICK_LOGIN_BIND go to the register page; every other request
        // type, including a null one, goes to the login page.
        if (loginType == LoginType.BIND_USER || loginType == LoginType.API_BIND || loginType == LoginType.QUICK_LOGIN_BIND) {
            this.loginView.switchTo(createBindView(activity, channelId, loginData, callback));
        } else {
            this.loginView.switchTo(createLoginView(activity, channelId, loginData, callback));
        }
    }

    public void handleCredentials(Activity activity, String username, TransmissionData.LoginData loginData, ErrorInfo errorInfo) {
        final PageItem item = loginView.getCurrentItem();
        EmailLoginParams loginInfo;
        // Params already carried by the current page are reused; otherwise the stored session for
        // the username is looked up, and a verify page is built from it only to obtain its config.
        if (item.getPageConfig() instanceof EmailLoginParams) {
            loginInfo = (EmailLoginParams) item.getPageConfig();
        } else {
            AccountSession tmpSession = AccountManager.getInstance(activity, SdkContext.getInstance().getGameId()).findSession(username);
            loginInfo = (EmailLoginParams) EmailLoginPages.newVerifyPage(activity, channelId, channelId, loginData, tmpSession, callback, tmpSession.email, null).getPageConfig();
        }
        showLoginView(activity, loginInfo);

    }

    public void login(final Activity activity, final String gameId, final AccountSession session, final TransmissionData.LoginData loginData) {
        // The verify params are built before the request so that the success handler can show the
        // verify page with them.
        final EmailLoginParams loginParams = (EmailLoginParams) EmailLoginPages.newVerifyPage(activity, gameId, gameId, loginData, session, callback, session.email, null).getPageConfig();
        this.loginData = loginData;
        LoadingDialog.getInstance().show(activity);
        // Unlike showLoginView, this always has LoginTask start an account login for the session
        // email, whatever the request type; the dialog is dismissed on both outcomes, and errors
        // go through callback, so they are tracked and reach the listener.
        new LoginTask(activity, new LoginCallback() {
            @Override
            public void onSuccess(AccountSession session) {
                LoadingDialog.getInstance().dismiss();
                loginView.switchTo(createAccountLoginView(activity, gameId, gameId, HydraEmailLogin.this.loginData, loginParams));

            }

            @Override
            public void onError(int internalErrorCode, String message) {
                LoadingDialog.getInstance().dismiss();
                callback.onError(internalErrorCode, message);
            }
        }).startAccountLogin(session.email);
    }

    public void showLoginView(Activity activity, EmailLoginParams loginParams) {
        // Bind flows skip the round trip and go straight to the verify page. Non-bind flows first
        // have a new code mailed for the session, and the page is shown only on success.
        if (LoginType.isBindType(loginData.request)) {
            LoadingDialog.getInstance().dismiss();
            loginView.switchTo(createAccountLoginView(activity, channelId, channelId, loginData, loginParams));
        } else {
            LoadingDialog.getInstance().show(activity);
            // The round trip here uses the login info carried by the params, not a session email.
            new LoginTask(activity, new LoginCallback() {
                @Override
                public void onSuccess(AccountSession session) {
                    LoadingDialog.getInstance().dismiss();
                    loginView.switchTo(createAccountLoginView(activity, channelId, channelId, loginData, loginParams));

                }

                @Override
                public void onError(int internalErrorCode, String message) {
                    LoadingDialog.getInstance().dismiss();
                    callback.onError(internalErrorCode, message);
                }
            }).startResultLogin(loginParams.getLoginInfo());
        }
    }

    @Override
    public void silentLogin(Activity activity) {
        SdkContext context = SdkContext.getInstance();
        String gameId = context.getGameId();
        AccountLoader loader = new AccountLoader(activity, gameId);
        // Silent login succeeds only when a stored account has a non-empty session key and its
        // matching session has a non-empty access token; no page is shown and the scopes are null.
        AccountInfo2 info = loader.userStore().load();
        if (null != info && !TextUtils.isEmpty(info.sessionKey)) {
            AccountManager manager = AccountManager.getInstance(activity, gameId);
            AccountSession session = manager.findSession(info.sessionKey);
            if (null != session && !TextUtils.isEmpty(session.accessToken)) {
                callback.onSuccess(session.accountId, session.accessToken, null);
                return;
            }
        }
        // Any missing piece, such as no stored account or an empty token, ends here with code -2
        // and an empty message.
        callback.onError(-2,"");
    }

}
