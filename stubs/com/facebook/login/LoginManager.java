/*
 * Stand-in for the Facebook SDK's LoginManager. logInWithReadPermissions signs in at once: it makes
 * a user id and a token with the asked permissions, keeps the token as the current one and tells
 * the registered callback. A test sets nextAnswer to CANCEL or FAIL to make the next login (or
 * token refresh) answer so.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.HashSet;

import standin.signin.StandInAnswer;

public class LoginManager {
    public static StandInAnswer nextAnswer = StandInAnswer.SUCCESS;

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    /** The device's Facebook user: the same one logs in again after a log-out. */
    private String deviceUserId;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public static synchronized StandInAnswer takeAnswer() {
        StandInAnswer answer = nextAnswer;
        nextAnswer = StandInAnswer.SUCCESS;
        return answer;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The CallbackManager is ignored and results go straight to this callback, where the
        // Facebook SDK delivers them through the manager's onActivityResult.
        this.callback = callback;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> cb = callback;
        StandInAnswer answer = takeAnswer();
        if (answer == StandInAnswer.CANCEL) {
            if (cb != null) {
                cb.onCancel();
            }
            return;
        }
        if (answer == StandInAnswer.FAIL) {
            if (cb != null) {
                cb.onError(new FacebookException("Login failed (" + loginBehavior + ")"));
            }
            return;
        }
        if (deviceUserId == null) {
            deviceUserId = String.valueOf(StandInAnswer.newNumericId());
        }
        AccessToken token = AccessToken.issue(deviceUserId, permissions == null ? new HashSet<String>() : new HashSet<>(permissions));
        AccessToken.setCurrentAccessToken(token);
        if (cb != null) {
            cb.onSuccess(new LoginResult(token));
        }
    }
}
