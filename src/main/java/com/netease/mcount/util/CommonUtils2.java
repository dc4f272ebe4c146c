package com.netease.mcount.util;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.netease.mcount.ConfigManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils2 {
    private static final String TAG = "MCount";

    /**
     * The identity of one appKey/appSecret pair, under which agents, configs, mappings and hookers
     * are kept.
     */
    public static String buildKey(String appKey, String appSecret) {
        // Example: ("k1", "s1") gives "k1@s1".
        return appKey + "@" + appSecret;
    }

    /**
     * Writes to the log only while the pair's debug mode is on.
     */
    public static void log(String appKey, String appSecret, String message) {
        // The debug flag is read at each call, so switching it takes effect at once.
        if (ConfigManager.getInstance(appKey, appSecret).debugMode) {
            Log.d(TAG, message);
        }
    }

    public static void logException(Throwable e) {
        Log.w(TAG, e);
    }

    /**
     * The corrected wall time: the time set by the last time-offset call, plus the time elapsed
     * since; the plain clock before any such call.
     */
    public static long currentTimeMillis() {
        // A negative base means no time offset has been set yet.
        if (ConfigManager.elapsedRealtimeBase < 0) {
            return System.currentTimeMillis();
        }

        // elapsedRealtime is not moved by changes to the device clock. Example: offset 1,000,000,
        // base 5,000, elapsed now 8,000 gives 1,003,000.
        return ConfigManager.timeOffsetMs + SystemClock.elapsedRealtime() - ConfigManager.elapsedRealtimeBase;
    }

    public static String currentTimeText() {
        // A new formatter per call, as SimpleDateFormat is not thread-safe; the device's time zone
        // applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(currentTimeMillis()));
    }

    public static boolean isWifiConnected(Context context) {
        return "wifi".equals(DeviceInfo.getNetworkType(context));
    }
}
