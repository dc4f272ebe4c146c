/*
 * Stand-in for Google Sign-In's GoogleSignInOptions: what a sign-in asks for (games sign-in,
 * profile, e-mail, an id token or a server auth code).
 */
package com.google.android.gms.auth.api.signin;

/**
 * DEFAULT_SIGN_IN asks for no profile here, while Play services' asks for id and profile;
 * requestIdToken and requestServerAuthCode keep differing client ids unchecked, where Play
 * services' Builder rejects a mismatch.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false, false, null, null);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true, false, false, null, null);

    final boolean games;
    final boolean profile;
    final boolean email;
    final String idTokenClientId;
    final String serverClientId;

    GoogleSignInOptions(boolean games, boolean profile, boolean email, String idTokenClientId, String serverClientId) {
        this.games = games;
        this.profile = profile;
        this.email = email;
        this.idTokenClientId = idTokenClientId;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private final boolean games;
        private boolean profile;
        private boolean email;
        private String idTokenClientId;
        private String serverClientId;

        public Builder(GoogleSignInOptions base) {
            this.games = base.games;
            this.profile = base.profile;
            this.email = base.email;
            this.idTokenClientId = base.idTokenClientId;
            this.serverClientId = base.serverClientId;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(games, profile, email, idTokenClientId, serverClientId);
        }
    }
}
