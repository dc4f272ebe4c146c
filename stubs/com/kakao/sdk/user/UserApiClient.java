/*
 * Stand-in for the Kakao SDK's UserApiClient. Both logins sign in at once as the device's Kakao user
 * (the same one each time): the stand-in exchanges an authorization code for a token it makes,
 * naming that user, keeps it in TokenManager and calls back with it. A test sets nextAnswer to
 * CANCEL or FAIL to make the next login answer with that error instead.
 */
package com.kakao.sdk.user;

import android.content.Context;

import com.kakao.sdk.auth.AuthCodeClient;
import com.kakao.sdk.auth.TokenManager;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.auth.model.Prompt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import standin.signin.StandInAnswer;

public class UserApiClient {
    public static StandInAnswer nextAnswer = StandInAnswer.SUCCESS;

    private static final UserApiClient INSTANCE = new UserApiClient();

    /** The device's Kakao user: the same one logs in again after a logout. */
    private String deviceUserId;

    public static UserApiClient getInstance() {
        return INSTANCE;
    }

    public boolean isKakaoTalkLoginAvailable(Context context) {
        return AuthCodeClient.getInstance().isKakaoTalkLoginAvailable(context);
    }

    /**
     * Signs in even when KakaoTalk is not installed; the Kakao SDK reports an error then.
     */
    public void loginWithKakaoTalk(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback);
    }

    public void loginWithKakaoAccount(Context context, List<Prompt> prompts, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        login(callback);
    }

    private void login(Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        StandInAnswer answer;
        synchronized (UserApiClient.class) {
            answer = nextAnswer;
            nextAnswer = StandInAnswer.SUCCESS;
        }
        if (answer != StandInAnswer.SUCCESS) {
            // Errors are IllegalStateException here; the Kakao SDK reports a cancel as ClientError
            // with cause Cancelled.
            callback.invoke(null, new IllegalStateException(answer == StandInAnswer.CANCEL ? "Cancelled" : "Login failed"));
            return;
        }
        OAuthToken token;
        try {
            String code = AuthCodeClient.getInstance().authorize();
            synchronized (this) {
                if (deviceUserId == null) {
                    deviceUserId = String.valueOf(StandInAnswer.newNumericId());
                }
            }
            token = new OAuthToken(StandInAnswer.newToken("kakao-" + code.hashCode() + "." + deviceUserId),
                    StandInAnswer.newToken("kakao-refresh"));
        } catch (IllegalStateException e) {
            callback.invoke(null, e);
            return;
        }
        TokenManager.getInstance().setToken(token);
        callback.invoke(token, null);
    }

    public void logout(Function1<? super Throwable, Unit> callback) {
        boolean signedIn = TokenManager.getInstance().getToken() != null;
        TokenManager.getInstance().clear();
        callback.invoke(signedIn ? null : new IllegalStateException("Not signed in"));
    }
}
