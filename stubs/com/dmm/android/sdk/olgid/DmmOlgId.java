/*
 * Stand-in for the DMM OLG-ID SDK. initializeSDK() takes the app's DMM keys; login() signs in at
 * once with a token it makes and keeps it, so getAccessToken answers from it until logout. A test
 * sets nextAnswer to CANCEL or FAIL to make the next login answer so.
 */
package com.dmm.android.sdk.olgid;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dmm.android.sdk.olgid.error.DmmOlgIdInitializeException;

import standin.signin.StandInAnswer;

public class DmmOlgId {
    public static StandInAnswer nextAnswer = StandInAnswer.SUCCESS;

    private static final DmmOlgId INSTANCE = new DmmOlgId();

    private String appId;
    private String accessToken;

    public static void initializeSDK(Context context, String appId, String consumerKey, String consumerSecret,
                                     String clientId, String clientSecret, String sandboxHost, String userAgent, String extra)
            throws DmmOlgIdInitializeException {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerSecret)
                || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
            throw new DmmOlgIdInitializeException("DMM app id, consumer and client keys are required");
        }
        synchronized (INSTANCE) {
            INSTANCE.appId = appId;
        }
    }

    public static DmmOlgId getInstance() {
        return INSTANCE;
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public void login(Activity activity, DmmOlgIdLoginListener listener) {
        StandInAnswer answer;
        String token = null;
        synchronized (this) {
            answer = nextAnswer;
            nextAnswer = StandInAnswer.SUCCESS;
            if (appId != null && answer == StandInAnswer.SUCCESS) {
                accessToken = StandInAnswer.newToken("dmm-" + appId);
                token = accessToken;
            }
        }
        if (token != null) {
            listener.onSuccess(token);
        } else if (appId == null) {
            listener.onError("DMM OLG-ID SDK is not initialized");
        } else if (answer == StandInAnswer.CANCEL) {
            listener.onCancel();
        } else {
            listener.onError("DMM login failed");
        }
    }

    public synchronized void logout() {
        accessToken = null;
    }
}
