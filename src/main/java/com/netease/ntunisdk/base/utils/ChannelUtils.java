package com.netease.ntunisdk.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads what the app's package says about its distribution channel.
 */
public final class ChannelUtils {

    private ChannelUtils() {
    }

    /** The APP_CHANNEL meta-data of the app's manifest, or null. */
    public static String readAppChannel(Context ctx) {
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the meta-data or package is missing. A channel written as a number is
            // stored as an integer, so getString gives null for it too.
            return info.metaData == null ? null : info.metaData.getString("APP_CHANNEL");
        } catch (Exception e) {
            return null;
        }
    }
}
