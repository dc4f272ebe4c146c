/*
 * Stand-in for Twitter Kit's DefaultLogger: writes the kit's messages to logcat from the given
 * level up.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    public void w(String tag, String msg) {
        if (Log.WARN >= logLevel) {
            Log.w(tag, msg);
        }
    }
}
