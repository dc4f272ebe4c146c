/*
 * Gathers device and app facts from Android services, preferences and Build fields. getClientInfo
 * combines the persistent device id, the app and OS versions, the hardware, screen size and
 * locale, and the current network type into one JSON object.
 */
package com.netease.mcount.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device fields stamped on each event, and the client info posted once a day.
 */
public class DeviceInfo {

    /**
     * A random id made on first use and kept in the app's storage, so it lasts until the app's
     * data is cleared.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("mcount_device", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("device_id", null);

        // The class-level lock stops two first calls from each making an id; apply() updates the
        // in-memory preferences at once, so the next read sees the id before the disk write.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("device_id", deviceId).apply();
        }

        return deviceId;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CommonUtils2.logException(e);
            // A missing package gives an empty version instead of an exception.
            return "";
        }
    }

    public static String getOsVersion(Context context) {
        // Only the platform release string; context is not used.
        return Build.VERSION.RELEASE;
    }

    /**
     * "wifi", "mobile", "other", or "none" when no network is connected.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no default network.
        NetworkInfo info = manager.getActiveNetworkInfo();

        if (info == null || !info.isConnected()) {
            return "none";
        }

        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                // Any other transport, such as Ethernet or VPN, reports "other".
                return "other";
        }
    }

    /**
     * The device and app description as a JSON text.
     */
    public static String getClientInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject json = new JSONObject();

        try {
            json.put("device_id", getDeviceId(context));
            json.put("package_name", context.getPackageName());
            json.put("app_version", getAppVersion(context));
            json.put("os_version", getOsVersion(context));
            json.put("model", Build.MODEL);
            json.put("brand", Build.MANUFACTURER);
            // Pixel size in the current orientation, such as "1080x2340".
            json.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
            json.put("locale", Locale.getDefault().toString());
            json.put("network_type", getNetworkType(context));
        } catch (JSONException e) {
            // A failed put keeps the fields added before it, so the text may be partial.
            CommonUtils2.logException(e);
        }

        return json.toString();
    }
}
