/*
 * Static Android helpers for locale, manifest meta-data, permissions, network state, time zone and
 * timestamp strings, and e-mail format checks. The locale helpers read the game language from
 * SdkContext, falling back to English, and either change the Activity's resources in place or
 * build separate localized resources without touching the Activity.
 */
package com.netease.mpay.oversea.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.widget.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContextUtils {
    /** change language **/
    public static void applyLocale(Activity activity) {
        // Null or finishing activities are skipped; otherwise the Activity's current configuration
        // object receives the game locale and is pushed back through updateConfiguration on the
        // base context.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Configuration config = activity.getResources().getConfiguration();
        Locale locale = getGameLocale();
        if (locale == null) return;

        // Newer releases use setLocale; older ones only offer the public locale field.
        if (Build.VERSION.SDK_INT > 17) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }

        activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Returns the application meta-data value as text, so an integer 5 becomes "5"; a missing
     * package, bundle or key gives null.
     */
    public static String getMetaData(Context context, String key) {
        final String packageName = context.getPackageName();
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            // Error occurs if NameNotFoundException is thrown
            return null;
        }
        if (appInfo.metaData == null)
            return null;

        Object value = appInfo.metaData.get(key);
        if (value == null)
            return null;

        return String.valueOf(value);
    }

    /**
     * True only when write permission is granted and external storage is mounted.
     */
    public static boolean hasStoragePermission(Context context) {
        return checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    /**
     * Raw offset in seconds without daylight saving: UTC+8 gives 28800000 / 1000 = "28800", UTC-5
     * gives "-18000".
     */
    public static String getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getRawOffset() / 1000 + "";
    }

    /**
     * Local time as yyyyMMddHHmmss in the default zone; if formatting throws, the epoch
     * milliseconds string is returned instead.
     */
    public static String getTimestamp() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String value = System.currentTimeMillis() + "";
        try {
            value = formatter.format(date.getTime());
        } catch (Exception e) {

        }
        return value;
    }

    public static class NetworkUtils {
        /**
         * check if network is connected
         */
        public static boolean isNetworkConnected(Context context) {
            // A null context, a missing connectivity service or no active connected network all
            // give false.
            boolean netstate = false;
            if (context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager == null) {
                    return false;
                }

                NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
                if (networkinfo != null && networkinfo.isAvailable() && networkinfo.isConnected()) {
                    netstate = true;
                }
            }

            return netstate;
        }

    }

    /**
     * Also makes the game locale the process default, so later Locale.getDefault calls see it.
     */
    public static Locale getGameLocale() {
        Locale loc = toLocale(SdkContext.getInstance().getLanguage());
        Locale.setDefault(loc);

        return loc;
    }

    /**
     * A missing language falls back to English.
     */
    private static Locale toLocale(GameLanguage lang) {
        if (lang == null) {
            lang = GameLanguage.EN;
        }
        return new Locale(lang.getLanguage(), lang.getRegion());
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return checkPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Copies the configuration so the parent's resources keep their locale; with no language the
     * parent's own resources are returned.
     */
    private static Resources createLocalizedResources(Context parent, GameLanguage lang) {
        if (lang == null) {
            return parent.getResources();
        }

        Locale loc = toLocale(lang);
        Resources res = parent.getResources();
        Configuration c = new Configuration(res.getConfiguration());
        // From API 17 a configuration context supplies the resources; earlier releases build a
        // Resources object from the parent's assets.
        if (Build.VERSION.SDK_INT >= 17) {
            c.setLocale(loc);
            Context ctx2 = parent.createConfigurationContext(c);
            return ctx2.getResources();
        } else {
            c.locale = loc;
            return new Resources(parent.getAssets(), res.getDisplayMetrics(), c);
        }
    }

    /**
     * Snapshots the default locale and restores it after the lookup, and is synchronized so
     * overlapping calls cannot restore each other's snapshot. Returns "" for a null parent or any
     * lookup error; defaultString is passed to getString as a format argument.
     */
    public synchronized static String getLocalizedString(Context parent, int stringId, String defaultString) {
        if (parent == null) {
            return "";
        }
        Locale defaultLoc = Locale.getDefault();
        try {
            Resources res = createLocalizedResources(parent, SdkContext.getInstance().getLanguage());
            return res.getString(stringId, defaultString);
        } catch (Exception e) {
            return "";
        } finally {
            if (defaultLoc != null) {
                Locale.setDefault(defaultLoc);
            }
        }
    }

    /**
     * Apps targeting API 23 or higher check the runtime grant with ContextCompat; lower targets,
     * including the 0 returned when the target can't be read, go through PermissionChecker. Any
     * exception counts as denied.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;

        try {
            int apiVersion = getTargetSdkVersion(context);
            int state = PackageManager.PERMISSION_DENIED;
            if (apiVersion >= 23) {
                state = ContextCompat.checkSelfPermission(context, permission);
            } else {
                state = PermissionChecker.checkSelfPermission(context, permission);
            }

            result = state == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Returns 0 and logs the exception when package info can't be read.
     */
    private static int getTargetSdkVersion(Context context) {
        int version = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
        } catch (Exception e) {
            Logger.logException(e);
        }

        return version;
    }

    /**
     * Requires one @, a local part of letters, digits and _.+-, and a dot after the first domain
     * label, so a domain without any dot fails while one with two dots passes because the final
     * group also allows dots.
     */
    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        Pattern pattern;
        Matcher matcher;
        String check = "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$";
        pattern = Pattern.compile(check);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
