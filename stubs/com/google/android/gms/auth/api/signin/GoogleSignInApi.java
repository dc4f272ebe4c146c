/*
 * Stand-in for Google Sign-In's GoogleSignInApi (Auth.GoogleSignInApi), the sign-in calls over the
 * older GoogleApiClient; see GoogleSignIn for how it answers.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return GoogleSignIn.signInIntent(client.getOptions(Auth.GOOGLE_SIGN_IN_API));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return GoogleSignIn.resultFromIntent(data);
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(GoogleSignIn.silentSignIn(client.getOptions(Auth.GOOGLE_SIGN_IN_API)));
    }

    public void signOut(GoogleApiClient client) {
        GoogleSignIn.signOut();
    }
}
