/*
 * Stand-in for LINE Growthy (analytics for LINE Game): keeps in memory whether it is initialized
 * and, like the SDK, refuses calls before init. It sends nothing.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;

public final class GrowthyManager {
    public enum GrowthyLoggingOption {
        DEFAULT
    }

    public enum LoginType {
        LINE_LOGIN,
        OTHER_LOGIN
    }

    private static String appId;

    private GrowthyManager() {
    }

    public static void enableDebuggingLog(boolean enabled) {
    }

    public static synchronized void init(Context context, String growthyAppId, boolean sandbox, GrowthyLoggingOption option) {
        if (growthyAppId == null || growthyAppId.isEmpty()) {
            throw new IllegalArgumentException("Growthy app id is empty");
        }
        appId = growthyAppId;
    }

    private static void checkInitialized() {
        if (appId == null) {
            throw new IllegalStateException("GrowthyManager is not initialized");
        }
    }

    public static synchronized void start() {
        checkInitialized();
    }

    public static synchronized void stop() {
        checkInitialized();
    }

    public static synchronized void setUserId(String id, LoginType type) {
        checkInitialized();
    }
}
