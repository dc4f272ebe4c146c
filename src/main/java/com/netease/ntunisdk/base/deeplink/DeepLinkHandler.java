package com.netease.ntunisdk.base.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The deep link the game was launched with. Its params become properties; after init the base
 * hands DEEP_LINK_FROM_LAUNCH to the game as an extend-func callback.
 */
public final class DeepLinkHandler {
    /**
     * Only the latest launch counts; a later onLaunch with no data clears it.
     */
    private static Uri launchUri;

    private DeepLinkHandler() {
    }

    /** Keeps the deep link of the intent that launched the game's activity, if it has one. */
    public static void onLaunch(Intent intent) {
        launchUri = intent == null ? null : intent.getData();
    }

    /**
     * Empty without a launch link, else one entry, DEEP_LINK_FROM_LAUNCH, holding methodId, url
     * and each query param.
     */
    public static Map<String, String> getDeepLinkParams() {
        Map<String, String> params = new HashMap<>();
        if (launchUri == null) {
            return params;
        }
        JSONObject callback = new JSONObject();
        try {
            callback.put("methodId", "deepLinkCallback");
            callback.put("url", launchUri.toString());
            for (String key : launchUri.getQueryParameterNames()) {
                // A param named methodId or url overwrites that field; for "?a=1&a=2" only a "1"
                // is kept.
                callback.put(key, launchUri.getQueryParameter(key));
            }
        } catch (JSONException e) {
            // Fields put before the failure are still handed on.
            UniSdkUtils.w("UniSDK DeepLink", "deep link: " + e);
        }
        params.put("DEEP_LINK_FROM_LAUNCH", callback.toString());
        return params;
    }
}
