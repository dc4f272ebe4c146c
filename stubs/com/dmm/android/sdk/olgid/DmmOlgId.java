/*
 * Stand-in for the DMM OLG-ID SDK. initializeSDK() takes the app's DMM keys; login() signs in at
 * once as the device's DMM user (the same one each time) with a token it makes, naming that user,
 * and keeps it, so getAccessToken answers from it until logout. A test sets nextAnswer to CANCEL or
 * FAIL to make the next login answer so.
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
    /** The device's DMM user: the same one logs in again after a logout. */
    private String deviceUserId;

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
                if (deviceUserId == null) {
                    deviceUserId = String.valueOf(StandInAnswer.newNumericId());
                }
                accessToken = StandInAnswer.newToken("dmm." + deviceUserId);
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
