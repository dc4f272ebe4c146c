package com.netease.ntunisdk.base.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

/**
 * The "toApp" extend function: opens another app, by its link ("url") or its package ("package").
 */
public final class DeepLinkRouter {

    private DeepLinkRouter() {
    }

    /** True when an app was opened; false lets the call go on to the channels. */
    public static boolean toApp(Context ctx, JSONObject json) {
        // optString gives "" for a missing key, so absent and empty fields act alike.
        String url = json.optString("url");
        String pkg = json.optString("package");
        Intent intent;
        if (!TextUtils.isEmpty(url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!TextUtils.isEmpty(pkg)) {
                // With both given, the link opens only in that package.
                intent.setPackage(pkg);
            }
        } else if (!TextUtils.isEmpty(pkg)) {
            // Null when the package is not installed or has no launcher activity; that returns
            // false below.
            intent = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
        } else {
            return false;
        }
        if (intent == null) {
            return false;
        }
        try {
            ctx.startActivity(intent);
            return true;
        } catch (Exception e) {
            UniSdkUtils.w("UniSDK DeepLink", "toApp: " + e);
            return false;
        }
    }
}
