package com.netease.ntunisdk.base;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.netease.ntunisdk.base.utils.GaidUtils;
import com.netease.ntunisdk.base.utils.NetConnectivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Logging and device facts for the channel layer.
 */
public class UniSdkUtils {
    /**
     * Piece length for long logs: 7000 characters go out as pieces of 3000, 3000 and 1000.
     */
    private static final int LOG_CHUNK = 3000;
    private static boolean debugLog = false;
    /**
     * Made once when the class loads, so every getTransid call gives the same value until the
     * process restarts.
     */
    private static final String TRANS_ID = UUID.randomUUID().toString();

    /**
     * Writes nothing until setupBeforeInit turns debug logs on.
     */
    public static void d(String tag, String msg) {
        if (debugLog) {
            // String.valueOf makes a null message log as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** Debug log for long messages (JSON), written in pieces that logcat does not cut. */
    public static void d2(String tag, String msg) {
        if (debugLog) {
            String s = String.valueOf(msg);
            for (int i = 0; i < s.length(); i += LOG_CHUNK) {
                Log.d(tag, s.substring(i, Math.min(s.length(), i + LOG_CHUNK)));
            }
        }
    }

    /** Error log for long messages, written in pieces that logcat does not cut. */
    public static void e2(String tag, String msg) {
        String s = String.valueOf(msg);
        // The i == 0 test writes one empty line for an empty message, where d2 writes nothing.
        for (int i = 0; i < s.length() || i == 0; i += LOG_CHUNK) {
            Log.e(tag, s.substring(i, Math.min(s.length(), i + LOG_CHUNK)));
        }
    }

    /** Turns debug logs on when the game's config sets DEBUG_LOG to 1. */
    public static void setupBeforeInit() {
        // Read at call time; calling before SdkMgr exists leaves debug logs off.
        debugLog = SdkMgr.getInst() != null && SdkMgr.getInst().getPropInt("DEBUG_LOG", 0) == 1;
    }

    /** Warns when the host app lacks a permission the channel layer's requests need. */
    public static void checkBeforeInit() {
        // The manager must be an SdkBase; with no manager or no context nothing is checked.
        Context ctx = SdkMgr.getInst() == null ? null : ((SdkBase) SdkMgr.getInst()).myCtx;
        if (ctx == null) {
            return;
        }
        String[] needed = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};
        for (String permission : needed) {
            if (ctx.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                e("UniSDK Base", "AndroidManifest.xml lacks " + permission);
            }
        }
    }

    /** The first IPv4 address of a network interface that is up and not loopback. */
    public static String getLocalIpAddress(Context ctx) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            w("UniSDK Base", "getLocalIpAddress: " + e);
        }
        // Reached when no such address exists or listing fails, so callers always get an address
        // string.
        return "127.0.0.1";
    }

    /** The Wi-Fi interface's hardware address, or "" when the system hides it. */
    public static String getMacAddress(Context ctx) {
        try {
            // Only the interface named wlan0 is read; a device without it gives "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Bytes 0x0A and 0xFF format as "0a:ff"; negative bytes still give two hex digits.
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    /** The model with its maker, for logs that want the full device name. */
    public static String getMobileModel2() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getMobileVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMobildBrand() {
        return Build.BRAND;
    }

    public static boolean isDeviceRooted() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        // A build signed with test keys counts too, even with no su binary found.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static boolean isEmulator(Context ctx) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    public static String getAppVersionName(Context ctx) {
        PackageInfo info = packageInfo(ctx);
        return info == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context ctx) {
        PackageInfo info = packageInfo(ctx);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Any lookup failure gives null, which the callers turn into "" or 0.
     */
    private static PackageInfo packageInfo(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /** The IMEI where the system still gives it to apps (old Android with the phone permission), else "". */
    public static String getMobileIMEI(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Without the phone permission this throws, and the catch turns that into "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** The SIM's IMSI where the system gives it to apps, else null. */
    public static String getMobileIMSI(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The OAID of the Chinese mobile security alliance, which only its vendor SDK hands out; this
     * build carries no such SDK, so there is none.
     */
    public static String getOAID(Context ctx) {
        return null;
    }

    /** The SDK's own device id: a random id made on first use and kept in the app's preferences. */
    public static synchronized String getUnisdkDeviceId(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("UniSDK", Context.MODE_PRIVATE);
        String id = prefs.getString("unisdk_deviceid", null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("unisdk_deviceid", id).apply();
        }
        return id;
    }

    /** The Android id, or the SDK's own device id when the config sets NO_ANDROIDID to 1. */
    public static String getDeviceUDID(Context ctx) {
        boolean noAndroidId = SdkMgr.getInst() != null && SdkMgr.getInst().getPropInt("NO_ANDROIDID", 0) == 1;
        return deviceId(ctx, noAndroidId);
    }

    private static String deviceId(Context ctx, boolean noAndroidId) {
        String androidId = noAndroidId ? null
                : Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty Android id also falls back to the stored random id.
        return TextUtils.isEmpty(androidId) ? getUnisdkDeviceId(ctx) : androidId;
    }

    /** The advertising id, asked of Play services (blocking; off the main thread), else the device UDID. */
    public static String getDeviceToken(Context ctx) {
        String gaid = GaidUtils.getGaid(ctx);
        return TextUtils.isEmpty(gaid) ? getDeviceUDID(ctx) : gaid;
    }

    /**
     * The advertising id if it is already known, else the device id; the channel's own
     * NO_ANDROIDID setting applies, as the SDK manager may not exist yet.
     */
    public static String getGaid(Context ctx, SdkBase base) {
        String gaid = GaidUtils.getCachedGaid();
        // Never blocks: it only reads an id that getGaid has already fetched.
        return TextUtils.isEmpty(gaid) ? deviceId(ctx, base.getPropInt("NO_ANDROIDID", 0) == 1) : gaid;
    }

    /** One id for this run of the app, so the logs of one run can be joined. */
    public static String getTransid(Context ctx) {
        return TRANS_ID;
    }

    /**
     * The integrity step values for the login check. They come from an optional checker that
     * this build does not carry (ntInit only logs its absence), so they are empty.
     */
    public static String getStep(Context ctx, int step) {
        return "";
    }

    public static int[] getDisplayPixels(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Pixels in the current orientation, so width and height swap when the screen turns.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static String ntGetNetworktype(Context ctx) {
        return NetConnectivity.getNetworkType(ctx);
    }

    /** Total and available memory, in bytes. */
    public static String[] getRamMemory(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Decimal strings, such as "3894517760" for about 3.6 GB.
        return new String[]{Long.toString(info.totalMem), Long.toString(info.availMem)};
    }

    public static String ntGetCpuName() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // The first "Hardware" or "model name" line wins; its text after the colon is the
                // name.
                if (line.startsWith("Hardware") || line.startsWith("model name")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception e) {
            d("UniSDK Base", "ntGetCpuName: " + e);
        }
        // With neither line, or an unreadable file, the build's hardware name is used.
        return Build.HARDWARE;
    }

    /** The first core's current frequency in kHz, or "" where the system hides it. */
    public static String getCurCpuFreq() {
        try (BufferedReader reader = new BufferedReader(
                new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"))) {
            String line = reader.readLine();
            // For example "1804800" for 1.8 GHz.
            return line == null ? "" : line.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
