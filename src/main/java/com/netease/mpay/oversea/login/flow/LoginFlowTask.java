/*
 * Runs a login in three steps. prepareCredentials may find or create a platform session in
 * tokenInfo. requestLogin sends a Hydra login carrying that session, or a plain LoginQuest.
 * updateLoginState builds the pending AccountInfo2, saves the session and caches bindings. uid,
 * needsConfirm and userInfo are set during requestData and read afterwards by ResultListener,
 * which dispatchResult puts in place of any task callback. Subclasses can override the steps but
 * not requestData or dispatchResult.
 */
package com.netease.mpay.oversea.login.flow;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.login2.LoginManager;
import com.netease.mpay.oversea.login.hydra.HydraLoginRequest;
import com.netease.mpay.oversea.login.hydra.HydraUuidRequest;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.account.model.AccountBindings;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.account.quest.LoginQuest;
import com.netease.mpay.oversea.account.quest.UserInfoQuest;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.api.BaseTask;
import com.netease.mpay.oversea.net.RequestRunner;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.api.ActionResult;
import com.netease.mpay.oversea.http.api.ApiResponse;
import com.netease.mpay.oversea.ui.callback.LoginCallback;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.data.store.AccountManager;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.log.Logger;

public class LoginFlowTask extends BaseTask<LoginResult> {
    /**
     * Copied from request.hasCredentials; for local-only logins it chooses the stored-session
     * branch in prepareCredentials.
     */
    protected boolean autoLogin;
    protected LoginType loginAction;
    /**
     * The device id, set in requestData. It is the uid on every request and the first argument of
     * onLoginSuccess.
     */
    String uid;
    private LoginRequest request;
    protected LoginCallback listener;
    /**
     * True when userInfo holds a built record that must be saved when success is delivered.
     */
    boolean needsConfirm;
    AccountInfo2 userInfo;
    /**
     * The platform session from prepareCredentials, or null when none was found or made. When set,
     * it is saved in updateLoginState, and its accountId becomes the remark and the record's
     * sessionKey.
     */
    private AccountSession tokenInfo;

    /**
     * Saves the request channel as the last channel at construction, before the login has run or
     * succeeded. No callback is handed to the base class because dispatchResult puts in a
     * ResultListener.
     */
    public LoginFlowTask(Activity activity, String sessionId, LoginRequest request, boolean loading, LoginCallback listener) {
        super(activity, sessionId, request.extra, null);
        autoLogin = request.hasCredentials;
        this.request = request;
        loginAction = request.type;
        this.listener = listener;
        SdkContext.getUserSettings().setLoginType(request.channel);
        if (loading) {
            this.loadingDialog = LoadingDialog.getInstance().show(activity);
        }
    }

    @Override
    protected final LoginResult requestData(TaskContext context) throws ApiException2 {
        // uid must be set before performLogin, because every request in the chain sends it.
        this.uid = context.fetchDevice().deviceId;
        return performLogin();
    }

    protected LoginResult performLogin() throws ApiException2 {
        // Credentials come first because the Hydra request carries tokenInfo. State comes last
        // because it needs the result.
        prepareCredentials(request);
        LoginResult result = requestLogin();
        updateLoginState(result);
        return result;
    }

    protected void prepareCredentials(LoginRequest request) throws ApiException2 {
        com.netease.mpay.oversea.data.model.LoginType accountType = request.channel;
        // An email channel only looks up a stored session by request.userName, with no network
        // call. The log line masks the account value.
        if (com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL == request.channel) {
            Logger.log("hydraThirdPartyToken:" + (TextUtils.isEmpty(request.account) ? "" : "***"));
            tokenInfo = AccountManager.getInstance(activity, sessionKey).findSession(request.userName);
        } else if (request.localOnly) {
            // Auto login takes the stored user's session and rebinds it to the channel. If there
            // is no stored session, tokenInfo stays null.
            if (autoLogin) {
                AccountInfo2 userInfo = new AccountLoader(activity, sessionKey).userStore().load();
                if (userInfo != null && !TextUtils.isEmpty(userInfo.sessionKey)) {
                    tokenInfo = AccountManager.getInstance(activity, sessionKey).findSession(userInfo.sessionKey);
                    if (tokenInfo != null) {
                        tokenInfo = LoginManager.getInstance().bindWithPlatform(activity, request.channel, request.account, tokenInfo);
                    }
                }
            } else {
                // A guest with no account first gets one from HydraUuidRequest. This overwrites
                // account on the shared request object.
                if (accountType == com.netease.mpay.oversea.data.model.LoginType.GUEST && TextUtils.isEmpty(request.account)) {
                    ApiResponse response = new RequestRunner<ApiResponse>(activity, sessionKey).execute(new HydraUuidRequest(uid));
                    request.account = response.account;
                }
                // Only REFRESH passes an existing session into loginWithChannel; other types pass
                // whatever tokenInfo already holds.
                if (LoginType.REFRESH == request.type) {
                    AccountInfo2 userInfo = new AccountLoader(activity, sessionKey).userStore().load();
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.sessionKey)) {
                        tokenInfo = AccountManager.getInstance(activity, sessionKey).findSession(userInfo.sessionKey);
                    }
                }
                tokenInfo = LoginManager.getInstance().loginWithChannel(activity, request.channel, request.account, tokenInfo);
            }
        }
    }

    protected LoginResult requestLogin() throws ApiException2 {
        // LoginQuest never receives tokenInfo. Even so, a session found for an email channel is
        // still saved later.
        if (request.localOnly) {
            return new RequestRunner<LoginResult>(activity, sessionKey).execute(new HydraLoginRequest(uid, tokenInfo, request));
        } else {
            return new RequestRunner<LoginResult>(activity, sessionKey).execute(new LoginQuest(uid, request));
        }
    }

    private void updateLoginState(LoginResult result) {
        // For example, enabled true with notifyGuestBind 0 gives true. A notifyGuestBind of 2
        // gives false, so no record is built or saved.
        needsConfirm = request.enabled && result.notifyGuestBind != 2;
        // A minor refused play blocks further logins until an unrestricted login.
        SdkContext.getSettings().hasMinor = !result.isNotRestricted();
        if (needsConfirm) {
            AccountInfo2 userInfo = null;
            // Quick-login types look up the record by request.extra, which is also the userId
            // given to the base class. Other types use the current stored user.
            if (LoginType.isQuickLoginType(request.type)) {
                userInfo = new AccountLoader(activity, sessionKey).quickLoginStore().findByUserId(request.extra);
            } else {
                userInfo = new AccountLoader(activity, sessionKey).userStore().load();
            }
            com.netease.mpay.oversea.data.model.LoginType accountType = request.channel;
            // The stored record is used only when it belongs to the same user. A TOKEN channel
            // then keeps that record's login type, and an empty remark falls back to its
            // sessionKey.
            if (userInfo != null && result.userId.equals(userInfo.userId)) {
                if (com.netease.mpay.oversea.data.model.LoginType.TOKEN == request.channel) {
                    accountType = userInfo.loginType;
                }
                if (TextUtils.isEmpty(result.remark)) {
                    result.remark = userInfo.sessionKey;
                }
            }
            // The record stays in memory only. ResultListener saves it when success is delivered.
            userInfo = new AccountInfo2.Builder(result.userId,
                    result.token,
                    result.loginToken,
                    result.account,
                    accountType,
                    result.boundAccountIds,
                    result.boundAccountTypes,
                    result.quickLoginEnabled).from(userInfo)
                .sessionKey(result.remark)
                .loginAction(loginAction).securityEmail(result.securityEmail).ageStatus(result.ageStatus).minorStatus(result.minorStatus)
                .build();
            result.currentAccountType = userInfo.loginType;
            this.userInfo = userInfo;
        }
        // This overwrites remark after the record was built with the earlier value. The record's
        // sessionKey follows the session only if the bindings fetch below succeeds.
        if (request.channel == com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL) {
            if (tokenInfo != null) {
                result.remark = tokenInfo.accountId;
            }
        }
        if (tokenInfo != null) {
            AccountManager.getInstance(activity, sessionKey).save(tokenInfo);
        }
        // The bindings fetch is best effort. Any exception is swallowed, so the nickname,
        // sessionKey override and cached bindings are skipped, while the login still returns its
        // result.
        try {
            AccountBindings r = new RequestRunner<AccountBindings>(activity, sessionKey).execute(new UserInfoQuest(uid, result.userId, result.token));
            if (this.userInfo != null) {
                if (tokenInfo != null) {
                    this.userInfo.sessionKey = tokenInfo.accountId;
                }
                this.userInfo.nickname = r.getNickname(this.userInfo.loginType);
                // Same guest-only display rule as in AccountLoginTask: a single GUEST type uses
                // the first bound account id.
                if (!SdkContext.getInstance().isHiddenGuest() && r.accountTypes.size() == 1 && r.accountTypes.get(0) == com.netease.mpay.oversea.data.model.LoginType.GUEST) {
                    this.userInfo.account = r.accountIds.get(0);
                }
            }
            SdkContext.getUserSettings().putBindings(result.userId, r);
        } catch (Exception e) {
        }
    }

    @Override
    protected final void dispatchResult(ActionResult<LoginResult> request, TaskCallback<LoginResult> listener) {
        // The listener argument is ignored, so any callback given to the base class never receives
        // the result.
        super.dispatchResult(request, new ResultListener(this, activity, sessionKey, loginAction));
    }
}
