/*
 * Stand-in for LINE Growthy (analytics for LINE Game): keeps in memory whether it is initialized
 * and running, and which user it tracks. Like the SDK, it refuses calls before init.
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
    private static boolean running;
    private static boolean debuggingLog;
    private static String userId;
    private static LoginType loginType;

    private GrowthyManager() {
    }

    public static synchronized void enableDebuggingLog(boolean enabled) {
        debuggingLog = enabled;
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
        running = true;
    }

    public static synchronized void stop() {
        checkInitialized();
        running = false;
    }

    public static synchronized void setUserId(String id, LoginType type) {
        checkInitialized();
        userId = id;
        loginType = type;
    }
}
