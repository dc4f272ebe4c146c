/*
 * Carries an app key and secret as a CharSequence whose characters come from the app key alone,
 * while toString returns the combined key from CommonUtils2.buildKey. Its constructors also write
 * server settings: one overrides the DNS fields of ServerConstants, the other sets the primary and
 * backup URLs on the ConfigManager for its key.
 */
package com.netease.mcount;

import android.text.TextUtils;

import com.netease.mcount.util.CommonUtils2;

public class MCountKeyData implements CharSequence {
    @Override
    public char charAt(int index) {
        return appKey.charAt(index);
    }

    private String appKey;
    private String appSecret;

    public MCountKeyData(String dnsUpdateUrl, String serverIp, String domainInHttpDns) {
        if(!TextUtils.isEmpty(dnsUpdateUrl)){
            ServerConstants.dnsUpdateUrl = dnsUpdateUrl;
        }
        // The IP and the host change only when both are non-empty; the update URL is applied on
        // its own.
        if(!TextUtils.isEmpty(serverIp) && !TextUtils.isEmpty(domainInHttpDns)){
            ServerConstants.dnsServerIp = serverIp;
            ServerConstants.httpDnsHost = domainInHttpDns;
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public MCountKeyData(String appKey, String appSecret, String serverUrl, String secondaryServerUrl) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        ConfigManager.getInstance(appKey, appSecret).primaryServerUrl = serverUrl;
        ConfigManager.getInstance(appKey, appSecret).backupServerUrl = secondaryServerUrl;
    }

    @Override
    public int length() {
        return appKey.length();
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return appKey.subSequence(start, end);
    }

    @Override
    public String toString() {
        return CommonUtils2.buildKey(appKey, appSecret);
    }
}
