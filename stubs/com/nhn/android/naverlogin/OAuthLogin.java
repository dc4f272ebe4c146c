/*
 * Stand-in for the Naver login SDK (4.x) OAuthLogin. startOauthLoginActivity signs in at once as
 * the device's Naver user (the same one each time) with a token it makes, naming that user, and
 * keeps it, so getAccessToken and getState answer from it until logoutAndDeleteToken. A test sets
 * nextAnswer to CANCEL or FAIL to make the next login answer so.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.data.OAuthLoginState;

import standin.signin.StandInAnswer;

public class OAuthLogin {
    public static StandInAnswer nextAnswer = StandInAnswer.SUCCESS;

    private static final OAuthLogin INSTANCE = new OAuthLogin();

    private String clientId;
    /** The device's Naver user: the same one logs in again after a logout. */
    private String deviceUserId;
    private String accessToken;
    private boolean appLoginOnly;
    private OAuthErrorCode lastErrorCode = OAuthErrorCode.NONE;
    private String lastErrorDesc = "";

    public static OAuthLogin getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String clientId, String clientSecret, String clientName) {
        boolean ok = clientId != null && !clientId.isEmpty() && clientSecret != null && !clientSecret.isEmpty();
        this.clientId = ok ? clientId : null;
    }

    /**
     * Only changes the failure message here; the SDK then logs in through the Naver app alone.
     */
    public synchronized void enableNaverAppLoginOnly() {
        appLoginOnly = true;
    }

    public synchronized void enableWebViewLoginOnly() {
        appLoginOnly = false;
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        boolean success;
        synchronized (this) {
            StandInAnswer answer = nextAnswer;
            nextAnswer = StandInAnswer.SUCCESS;
            if (clientId == null) {
                fail(OAuthErrorCode.NOT_INITIALIZED, "init() was not called with a client id and secret");
            } else if (answer == StandInAnswer.CANCEL) {
                fail(OAuthErrorCode.CLIENT_USER_CANCEL, "user canceled");
            } else if (answer == StandInAnswer.FAIL) {
                fail(OAuthErrorCode.ERROR_NO_CATAGORIZED, appLoginOnly ? "app login failed" : "web login failed");
            } else {
                if (deviceUserId == null) {
                    deviceUserId = StandInAnswer.newId("naver");
                }
                accessToken = StandInAnswer.newToken("naver." + deviceUserId);
                lastErrorCode = OAuthErrorCode.NONE;
                lastErrorDesc = "";
            }
            success = accessToken != null && lastErrorCode == OAuthErrorCode.NONE;
        }
        // Runs before this call returns; the SDK answers later, after its login screen.
        handler.run(success);
    }

    private void fail(OAuthErrorCode code, String desc) {
        lastErrorCode = code;
        lastErrorDesc = desc;
    }

    public synchronized String getAccessToken(Context context) {
        return accessToken;
    }

    public synchronized boolean logoutAndDeleteToken(Context context) {
        boolean had = accessToken != null;
        accessToken = null;
        return had;
    }

    public synchronized OAuthLoginState getState(Context context) {
        return clientId == null ? OAuthLoginState.NEED_INIT : accessToken == null ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.OK;
    }

    public synchronized OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public synchronized String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }
}
