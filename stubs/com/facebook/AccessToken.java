/*
 * Stand-in for the Facebook SDK's AccessToken: the current token is kept in memory (set by the
 * stand-in LoginManager, cleared by logOut or setCurrentAccessToken(null)) and refreshes answer
 * from it at once. A test sets LoginManager.nextAnswer to FAIL to make the next refresh fail.
 */
package com.facebook;

import com.facebook.login.LoginManager;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import standin.signin.StandInAnswer;

public final class AccessToken {
    private static final long LIFETIME_MS = 60L * 24 * 3600 * 1000;
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.expires = expires;
    }

    /** A fresh token for the user, valid for 60 days. */
    public static AccessToken issue(String userId, Set<String> permissions) {
        return new AccessToken(StandInAnswer.newToken("EAAB"), userId, permissions, new Date(System.currentTimeMillis() + LIFETIME_MS));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /**
     * Answers on the calling thread before this method returns, unlike the Facebook SDK, which
     * refreshes over the network and calls back later.
     */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        AccessToken old = getCurrentAccessToken();
        if (old == null) {
            callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
            return;
        }
        if (LoginManager.takeAnswer() != StandInAnswer.SUCCESS) {
            callback.OnTokenRefreshFailed(new FacebookException("Failed to refresh access token"));
            return;
        }
        AccessToken refreshed = issue(old.userId, old.permissions);
        setCurrentAccessToken(refreshed);
        callback.OnTokenRefreshed(refreshed);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
