package com.netease.ntunisdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSON helpers of the channels.
 */
public class JsonUtil {
    private JsonUtil() {
    }

    /**
     * Copies every field of from into into; a field that into already has is replaced.
     */
    public static void mergeJson(JSONObject from, JSONObject into) throws JSONException {
        // The copy is shallow: nested objects and arrays are put as the same instances. from is
        // not changed.
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
    }
}
