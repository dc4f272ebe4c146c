/*
 * Stand-in for Twitter Kit's TwitterAuthClient. authorize() signs in at once as the device's
 * Twitter user (the same one each time) with an OAuth token it makes ("<user id>-...", as Twitter's
 * are), keeps the session as the active one and tells the callback. A test sets nextAnswer to
 * CANCEL or FAIL to make the next authorization answer so.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import standin.signin.StandInAnswer;

public class TwitterAuthClient {
    public static StandInAnswer nextAnswer = StandInAnswer.SUCCESS;

    /** The device's Twitter user: the same one signs in again. */
    private static long deviceUserId;

    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterCore core = TwitterCore.getInstance();
        StandInAnswer answer;
        synchronized (TwitterAuthClient.class) {
            answer = nextAnswer;
            nextAnswer = StandInAnswer.SUCCESS;
        }
        pending = callback;
        if (answer == StandInAnswer.SUCCESS) {
            long userId;
            synchronized (TwitterAuthClient.class) {
                if (deviceUserId == 0) {
                    deviceUserId = StandInAnswer.newNumericId();
                }
                userId = deviceUserId;
            }
            TwitterSession session = new TwitterSession(new TwitterAuthToken(
                    userId + "-" + StandInAnswer.newToken("tw"), StandInAnswer.newToken("tws")), userId, "user" + userId);
            core.getSessionManager().setActiveSession(session);
            finish(session, null);
        } else {
            finish(null, answer == StandInAnswer.CANCEL ? "Authorization failed, request was canceled." : "Authorization failed.");
        }
    }

    private void finish(TwitterSession session, String error) {
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (callback == null) {
            return;
        }
        if (session != null) {
            callback.success(new Result<>(session));
        } else {
            // The kit fails with TwitterAuthException here, not TwitterException.
            callback.failure(new TwitterException(error));
        }
    }

    public void cancelAuthorize() {
        finish(null, "Authorization failed, request was canceled.");
    }

    public int getRequestCode() {
        return TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE;
    }

    /** Authorization ends inside authorize(), so a later activity result finds nothing pending. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == getRequestCode() && pending != null) {
            finish(null, "Authorization failed, no result.");
        }
    }

    /** Answers at once with an e-mail address made from the signed-in user's name. */
    public void requestEmail(TwitterSession session, Callback<String> callback) {
        callback.success(new Result<>(session.getUserName() + "@example.com"));
    }
}
