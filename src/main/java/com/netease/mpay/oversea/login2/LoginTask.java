/*
 * Runs one LoginManager call in the background task framework and reports it through a
 * LoginCallback. Each start method stores its inputs in fields, sets action and calls execute;
 * requestData then switches on action to pick the call. Results of the sign-in actions are saved
 * through AccountManager before being returned. Because the inputs live in fields, a later start
 * call overwrites those of an earlier one.
 */
package com.netease.mpay.oversea.login2;

import android.app.Activity;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.store.AccountManager;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.api.BaseTask;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.net.TaskCallback;

public class LoginTask extends BaseTask<AccountSession> {

    private AccountSession loginResult;
    private LoginType credential;
    private String account;
    private String password;
    private String code;
    private String gameToken;
    private String accountId;
    // selects which request runTask performs
    private int action;


    /**
     * Adapts the task callback to LoginCallback, passing the error's code and message and ignoring
     * the failed action; a null callback drops the outcome.
     */
    public LoginTask(final Activity act, final LoginCallback callback) {
        super(act, SdkContext.getInstance().getGameId(), null, new TaskCallback<AccountSession>() {
            @Override
            public void onSuccess(AccountSession result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int action, ErrorInfo error) {
                if (callback != null) {
                    callback.onError(error.code, error.message);
                }
            }
        });
    }

    /**
     * The password reaches loginWithEmail, which sends it as a recovery code.
     */
    public void startEmailLogin(String user, String pwd) {
        account = user;
        password = pwd;
        action = 106;
        execute();
    }

    /**
     * The token travels as the password argument of loginWithPlatform, and user is read only for
     * HYDRA_EMAIL.
     */
    public void startCredentialLogin(LoginType t, String user, String token) {
        action = 104;
        credential = t;
        account = user;
        code = token;
        execute();
    }

    public void startResultLogin(AccountSession result) {
        loginResult = result;
        action = 103;
        execute();

    }

    public void startEmailOnlyLogin(String user, String pwd) {
        code = pwd;
        account = user;
        action = 102;
        execute();
    }

    /**
     * The account id is kept in gameToken and used as the sub-account to link.
     */
    public void startLinkLogin(String user, String pwd, String accountId) {
        code = pwd;
        account = user;
        gameToken = accountId;
        action = 108;
        execute();
    }

    public void startBindLogin(AccountSession result, String pwd) {
        code = pwd;
        loginResult = result;
        action = 107;
        execute();
    }

    public void startAccountLogin(String user) {
        account = user;
        action = 105;
        execute();
    }

    @Override
    protected AccountSession requestData(TaskContext taskContext) throws ApiException2 {
        switch (action) {
            case 102:
                loginResult = LoginManager.getInstance()
                        .loginWithEmailOnly(activity, account, code, loginResult);
                AccountManager.getInstance(activity, sessionKey).save(loginResult);

                return loginResult;
            case 103:
                return LoginManager.getInstance().refreshSession(activity, loginResult);
            case 104:
                loginResult = LoginManager.getInstance().loginWithPlatform(activity, credential, account,
                        code, loginResult);
                AccountManager.getInstance(activity, sessionKey).save(loginResult);

                return loginResult;
            case 105:
                // verifyAccount returns null, so success is reported with a null session.
                return LoginManager.getInstance().verifyAccount(activity, account);
            case 106:
                loginResult = LoginManager.getInstance().loginWithEmail(activity, account, password);
                AccountManager.getInstance(activity, sessionKey).save(loginResult);

                return loginResult;
            case 107:
                loginResult = LoginManager.getInstance().bindAccount(activity, code, loginResult);
                AccountManager.getInstance(activity, sessionKey).save(loginResult);

                return loginResult;
            case 108:
                return LoginManager.getInstance()
                        .linkAccount(activity, sessionKey, account, code, gameToken);
            // Reached for any action value not listed, such as the initial 0: the stored session
            // for gameToken is looked up and logged in again through its channel with credential
            // and accountId.
            default:
                loginResult = AccountManager.getInstance(activity, sessionKey).findSession(gameToken);
                loginResult = LoginManager.getInstance().loginWithChannel(activity, credential, accountId, loginResult);
                AccountManager.getInstance(activity, sessionKey).save(loginResult);
                return loginResult;
        }
    }

}
