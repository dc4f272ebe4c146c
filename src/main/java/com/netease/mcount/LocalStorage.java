/*
 * Stores all values in the single preferences file "mcount_storage" and prefixes each key with the
 * pair's buildKey plus a dot, so several appKey/appSecret pairs share the file without clashing.
 * Writes use apply: later reads see the value at once, and it is saved to disk asynchronously.
 */
package com.netease.mcount;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mcount.util.CommonUtils2;

/**
 * The agent's small saved values, in the app's shared preferences, under keys of its
 * appKey/appSecret pair.
 */
public class LocalStorage {
    private final SharedPreferences preferences;
    private final String prefix;

    public LocalStorage(Context context, String appKey, String appSecret) {
        this.preferences = context.getSharedPreferences("mcount_storage", Context.MODE_PRIVATE);
        this.prefix = CommonUtils2.buildKey(appKey, appSecret) + ".";
    }

    /**
     * The saved config's JSON text, or "" when none was saved.
     */
    public String loadConfig() {
        return preferences.getString(prefix + "config", "");
    }

    public void saveConfig(String config) {
        preferences.edit().putString(prefix + "config", config).apply();
    }

    public int getTransactionSeq() {
        // 0 when no sequence has been saved yet.
        return preferences.getInt(prefix + "transaction_seq", 0);
    }

    public void setTransactionSeq(int seq) {
        preferences.edit().putInt(prefix + "transaction_seq", seq).apply();
    }

    public long getClientInfoUploadTime() {
        // 0 means client info was never uploaded for this pair.
        return preferences.getLong(prefix + "client_info_upload_time", 0);
    }

    public void setClientInfoUploadTime(long time) {
        preferences.edit().putLong(prefix + "client_info_upload_time", time).apply();
    }
}
