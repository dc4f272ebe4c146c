/*
 * Renews the stored account's server session from a fresh third-party credential. refresh starts a
 * new thread that asks ThirdApiDispatcher to re-authorize the account with its provider. On
 * success, and only if the account is still valid, performRefreshLogin turns the credential into a
 * REFRESH-scene LoginRequest with the parameters that provider's login expects, and runs it
 * through LoginFlowTask. Every outcome is only logged here; the caller of refresh receives no
 * result.
 */
package com.netease.mpay.oversea.account.refresh;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.login.flow.LoginFlowTask;
import com.netease.mpay.oversea.thirdapi.AuthListener;
import com.netease.mpay.oversea.thirdapi.ThirdApiDispatcher;
import com.netease.mpay.oversea.thirdapi.ThirdApiError;
import com.netease.mpay.oversea.ui.callback.LoginCallback;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.Set;

public class AccountRefresher {
    protected Activity activity;
    protected String appKey;
    /**
     * The account being refreshed; its loginType picks the branch in performRefreshLogin, and its
     * userId goes into every request built there.
     */
    protected AccountInfo2 account;

    public AccountRefresher(Activity activity, String appKey, AccountInfo2 account) {
        this.activity = activity;
        this.appKey = appKey;
        this.account = account;
    }

    public void refresh() {
        // Without an account there is nothing to refresh, and there is no callback to report that.
        if (account == null) {
            return;
        }

        // refresh returns at once; the provider call and everything after it run on a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ThirdApiDispatcher.refreshAuth(activity, account, new AuthListener() {
                    @Override
                    public void onSuccess(String account, String credential, Set<String> grantedPermissions) {
                        // The account is checked after the provider has already succeeded, so an
                        // account that was signed out meanwhile drops the fresh credential.
                        if(!AccountRefresher.this.account.isValid())return;
                        // The listener's account parameter shadows the field. It is the
                        // provider-side account string and is passed on as channelName, while the
                        // stored account is reached through AccountRefresher.this.
                        performRefreshLogin(account, credential, new LoginCallback() {
                            @Override
                            public void onLoginSuccess(String userId, LoginResult loginResult, boolean isAutoLogin) {
                                Logger.log("onSuccess", "uid:" +loginResult.userId);
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                Logger.log("onRoleError", "code:" +errorInfo.code);
                            }

                            @Override
                            public void onFailWithCode(int errorCode, ErrorInfo errorInfo) {
                                Logger.log("onFailure", "code:" +errorCode);
                            }

                            @Override
                            public void onFailure(ErrorInfo errorInfo) {
                                Logger.log("onLogout", "code:" +errorInfo.code);
                            }
                        });
                    }

                    @Override
                    public void onFailure(ThirdApiError error) {
                        // A provider failure is logged with the login type, and no server request
                        // is made.
                        Logger.log("onFailed", "refresh failed:"+AccountRefresher.this.account.loginType.name());
                    }
                });
            }
        }).start();
    }

    /**
     * Branches are tried in order, and the first match builds and runs one LoginFlowTask. A login
     * type that matches no branch makes no request and never calls the callback. For most types, a
     * branch matches only while that type is enabled in the user settings.
     */
    private void performRefreshLogin(String channelName, String credential, LoginCallback callback) {
        LoginRequest loginData;
        // A type that is refreshable and enabled takes this generic path, with the credential
        // alone and no extra parameters, so it never reaches its own provider branch below.
        if (account.loginType.isRefreshable() && SdkContext.getUserSettings().isLoginTypeEnabled(account.loginType)) {
            loginData = LoginRequest.create(account.loginType, credential, null, null,
                    account.userId, true,com.netease.mpay.oversea.login.LoginType.REFRESH,null);
            new LoginFlowTask(activity, appKey, loginData,
                    false, callback).execute();
            return;
        }else if(account.loginType.equals(LoginType.GOOGLE)&& SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.GOOGLE)){
            ArrayList<RequestParam> params = new ArrayList<>();
            params.add(new StringParam("auth_code", credential));
            loginData = LoginRequest.create(LoginType.GOOGLE, credential, null, null,
                    account.userId,true,com.netease.mpay.oversea.login.LoginType.REFRESH, params);
            new LoginFlowTask(activity, appKey, loginData,
                    false, callback).execute();
            return;
        }else if(account.loginType.equals(LoginType.FACEBOOK)&& SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.FACEBOOK)){
            ArrayList<RequestParam> params = new ArrayList<>();
            params.add(new StringParam("account", channelName));
            params.add(new StringParam("access_token", credential));
            loginData = LoginRequest.create(LoginType.FACEBOOK, credential, null, null,
                    account.userId,true,com.netease.mpay.oversea.login.LoginType.REFRESH, params);
            new LoginFlowTask(activity, appKey, loginData,
                    false, callback).execute();
            return;
        } else if(account.loginType.equals(LoginType.TWITTER) && SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.TWITTER)){
            ArrayList<RequestParam> params = new ArrayList<>();
            params.add(new StringParam("auth_credential", credential));
            loginData = LoginRequest.create(LoginType.TWITTER, credential, null, null,
                    account.userId,true,com.netease.mpay.oversea.login.LoginType.REFRESH, params);
            new LoginFlowTask(activity, appKey, loginData,
                    false, callback).execute();
            return;
        } else if(account.loginType.equals(LoginType.LINE) && SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.LINE)){
            ArrayList<RequestParam> params = new ArrayList<>();
            params.add(new StringParam("access_token", credential));
            // Each LINE branch tags its request with a fixed version string: v2.1 here and v3.0
            // for LINE_GAME.
            params.add(new StringParam("line_ver", "v2.1"));
            loginData = LoginRequest.create(LoginType.LINE, null, null, null,
                    account.userId,true,com.netease.mpay.oversea.login.LoginType.REFRESH, params);
            new LoginFlowTask(activity, appKey, loginData,
                    false, callback).execute();
            return;
        } else if(account.loginType.equals(LoginType.LINE_GAME) && SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.LINE_GAME)){
            ArrayList<RequestParam> params = new ArrayList<>();
            params.add(new StringParam("line_game_ver", "v3.0"));
            params.add(new StringParam("access_token", credential));
            loginData = LoginRequest.create(LoginType.LINE_GAME, null, null, null,
                    account.userId,true,com.netease.mpay.oversea.login.LoginType.REFRESH, params);
            new LoginFlowTask(activity, appKey, loginData,
                    false, callback).execute();
            return;
        } else if(account.loginType.equals(LoginType.AMAZON) && SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.AMAZON)){
            ArrayList<RequestParam> params = new ArrayList<>();
            params.add(new StringParam("access_token", credential));
            loginData = LoginRequest.create(LoginType.AMAZON, null, null, null,
                    account.userId,true,com.netease.mpay.oversea.login.LoginType.REFRESH, params);
            new LoginFlowTask(activity, appKey, loginData,
                    false, callback).execute();
            return;
        } else if(account.loginType.equals(LoginType.HUAWEI)){
            ArrayList<RequestParam> params = new ArrayList<>();
            // The Huawei credential is sent as id_token rather than access_token.
            params.add(new StringParam("id_token", credential));
            loginData = LoginRequest.create(LoginType.HUAWEI, null, null, null,
                    account.userId,true,com.netease.mpay.oversea.login.LoginType.REFRESH, params);
            new LoginFlowTask(activity, appKey, loginData,
                    false, callback).execute();
            return;
        } else if(account.loginType.equals(LoginType.KAKAO)){
            ArrayList<RequestParam> params = new ArrayList<>();
            params.add(new StringParam("access_token", credential));
            loginData = LoginRequest.create(LoginType.KAKAO, null, null, null,
                    account.userId,true,com.netease.mpay.oversea.login.LoginType.REFRESH, params);
            new LoginFlowTask(activity, appKey, loginData,
                    false, callback).execute();
            return;
        }  else if(account.loginType.equals(LoginType.NAVER)){
            ArrayList<RequestParam> params = new ArrayList<>();
            params.add(new StringParam("access_token", credential));
            loginData = LoginRequest.create(LoginType.NAVER, null, null, null,
                            account.userId,true,com.netease.mpay.oversea.login.LoginType.REFRESH, params);
            new LoginFlowTask(activity, appKey, loginData,
                    false, callback).execute();
            return;
        } else if(account.loginType.equals(LoginType.GUEST)){
            if(TextUtils.isEmpty(account.account))return;
            ArrayList<RequestParam> params = new ArrayList<>();
            params.add(new StringParam("account", account.account));
            loginData = LoginRequest.create(LoginType.GUEST, account.account,
                    null, null, account.userId, true,com.netease.mpay.oversea.login.LoginType.REFRESH, params);
            new LoginFlowTask(activity, appKey, loginData, false, callback).execute();
        }
    }
}
