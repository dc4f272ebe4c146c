/*
 * Stores the SDK's mutable settings, reached through SdkContext.getSettings: the permission flags,
 * skin path, first-login and first-open markers, host choice, language, image saving and skin
 * config. For hosts, defaultHost keeps the configured base, host holds the current value and
 * bestHost holds an override that resetHost clears. saveState and restoreState mirror each other
 * key by key, with defaults applied on restore when a key is absent. The first-open and retry
 * flags are read and written under the object's lock.
 */
package com.netease.mpay.oversea.context;

import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.skin.SkinConfig;
import com.netease.mpay.oversea.widget.log.Logger;

public class SdkSettings {

    public boolean enableRequestPermission = false;
    public boolean enableRequestPermissionRetry = true;
    public boolean hasRequestPermission = false;
    public boolean hasSkin = false;
    public String skinPath = null;
    public boolean isFirstLogin = true;
    private boolean isFirstOpen = true;
    public boolean hasMinor = false;
    public String defaultHost = "https://api.example";
    public String host = "https://api.example";
    /** The speed test's fastest host; requests go there while it is set. */
    public String bestHost = null;
    private boolean retryPending = true;
    public GameLanguage language = GameLanguage.EN;
    public boolean saveImage = true;
    public SkinConfig skinConfig = new SkinConfig();


    /**
     * A null or empty host is ignored, so a config without a host keeps the previous values.
     * Otherwise the default and the current host both take the new value.
     */
    public void setHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            defaultHost = host;
            this.host = host;
        }
    }

    public void resetHost() {
        host = defaultHost;
        bestHost = null;
    }

    /** A minor's account was refused play, so logins are blocked. */
    public boolean isLoginBlocked() {
        return hasMinor;
    }

    public synchronized boolean isRetryPending() {
        return retryPending;
    }

    /** Cleared once the config (and permission) step before the device-id request has run. */
    public synchronized void setRetryPending(boolean pending) {
        retryPending = pending;
    }

    public void saveState(Bundle state) {

        if (state == null) {
            return;
        }

        // These keys must match the ones restoreState reads. hasSkin, bestHost, retryPending and
        // skinConfig are not written, so they keep their in-memory values across a restore.
        state.putBoolean("enableRequestPermission", enableRequestPermission);
        state.putBoolean("enableRequestPermissionRetry", enableRequestPermissionRetry);
        state.putBoolean("hasRequestPermission", hasRequestPermission);
        state.putString("skinPath", skinPath);
        state.putBoolean("isFirstLogin", isFirstLogin);
        state.putString("default_host", defaultHost);
        state.putString("host", host);
        state.putInt("language", language.index());
        state.putBoolean("save_image", saveImage);
        state.putBoolean("has_minor", hasMinor);
        state.putBoolean("is_first_open", isFirstOpen);
    }

    /**
     * Logs each read before returning the value.
     */
    public synchronized boolean isFirstOpen() {
        Logger.log("isFirstOpen:" + isFirstOpen);
        return isFirstOpen;
    }

    public synchronized void setFirstOpen(boolean isFirst) {
        Logger.log("setFirstOpen:" + isFirst);
        this.isFirstOpen = isFirst;
    }

    public void restoreState(Bundle state) {
        if (state == null) {
            return;
        }

        enableRequestPermission = state.getBoolean("enableRequestPermission");
        enableRequestPermissionRetry = state.getBoolean("enableRequestPermissionRetry", true);
        // For absent keys, hasRequestPermission defaults to true while isFirstLogin and
        // isFirstOpen default to false, so a Bundle lacking them is treated as a returning user.
        // skinPath defaults to an empty string rather than null.
        hasRequestPermission = state.getBoolean("hasRequestPermission", true);
        skinPath = state.getString("skinPath", "");
        isFirstLogin = state.getBoolean("isFirstLogin", false);
        defaultHost = state.getString("default_host", "https://api.example");
        host = state.getString("host", "https://api.example");
        // The stored index is mapped back through GameLanguage.getInstance, and EN's index is used
        // when the key is absent.
        language = GameLanguage.getInstance(state.getInt("language", GameLanguage.EN.index()));
        saveImage = state.getBoolean("save_image", true);
        hasMinor = state.getBoolean("has_minor");
        isFirstOpen = state.getBoolean("is_first_open", false);
    }
}
