/*
 * Stand-in for Twitter Kit's TwitterConfig and its Builder.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    final Context context;
    final TwitterAuthConfig twitterAuthConfig;
    DefaultLogger logger;
    boolean debug;

    private TwitterConfig(Context context, TwitterAuthConfig twitterAuthConfig) {
        this.context = context;
        this.twitterAuthConfig = twitterAuthConfig;
    }

    /**
     * Unlike the kit's Builder, which throws on a null context, auth config or logger, this one
     * accepts nulls.
     */
    public static class Builder {
        private final Context context;
        private TwitterAuthConfig twitterAuthConfig;
        private DefaultLogger logger;
        private boolean debug;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.twitterAuthConfig = authConfig;
            return this;
        }

        public Builder logger(DefaultLogger logger) {
            this.logger = logger;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfig build() {
            TwitterConfig config = new TwitterConfig(context, twitterAuthConfig);
            config.logger = logger;
            config.debug = debug;
            return config;
        }
    }
}
