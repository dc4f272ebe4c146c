package com.netease.mpay.oversea.data.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host the speed test chose, the server-list version it chose from, when the choice expires
 * (epoch ms) and the game's own host at the time.
 */
public class HostRecord {
    public String url;
    public String version = "";
    public long expireTime;
    public String defaultHost;

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("url", url).put("version", version).put("expire_time", expireTime).put("default_host", defaultHost);
    }

    public static HostRecord fromJson(JSONObject json) {
        HostRecord record = new HostRecord();
        record.url = json.optString("url", null);
        record.version = json.optString("version", "");
        record.expireTime = json.optLong("expire_time");
        record.defaultHost = json.optString("default_host", null);
        return record;
    }
}
