package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;

/**
 * The entry points of a channel's sign-in, one name each. Sign-in results go to the provider's
 * callback, which hands them to the AuthListener set by loginWithListener or
 * authorizeSilentlyWithListener.
 */
public interface ThirdPartyApi {
    /**
     * Interactive sign-in; with useLocalCredentials the channel's cached credentials are tried
     * first.
     */
    void login(Activity activity, boolean useLocalCredentials);

    /**
     * Sign-in from the channel's kept session, without a screen.
     */
    void silentLogin(Activity activity);

    /**
     * Ends the channel's session; postExecutor, when given, runs once it has ended.
     */
    void logout(Activity activity, Runnable postExecutor);

    /**
     * Whether the channel's session belongs to the bound uid: answers cb.isAuthValid (300 valid).
     */
    void checkAuth(Activity activity, String uid, CheckApiAuthCallback cb);

    /**
     * The channel's credentials for the bound uid, signing in again when needed: answers the
     * listener with the uid, token and scopes, or a failure code.
     */
    void syncAuth(Activity activity, String uid, SyncApiAuthCallback listener);
}
