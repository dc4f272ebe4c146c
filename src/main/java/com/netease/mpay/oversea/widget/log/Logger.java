/*
 * Static logging under one tag; info and debug messages depend on the enabled flag, while
 * Throwables are logged whatever it says.
 */
package com.netease.mpay.oversea.widget.log;

import android.util.Log;

/**
 * The SDK's log. Messages are written only in debug mode; exceptions are always written.
 */
public class Logger {
    private static final String TAG = "mpay_oversea";
    /**
     * Volatile, so a change made on one thread is seen by loggers on others.
     */
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void log(String message) {
        if (enabled) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void log(String tag, String message) {
        // The caller's tag becomes a prefix of the message; the Android tag stays TAG.
        log(tag + ": " + message);
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void log(Throwable e) {
        Log.w(TAG, e);
    }

    public static void error(Throwable e) {
        Log.e(TAG, "error", e);
    }

    public static void logError(Throwable e) {
        error(e);
    }

    public static void logException(Throwable e) {
        Log.w(TAG, "exception", e);
    }
}
