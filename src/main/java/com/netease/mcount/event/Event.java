/*
 * Holds one event from creation through storage to upload. The constructor stamps the time, and
 * the device fields are filled in later through the setters. toJson and fromJson are inverses;
 * fromJson restores the row id and the stored timestamp in place of the current time.
 */
package com.netease.mcount.event;

import com.netease.mcount.util.CommonUtils2;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One logged event: its key, its attributes and the device fields, stamped with the corrected time
 * when it is made. The id is the store's row id, set when the event is read back.
 */
public class Event {
    /**
     * -1 marks an event that has not been read back from the store.
     */
    private long id = -1;
    private final String eventKey;
    /**
     * The caller's map is held by reference, so later changes to it appear in toJson.
     */
    private final HashMap<String, Object> segmentation;
    private long timestamp;
    private String deviceId;
    private String appVersion;
    private String osVersion;
    private String networkType;

    public Event(String eventKey, HashMap<String, Object> segmentation) {
        this.eventKey = eventKey;
        this.segmentation = segmentation;
        this.timestamp = CommonUtils2.currentTimeMillis();
    }

    public long getId() {
        return id;
    }

    public String getEventKey() {
        return eventKey;
    }

    public HashMap<String, Object> getSegmentation() {
        return segmentation;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    /**
     * The form in which the event is stored and uploaded.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("event_key", eventKey);
        json.put("timestamp", timestamp);
        // org.json drops a key put with a null value, so unset device fields are left out;
        // fromJson then reads them back as null.
        json.put("device_id", deviceId);
        json.put("app_version", appVersion);
        json.put("os_version", osVersion);
        json.put("network_type", networkType);
        json.put("segmentation", new JSONObject(segmentation));

        return json;
    }

    public static Event fromJson(long id, JSONObject json) throws JSONException {
        HashMap<String, Object> segmentation = new HashMap<String, Object>();
        JSONObject attributes = json.getJSONObject("segmentation");

        for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Values are kept as raw JSON values, so a nested object comes back as a JSONObject,
            // not as a map.
            segmentation.put(key, attributes.get(key));
        }

        // The constructor stamps the current time, which is overwritten with the stored timestamp
        // just below.
        Event event = new Event(json.getString("event_key"), segmentation);
        event.id = id;
        event.timestamp = json.getLong("timestamp");
        event.deviceId = json.optString("device_id", null);
        event.appVersion = json.optString("app_version", null);
        event.osVersion = json.optString("os_version", null);
        event.networkType = json.optString("network_type", null);

        return event;
    }
}
