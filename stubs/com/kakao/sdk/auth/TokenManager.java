/*
 * Stand-in for the Kakao SDK's TokenManager: keeps the signed-in token in memory.
 */
package com.kakao.sdk.auth;

import com.kakao.sdk.auth.model.OAuthToken;

public class TokenManager {
    private static final TokenManager INSTANCE = new TokenManager();

    /**
     * The token is held only in memory and is lost on restart; the Kakao SDK stores it.
     */
    private OAuthToken token;

    public static TokenManager getInstance() {
        return INSTANCE;
    }

    public synchronized OAuthToken getToken() {
        return token;
    }

    public synchronized void setToken(OAuthToken token) {
        this.token = token;
    }

    public synchronized void clear() {
        token = null;
    }
}
