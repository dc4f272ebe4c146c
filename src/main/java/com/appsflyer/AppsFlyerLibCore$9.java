/*
 * Merges deep-link values into the attribution map supplied at construction, saves that map as
 * JSON under "deeplinkAttribution" if the context still exists, then passes it to
 * AppsFlyerLibCore. On error it saves the unmerged map and forwards the error to the registered
 * listener.
 */
package com.appsflyer;

import android.content.Context;

import com.appsflyer.internal.aa;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class AppsFlyerLibCore$9 implements aa.a {
    private Map attributionData;
    private WeakReference contextReference;

    AppsFlyerLibCore$9(Map attributionData, WeakReference contextReference) {
        this.attributionData = attributionData;
        this.contextReference = contextReference;
    }

    @Override
    public final void ɩ(Map<String, String> deeplinkInfo) {
        // Incoming values replace any existing entries with the same key, and the change is made
        // to the caller's own map.
        for (String s : deeplinkInfo.keySet()) {
            this.attributionData.put(s, deeplinkInfo.get(s));
        }
        saveDeeplinkAttribution(this.attributionData);
        AppsFlyerLibCore.access$8500(this.attributionData);
    }

    @Override
    public final void ı(String error) {
        // With no listener set, the error path neither saves nor logs.
        if (AppsFlyerLibCore.г != null) {
            saveDeeplinkAttribution(this.attributionData);
            AFLogger.afDebugLog("Calling onAttributionFailure with:\n" + error);
            AppsFlyerLibCore.г.onAttributionFailure(error);
        }
    }

    // Stores the attribution data as JSON while the context is still alive
    private void saveDeeplinkAttribution(Map<String, String> deeplinkData) {
        // Once the context has been collected, saving is skipped without any notice.
        if (this.contextReference.get() != null) {
            String jsonData = new JSONObject(deeplinkData).toString();
            AppsFlyerLibCore.access$8400((Context) this.contextReference.get(), "deeplinkAttribution", jsonData);
        }
    }
}
