/*
 * Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in account's id and the
 * credentials the options asked for.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Carries only an id, tokens, e-mail and a name, while Play services' account also gives scopes, a
 * photo URL and an Account.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String idToken;
    private final String serverAuthCode;
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String id, String idToken, String serverAuthCode, String email, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
