/*
 * Stand-in for Twitter Kit's Twitter entry point: initialize() sets up TwitterCore.
 */
package com.twitter.sdk.android.core;

public class Twitter {
    private Twitter() {
    }

    public static void initialize(TwitterConfig config) {
        TwitterCore.initialize(config.twitterAuthConfig);
    }
}
