/*
 * Stand-in for Twitter Kit's OAuthSigning: builds the OAuth Echo headers for verify_credentials,
 * signed with HMAC-SHA1 over the app's and the user's secrets (by OAuth1aHeaders).
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.internal.oauth.OAuth1aHeaders;

import java.util.Collections;
import java.util.Map;

public class OAuthSigning {
    static final String VERIFY_CREDENTIALS_URL = "https://api.twitter.com/1.1/account/verify_credentials.json";

    private final TwitterAuthConfig authConfig;
    private final TwitterAuthToken authToken;

    public OAuthSigning(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authConfig = authConfig;
        this.authToken = authToken;
    }

    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials() {
        return new OAuth1aHeaders().getOAuthEchoHeaders(authConfig, authToken, null, "GET", VERIFY_CREDENTIALS_URL,
                Collections.emptyMap());
    }
}
