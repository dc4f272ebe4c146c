/*
 * Stand-in for Twitter Kit's internal CommonUtils: a misuse of the kit throws in debug mode and is
 * only logged otherwise.
 */
package com.twitter.sdk.android.core.internal;

import com.twitter.sdk.android.core.Twitter;

public class CommonUtils {
    private CommonUtils() {
    }

    public static void logOrThrowIllegalStateException(String logTag, String errorMsg) {
        if (Twitter.isDebug()) {
            throw new IllegalStateException(errorMsg);
        }
        Twitter.getLogger().w(logTag, errorMsg);
    }
}
