/*
 * Signs in again with a saved account's user id and token, and turns the outcome into
 * LoginFlowHandler events. The constructor loads the account once, from the quick-login store for
 * quick-login requests and otherwise from the current-user store. submitLogin builds the request
 * parameters, runs a LoginFlowTask, and maps its success, error and failure callbacks to
 * LoginSuccessEvent, LoginBindAction or AuthFailEvent. On failure, the account's own login page
 * may be opened instead of reporting an error.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.error.ErrorDisplayMode;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.login.flow.LoginFlowTask;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.thirdapi.ThirdApiError;
import com.netease.mpay.oversea.ui.LoginFlowHandler.AuthFailEvent;
import com.netease.mpay.oversea.ui.LoginFlowHandler.LoginBindAction;
import com.netease.mpay.oversea.ui.LoginFlowHandler.LoginSuccessEvent;

import java.util.ArrayList;

public class TokenLoginPage extends LoginFlowController {

    /**
     * Null when no stored account matched. After a successful login it is replaced with the
     * account now held in the user store.
     */
    private AccountInfo2 accountInfo;

    public TokenLoginPage(Activity activity, TransmissionData.LoginData loginData, LoginFlowHandler uiCallback) {
        super(activity, LoginType.TOKEN, loginData, uiCallback);
        this.accountInfo = buildLoginInfo();
    }

    /**
     * Called once from the constructor. A null result makes submitLogin dispatch a bind action
     * instead of sending any request.
     */
    private AccountInfo2 buildLoginInfo() {
        // Quick login looks the account up by name, otherwise the current account is used
        if (com.netease.mpay.oversea.login.LoginType.isQuickLoginType(loginData.request)) {
            return new AccountLoader(activity, SdkContext.getInstance().getGameId())
                    .quickLoginStore().findByUserId(loginData.loginName);

        } else {
            return new AccountLoader(activity, SdkContext.getInstance().getGameId()).userStore().load();
        }
    }

    /**
     * Always returns an empty ErrorInfo, whatever error is passed in.
     */
    @Override
    protected ErrorInfo buildLoginError(ThirdApiError errInfo) {
        return new ErrorInfo();
    }

    /**
     * The login data travels as a Parcelable inside a Bundle, both under the key "data". Launch
     * type 0 selects the page.
     */
    public static void start(Activity activity, TransmissionData.LoginData loginData) {
        Intent intent = new Intent();
        Bundle bundleData = new Bundle();
        bundleData.putParcelable("data", loginData);
        intent.putExtra("data", bundleData);
        ActivityLauncher.startWithLaunchType(activity, 0, intent);
    }


    /**
     * The credentials come from the stored account, not from the two arguments.
     */
    @Override
    protected void submitLogin(String thirdApiToken, String thirdApiOpenId) {
        if (accountInfo == null) {
            uiCallback.dispatchEvent(new LoginBindAction(loginData.request, new ErrorInfo()), loginData.getCallback());
            return;
        }

        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("user_id", accountInfo.userId));
        params.add(new StringParam("token", accountInfo.token));
        params.add(new StringParam("support_account_types", SdkContext.getUserSettings().getAccountTypesJson(activity)));
        // The type is sent only when it is known. getValue() + "" turns the int into its decimal
        // text.
        if (accountInfo.loginType != LoginType.UNKNOWN) {
            params.add(new StringParam("account_type", accountInfo.loginType.getValue() + ""));
        }

        LoginFlowTask task = new LoginFlowTask(
                activity, SdkContext.getInstance().getGameId(),
                LoginRequest.create(LoginType.TOKEN, null, null, null, accountInfo.userId, true,
                        loginData.request, params),
                false,
                new com.netease.mpay.oversea.ui.callback.LoginCallback() {
                    @Override
                    public void onLoginSuccess(String openId, LoginResult loginSession, boolean canLogout) {
                        // The account is reloaded from the user store even after a quick login.
                        // Its type is copied into the session, so the reported type matches the
                        // stored current account.
                        AccountLoader loader = new AccountLoader(activity, SdkContext.getInstance().getGameId());
                        accountInfo = loader.userStore().load();
                        if(accountInfo != null){
                            loginSession.currentAccountType = accountInfo.loginType;
                        }
                        // Only a caller callback that implements the nested LoginCallback gets the
                        // account, and it gets it before the success event is dispatched.
                        if (loginData.getCallback() instanceof LoginCallback) {
                            LoginCallback ltc = (LoginCallback) loginData.getCallback();
                            if (ltc != null) {
                                ltc.onLoginInfo(accountInfo);
                            }
                        }
                        uiCallback.dispatchEvent(new LoginSuccessEvent(loginData.request, openId, loginSession), loginData.getCallback());
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        uiCallback.dispatchEvent(new LoginBindAction(loginData.request, errorInfo), loginData.getCallback());
                    }

                    @Override
                    public void onFailWithCode(int errCode, ErrorInfo errInfo) {
                        uiCallback.dispatchEvent(new LoginBindAction(loginData.request, errInfo), loginData.getCallback());
                    }

                    // The first branch handles a missing account. The second handles a quick
                    // login, which fails quietly and carries the account type and user id. In the
                    // last branch, the account's own login page may take over.
                    @Override
                    public void onFailure(ErrorInfo e) {
                        if (accountInfo == null) {
                            if (loginData.request == com.netease.mpay.oversea.login.LoginType.AUTO_LOGIN) {
                                // An auto-login failure turns auto login off and reports the
                                // session as expired. Any other request type reports the
                                // unknown-type message instead.
                                SdkContext.getUserSettings().autoLoginEnabled.set(false);
                                e.message = activity.getString(R.string.netease_mpay_oversea__login_expired);
                            } else {
                                e.message = activity.getString(R.string.netease_mpay_oversea__login_unknown_type);
                            }
                            uiCallback.dispatchEvent(new AuthFailEvent(loginData.request, e), loginData.getCallback());
                        } else if (com.netease.mpay.oversea.login.LoginType.isQuickLoginType(loginData.request)) {
                            e.displayMode = ErrorDisplayMode.NO_ALERTER;
                            uiCallback.dispatchEvent(new AuthFailEvent(accountInfo.loginType.getValue(), accountInfo.userId, loginData.request, e), loginData.getCallback());
                        } else {
                            // If the account's own channel can sign in again, its login page opens
                            // and this flow finishes without dispatching an error.
                            boolean isMatch = openLoginPage(accountInfo.loginType, e);
                            if (isMatch) {
                                uiCallback.finishActivity();
                            } else {
                                if (loginData.request == com.netease.mpay.oversea.login.LoginType.AUTO_LOGIN) {
                                    SdkContext.getUserSettings().autoLoginEnabled.set(false);
                                    e.message = activity.getString(R.string.netease_mpay_oversea__login_expired);
                                } else {
                                    e.message = activity.getString(R.string.netease_mpay_oversea__login_unknown_type);
                                }
                                uiCallback.dispatchEvent(new AuthFailEvent(loginData.request, e), loginData.getCallback());
                            }

                        }
                    }
                }
        );
        // The callbacks above run only after the task completes, and they may replace accountInfo
        // then.
        task.execute();
    }

    /**
     * Extends the SDK login callback so a caller can receive the signed-in account before the
     * success event.
     */
    public interface LoginCallback extends MpayLoginCallback {
        void onLoginInfo(AccountInfo2 info);
    }
}
