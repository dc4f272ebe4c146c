/*
 * Stand-in for Twitter Kit's Twitter entry point: initialize() sets up TwitterCore.
 * It also keeps the kit's logger and debug mode.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {
    private static DefaultLogger logger = new DefaultLogger(Log.DEBUG);
    private static boolean debug;

    private Twitter() {
    }

    public static void initialize(TwitterConfig config) {
        TwitterCore.initialize(config.twitterAuthConfig);
        logger = config.logger != null ? config.logger : logger;
        debug = config.debug;
    }

    public static DefaultLogger getLogger() {
        return logger;
    }

    public static boolean isDebug() {
        return debug;
    }
}
