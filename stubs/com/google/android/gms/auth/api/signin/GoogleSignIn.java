/*
 * Stand-in for Google Sign-In (GoogleSignIn and the sign-in screen behind its intent). The sign-in
 * intent already holds the answer: the host returns it as the result data (RESULT_OK, or
 * RESULT_CANCELED for a cancel), and reading the result keeps the account as the signed-in one,
 * which silent sign-in and getLastSignedInAccount answer from until sign-out. A test sets
 * nextAnswer to CANCEL or FAIL to make the next sign-in answer so.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

import standin.signin.StandInAnswer;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_STATUS = "standin.status";
    private static final String EXTRA_ID = "standin.id";
    private static final String EXTRA_ID_TOKEN = "standin.id_token";
    private static final String EXTRA_AUTH_CODE = "standin.auth_code";
    private static final String EXTRA_EMAIL = "standin.email";

    public static StandInAnswer nextAnswer = StandInAnswer.SUCCESS;

    private static GoogleSignInAccount lastAccount;
    /** The device's Google account: the same one signs in again after a sign-out. */
    private static String deviceAccountId;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        // Kept only in memory, so it is lost when the process ends; Google's stays stored across
        // restarts.
        return lastAccount;
    }

    private static synchronized StandInAnswer takeAnswer() {
        StandInAnswer answer = nextAnswer;
        nextAnswer = StandInAnswer.SUCCESS;
        return answer;
    }

    private static synchronized GoogleSignInAccount newAccount(GoogleSignInOptions options) {
        if (deviceAccountId == null) {
            deviceAccountId = String.valueOf(100000000000000000L + StandInAnswer.newNumericId());
        }
        String id = deviceAccountId;
        String idToken = options.idTokenClientId != null ? StandInAnswer.newToken("google-id-token") : null;
        String authCode = options.serverClientId != null ? StandInAnswer.newToken("4/google-auth-code." + id) : null;
        String email = options.email ? "user" + id + "@example.com" : null;
        // The display name is set even when profile was not requested, where Google's gives null.
        return new GoogleSignInAccount(id, idToken, authCode, email, "Player " + id);
    }

    static Intent signInIntent(GoogleSignInOptions options) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        StandInAnswer answer = takeAnswer();
        if (answer == StandInAnswer.SUCCESS) {
            GoogleSignInAccount account = newAccount(options);
            intent.putExtra(EXTRA_STATUS, Status.SUCCESS);
            intent.putExtra(EXTRA_ID, account.getId());
            intent.putExtra(EXTRA_ID_TOKEN, account.getIdToken());
            intent.putExtra(EXTRA_AUTH_CODE, account.getServerAuthCode());
            intent.putExtra(EXTRA_EMAIL, account.getEmail());
        } else {
            intent.putExtra(EXTRA_STATUS, answer == StandInAnswer.CANCEL ? Status.SIGN_IN_CANCELLED : Status.SIGN_IN_FAILED);
        }
        return intent;
    }

    static GoogleSignInResult resultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        int status = data.getIntExtra(EXTRA_STATUS, Status.SIGN_IN_FAILED);
        if (status != Status.SUCCESS) {
            return new GoogleSignInResult(null, new Status(status));
        }
        String id = data.getStringExtra(EXTRA_ID);
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_AUTH_CODE), data.getStringExtra(EXTRA_EMAIL), "Player " + id);
        synchronized (GoogleSignIn.class) {
            lastAccount = account;
        }
        return new GoogleSignInResult(account, new Status(Status.SUCCESS));
    }

    /** Signs in again without a screen, only when an account is signed in. */
    static GoogleSignInResult silentSignIn(GoogleSignInOptions options) {
        StandInAnswer answer = takeAnswer();
        if (answer != StandInAnswer.SUCCESS) {
            return new GoogleSignInResult(null, new Status(answer == StandInAnswer.CANCEL ? Status.SIGN_IN_CANCELLED : Status.SIGN_IN_FAILED));
        }
        synchronized (GoogleSignIn.class) {
            if (lastAccount == null) {
                return new GoogleSignInResult(null, new Status(Status.SIGN_IN_REQUIRED));
            }
            lastAccount = newAccount(options);
            return new GoogleSignInResult(lastAccount, new Status(Status.SUCCESS));
        }
    }

    static synchronized void signOut() {
        lastAccount = null;
    }
}
