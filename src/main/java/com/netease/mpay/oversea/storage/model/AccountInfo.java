package com.netease.mpay.oversea.storage.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device record: the device id the account server gave this device.
 */
public class AccountInfo {
    public String deviceId;

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("device_id", deviceId);
    }

    public static AccountInfo fromJson(JSONObject json) {
        AccountInfo info = new AccountInfo();
        // toJson with a null id leaves the key out (put with null removes it), and this reads it
        // back as null, not empty.
        info.deviceId = json.optString("device_id", null);
        return info;
    }
}
