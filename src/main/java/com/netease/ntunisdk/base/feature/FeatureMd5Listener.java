package com.netease.ntunisdk.base.feature;

import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HashUtil;
import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.WgetDoneCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gets a feature config's md5. When the md5 is new (or a fetch is forced) it fetches the config
 * JSON, checks it against the md5 and applies it; an unchanged md5 re-applies the kept config.
 * Applying sets each of the config's keys as a property of the channel.
 */
public class FeatureMd5Listener implements WgetDoneCallback {
    private static final String TAG = "UniSDK FeatureUpdate";
    /**
     * Shared by all listeners for the life of the process: url to {md5, config text}. Concurrent,
     * so puts from fetch callbacks need no lock.
     */
    private static final Map<String, String[]> fetched = new ConcurrentHashMap<>();

    protected final SdkBase base;
    private final String url;
    private final boolean force;

    public FeatureMd5Listener(SdkBase base, String url, boolean force) {
        this.base = base;
        this.url = url;
        this.force = force;
    }

    @Override
    public void ProcessResult(String result) {
        // Trimmed so a trailing newline in the server's answer does not spoil the match.
        final String md5 = result == null ? "" : result.trim().toLowerCase();
        if (TextUtils.isEmpty(md5)) {
            UniSdkUtils.d(TAG, "no feature md5 for " + url);
            return;
        }
        String[] kept = fetched.get(url);
        // force skips the kept copy and always fetches.
        if (!force && kept != null && md5.equals(kept[0])) {
            applyText(kept[1]);
            return;
        }
        NetUtil.wgetIncludeNewLine(url, body -> {
            // A body that does not hash to the md5 is dropped, and any kept copy stays as it was.
            if (!md5.equals(HashUtil.calculateStrHash("MD5", body))) {
                UniSdkUtils.w(TAG, "feature config does not match its md5: " + url);
                return;
            }
            // Kept before applying, so a body that is not JSON is still kept under its md5.
            fetched.put(url, new String[]{md5, body});
            applyText(body);
        });
    }

    private void applyText(String body) {
        try {
            apply(new JSONObject(body));
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "feature config is no JSON object: " + url);
        }
    }

    protected void apply(JSONObject config) {
        for (Iterator<String> it = config.keys(); it.hasNext(); ) {
            String key = it.next();
            // Every value goes in as text: a number 5 becomes "5", a nested object its JSON.
            base.setPropStr(key, config.optString(key));
        }
    }
}
