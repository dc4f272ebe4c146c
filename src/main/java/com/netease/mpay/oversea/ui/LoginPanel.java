/*
 * Runs a login that happens inside a web page. It builds the login URL from the stored accounts
 * and the kind of request, loads it into the attached page, and turns the page's outcome into flow
 * callbacks. A success passes through onLoginResult, fetchAndProceed, proceedLogin and finishLogin
 * in that order: it fetches bindings, asks for permissions when needed, saves the account and
 * reports success. Errors go through notifyState. The inherited cachedAccount is shared:
 * getLoginUrl loads it once, notifyState can clear its token, and onLoginResult hands it to the
 * new record.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.login.ErrorException;
import com.netease.mpay.oversea.account.model.AccountBindings;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.login.account.quest.LoginUrlQuest;
import com.netease.mpay.oversea.login.flow.AbstractLoginCallback;
import com.netease.mpay.oversea.login.flow.AccountLoginTask;
import com.netease.mpay.oversea.thirdapi.InheritLogin;
import com.netease.mpay.oversea.thirdapi.NullThirdApi;
import com.netease.mpay.oversea.thirdapi.PsnAuth;
import com.netease.mpay.oversea.thirdapi.SteamAuth;
import com.netease.mpay.oversea.thirdapi.ThirdPartyAuthProvider;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.log.Logger;

/**
 * Login flow controller backed by a WebViewPage; the page is attached later through setPage, so
 * every page call is guarded against null.
 */
public class LoginPanel extends LoginFlowController {
    private WebViewPage page;
    /**
     * Game id read once when the panel is built; getLoginUrl uses it for its store lookups and URL
     * parameters, while the other methods read the game id from SdkContext again.
     */
    private String clientId = SdkContext.getInstance().getGameId();

    public LoginPanel(Activity activity, LoginType loginType, TransmissionData.LoginData loginData, LoginFlowHandler state) {
        super(activity, loginType, loginData, state);
    }

    /**
     * Fetches the account's current bindings before login finishes. Only onSuccess stores them,
     * keyed by the user id; each of the other four callbacks also goes on to proceedLogin, so a
     * failed fetch never stops the login.
     */
    private void fetchAndProceed(final LoginResult result, final boolean guest, final AccountInfo2 accountInfo) {
        new AccountLoginTask(activity, SdkContext.getInstance().getGameId(), loginData.request,
                accountInfo.userId, accountInfo.token, accountInfo.loginType, false,
                new AbstractLoginCallback<AccountBindings>(activity, SdkContext.getInstance().getGameId(), loginData.request) {
                    @Override
                    public void onSuccess(AccountBindings bindings) {
                        SdkContext.getUserSettings().putBindings(accountInfo.userId, bindings);
                        proceedLogin(accountInfo, result, guest);
                    }

                    @Override
                    public void onFailWithCode(int i, ErrorInfo errorInfo) {
                        proceedLogin(accountInfo, result, guest);
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        proceedLogin(accountInfo, result, guest);
                    }

                    @Override
                    public void onLoginSuccess(String userId, LoginResult loginResult) {
                        proceedLogin(accountInfo, result, guest);
                    }

                    @Override
                    public void onFailure(ErrorInfo msg) {
                        proceedLogin(accountInfo, result, guest);
                    }
                }).execute();
    }

    @Override
    public void onLoginCancel() {
        if (page != null) {
            page.close();
        }
    }

    @Override
    public void cancel() {
        if (page == null) {
            return;
        }

        // The page gets the back press first; the whole page is closed only when handleBack
        // returns false.
        if (!page.handleBack()) {
            page.close();
        }
    }

    @Override
    protected ThirdPartyAuthProvider createThirdParty() {
        // Three login types get their own provider; every other type, UNKNOWN included, gets
        // NullThirdApi, so the result is never null.
        switch (loginType) {
            case STEAM:
                return new SteamAuth();
            case PSN:
                return new PsnAuth();
            case INHERIT:
                return new InheritLogin();
            default:
                return new NullThirdApi();
        }
    }


    @Override
    protected boolean isFirstLogin() {
        return false;
    }

    public void refreshPage() {
        if (page != null) {
            page.reload();
        }
    }

    public View getPageView() {
        return page != null ? page.getView() : null;
    }

    protected String getLoginUrl() {
        // The stored user account is loaded on first use only; once set it is kept, so later calls
        // and notifyState work on the same object.
        if (cachedAccount == null) {
            cachedAccount = new AccountLoader(activity, clientId).userStore().load();
        }

        String bindingToken = null, requestUserId = null, bindUserId = null;
        // A known login type gets a URL built from parameters; UNKNOWN instead uses the session
        // token as the address.
        if (loginType != LoginType.UNKNOWN) {
            // Quick-login requests ignore cachedAccount and look up the account named by
            // loginData.loginName in the quick-login store; if none is found, all three ids stay
            // null.
            if (com.netease.mpay.oversea.login.LoginType.isQuickLoginType(loginData.request)) {
                // 绑定账号信息
                AccountInfo2 bindAccount = new AccountLoader(activity, SdkContext.getInstance().getGameId())
                        .quickLoginStore().findByUserId(loginData.loginName);
                if (bindAccount != null)
                    requestUserId = bindAccount.userId;
                // 如果是绑定操作，请求地址时需要携带绑定账号的token
                if (com.netease.mpay.oversea.login.LoginType.QUICK_LOGIN_BIND == loginData.request && bindAccount != null) {
                    bindUserId = bindAccount.userId;
                    bindingToken = bindAccount.token;
                }
            } else if (cachedAccount != null) {
                // Other requests take the user id from the cached account; with no cached account,
                // all three values stay null and the URL is built without them.
                requestUserId = cachedAccount.userId;
                // 如果是绑定操作，请求地址时需要携带就操作的额外登录信息
                if (com.netease.mpay.oversea.login.LoginType.BIND_USER == loginData.request || com.netease.mpay.oversea.login.LoginType.API_BIND == loginData.request) {
                    bindUserId = cachedAccount.userId;
                    bindingToken = cachedAccount.token;
                }
            }
            AccountInfo sessionAccount = new AccountLoader(activity, clientId).deviceStore().load();
            // A missing device record becomes an empty device id, never null, before it goes into
            // the URL parameters.
            String sessionUserId = sessionAccount == null ? "" : sessionAccount.deviceId;
            // For example, a BIND_USER request with a cached account sends that account's user id
            // as both requestUserId and bindUserId, plus its token; a plain login sends only
            // requestUserId.
            return LoginUrlQuest.UrlParams.build(activity, clientId, sessionUserId, requestUserId, bindUserId, bindingToken, loginData.request, loginType);
        } else {
            // 动态登录页面
            if (loginData != null && !TextUtils.isEmpty(loginData.sessionToken)) {
                return loginData.sessionToken;
            }
        }
        // Null here means an UNKNOWN type without a session token, which createView treats as a
        // failure.
        return null;
    }

    public void onDestroyPage() {
        if (page != null) {
            page.destroy();
        }
    }

    public void onStartPage() {
        if (page != null) {
            page.start();
        }
    }

    public void setPage(WebViewPage loginPage) {
        this.page = loginPage;
    }

    public View createView(int layoutId, ViewGroup container, WebViewPage.Listener listener) {
        // An empty URL or a missing page ends the flow: the view is closed with a navigation
        // event, the activity finishes and the caller gets null instead of a view.
        String url = getLoginUrl();
        Logger.debug("url:" + url);
        if (TextUtils.isEmpty(url) || this.page == null) {
            uiCallback.handleCloseView(new LoginFlowHandler.LoginNavigation(), loginData.getCallback());
            uiCallback.finishActivity();
            return null;
        }

        page.loadUrl(url);
        page.setListener(listener);
        return page.createView(layoutId, container);
    }

    @Override
    protected void submitLogin(String account, String password) {
        page.start();
    }

    @Override
    public void notifyState(int errorCode, ErrorInfo errorInfo) {
        // Session errors drop the cached token and clear the stored user account, except for
        // quick-login requests. Because cachedAccount stays non-null, the next getLoginUrl does
        // not reload it and still sends its user id, but a bind request then sends a null token.
        if (ErrorException.isSessionError(errorCode)) {
            if (cachedAccount != null) {
                if (!com.netease.mpay.oversea.login.LoginType.isQuickLoginType(loginData.request)) {
                    cachedAccount.token = null;
                    new AccountLoader(activity, SdkContext.getInstance().getGameId()).userStore().clear();
                }
            }
            state.onFailure(errorInfo);
        } else if (ErrorException.isCancelError(errorCode)) {
            state.onError(errorInfo);
        } else {
            // For INHERIT_LOGIN and DYNAMIC_WEB requests, any other error becomes code 10003 with
            // an empty message and the given errorInfo is dropped; other requests pass on the
            // mapped code and the original errorInfo.
            if (loginData != null && (loginData.request == com.netease.mpay.oversea.login.LoginType.INHERIT_LOGIN || loginData.request == com.netease.mpay.oversea.login.LoginType.DYNAMIC_WEB)) {
                state.onFailWithCode(10003, new ErrorInfo(10003, ""));
            } else {
                state.onFailWithCode(ErrorException.mapErrorCode(errorCode), errorInfo);
            }
        }
    }

    /**
     * Picks the type used for the guest check. When the server lists bound types and the panel's
     * own type is not among them, the first listed type wins; a list of [GUEST, X] without the
     * panel's type gives GUEST, so guest is true.
     */
    public void onLoginResult(final LoginResult result) {
        LoginType currentLoginType = loginType;
        if (result.boundAccountTypes != null && !result.boundAccountTypes.isEmpty()
                && !result.boundAccountTypes.contains(currentLoginType)) {
            currentLoginType = result.boundAccountTypes.get(0);
        }
        // Filled only when the server left it empty; finishLogin overwrites it anyway.
        if (result.currentAccountType == null) {
            result.currentAccountType = this.loginType;
        }
        final boolean guest = LoginType.GUEST == currentLoginType;
        // The record keeps the panel's own loginType, not the adjusted one, passes cachedAccount
        // to the builder and stores the request as the login action.
        final AccountInfo2 accountInfo = new AccountInfo2.Builder(
                result.userId, result.token, result.loginToken, result.account, this.loginType,
                result.boundAccountIds, result.boundAccountTypes, result.quickLoginEnabled)
                .from(cachedAccount)
                .securityEmail(result.securityEmail)
                .ageStatus(result.ageStatus)
                .minorStatus(result.minorStatus)
                .loginAction(loginData.request)
                .build();
        fetchAndProceed(result, guest, accountInfo);
    }

    /**
     * Proceed the code after fetch latest AccountBinding from server.
     */
    private void proceedLogin(final AccountInfo2 accountInfo, final LoginResult result, boolean guest) {
        // A non-guest record, or settings that need no permission request, finish at once.
        // Otherwise the permission page is shown first, and finishLogin runs whatever the user
        // answers, since authorized is not read.
        if ((accountInfo != null && LoginType.GUEST != accountInfo.loginType)
                || !SdkContext.getUserSettings().shouldRequestPermission(activity))
            finishLogin(result, guest, accountInfo);
        else
            PermissionRequestPage.start(activity, new PermissionRequestPage.PermissionCallback() {
                @Override
                public void onResult(boolean authorized) {
                    finishLogin(result, guest, accountInfo);
                }
            });
    }

    private void finishLogin(final LoginResult result, boolean guest, AccountInfo2 accountInfo) {
        // save account
        if (!guideShown) {
            // Skipped entirely once the inherited guideShown flag is set.
            new AccountLoader(activity, SdkContext.getInstance().getGameId())
                    .userStore().save(accountInfo);
        }

        // Replaces any type set in onLoginResult with the type stored in the record.
        result.currentAccountType = accountInfo.loginType;

        AccountInfo current = new AccountLoader(activity, SdkContext.getInstance().getGameId()).deviceStore().load();
        // With loginData present, success is delivered only after the user confirms the dialog,
        // and the device id is read from the device record at that moment; guests also see a bind
        // hint. The page then closes with the result, as on the other success paths.
        if (loginData != null) {
            String message = activity.getString(R.string.netease_mpay_oversea__inherit_login_success);
            if (LoginType.GUEST == result.currentAccountType) {
                message += "\n" + activity.getString(R.string.netease_mpay_oversea__login_guest_bind_tips);
            }
            DialogBuilder.create(activity, message, activity.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AccountInfo info = new AccountLoader(activity, SdkContext.getInstance().getGameId()).deviceStore().load();
                    LoginFlowHandler.LoginSuccessEvent event = new LoginFlowHandler.LoginSuccessEvent(loginData.request, info != null ? info.deviceId : "", result);
                    uiCallback.finishLoginResult(event);
                    uiCallback.notifyLoginSuccess(event, loginData.getCallback());
                }
            }).show();

        } else {
            // Without loginData, success goes straight to the flow state with the device id, or an
            // empty string when there is no device record, and the guest flag from onLoginResult.
            state.onLoginSuccess(current != null ? current.deviceId : "", result, guest);
        }
    }
}
