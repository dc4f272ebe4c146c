/*
 * Stand-in for Google Sign-In's GoogleSignInClient; see GoogleSignIn for how it answers.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

/**
 * silentSignIn finishes its Task at once and fails with IllegalStateException, where Play
 * services' fails with an ApiException carrying the status.
 */
public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return GoogleSignIn.signInIntent(options);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInResult result = GoogleSignIn.silentSignIn(options);
        if (result.isSuccess()) {
            return Task.forResult(result.getSignInAccount());
        }
        int code = result.getStatus().getStatusCode();
        return code == Status.SIGN_IN_CANCELLED ? Task.<GoogleSignInAccount>forCanceled()
                : Task.<GoogleSignInAccount>forException(new IllegalStateException("sign-in status " + code));
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        return Task.forResult(null);
    }
}
