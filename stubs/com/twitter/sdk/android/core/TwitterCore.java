/*
 * Stand-in for Twitter Kit's TwitterCore: the app's auth config and the session manager. Like the
 * kit, getInstance() throws until Twitter.initialize() has run. The session is kept across
 * initializations, as the kit keeps it on the device.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static volatile TwitterCore instance;
    private static final SessionManager<TwitterSession> SESSIONS = new SessionManager<>();

    private final TwitterAuthConfig authConfig;

    private TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    static void initialize(TwitterAuthConfig authConfig) {
        instance = new TwitterCore(authConfig);
    }

    public static TwitterCore getInstance() {
        TwitterCore core = instance;
        if (core == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return core;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return SESSIONS;
    }
}
