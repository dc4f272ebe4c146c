/*
 * Renews the session of the account stored for the current game by replaying its user id and token
 * through a TOKEN login in the REFRESH scene. The stored account is loaded once in the
 * constructor, and again after a successful login so that the reported account type comes from
 * storage. Results reach the caller through RefreshCallback as success with a User, as plain
 * failure, or as logout.
 */
package com.netease.mpay.oversea.account.refresh;

import android.app.Activity;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.RefreshCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.login.flow.LoginFlowTask;
import com.netease.mpay.oversea.ui.callback.LoginCallback;

import java.util.ArrayList;

public class SessionRefresher {
    protected Activity activity;
    protected AccountInfo2 account;

    /**
     * The account is read once here; a later refresh uses this copy, or the one reloaded after the
     * previous success.
     */
    public SessionRefresher(Activity activity) {
        this.activity = activity;
        AccountLoader accountLoader = new AccountLoader(activity, SdkContext.getInstance().getGameId());
        account = accountLoader.userStore().load();
    }

    public void refresh(final RefreshCallback refreshCallback) {
        // With nothing stored, the caller is told onFailure at once and no request is made.
        if (account == null) {
            if (refreshCallback != null) {
                refreshCallback.onFailure();
            }
            return;
        }

        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("user_id", account.userId));
        params.add(new StringParam("token", account.token));
        // account_type is sent only for a known type, as its numeric value in text; an UNKNOWN
        // account omits it.
        if (account.loginType != LoginType.UNKNOWN) {
            params.add(new StringParam("account_type", "" + account.loginType.getValue()));
        }
        LoginRequest loginData= LoginRequest.create(LoginType.TOKEN, account.account, null, null, null,
                true, com.netease.mpay.oversea.login.LoginType.REFRESH, params);
        new LoginFlowTask(activity, SdkContext.getInstance().getGameId(), loginData,
                false, new LoginCallback() {
            @Override
            public void onLoginSuccess(String userId, LoginResult loginResult, boolean isAutoLogin) {
                AccountLoader accountLoader = new AccountLoader(activity, SdkContext.getInstance().getGameId());
                // The reload replaces the field, so later refresh calls use this copy. If nothing
                // is stored, currentAccountType stays UNKNOWN, as the LoginResult constructor set
                // it.
                account = accountLoader.userStore().load();
                if (account != null) {
                    loginResult.currentAccountType = account.loginType;
                }
                if (refreshCallback != null) {
                    refreshCallback.onSuccess(new User(loginResult.userId, loginResult.token, loginResult.currentAccountType.getCode(), userId, loginResult.securityEmail,
                            loginResult.minorStatus, LoginType.toUserTypes(loginResult.boundAccountTypes)));
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // onError and onFailWithCode both end in a plain onFailure, so the caller cannot
                // tell them apart; only the flow's onFailure becomes onLogout.
                if (refreshCallback != null) {
                    refreshCallback.onFailure();
                }
            }

            @Override
            public void onFailWithCode(int errorCode, ErrorInfo errorInfo) {
                if (refreshCallback != null) {
                    refreshCallback.onFailure();
                }
            }

            // The stored session no longer counts: the player is signed out.
            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (refreshCallback != null) {
                    refreshCallback.onLogout();
                }
            }
        }).execute();
    }
}
