package com.netease.advertSdk.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON helpers of the advert module.
 */
public class JsonUtils {

    /** True when the text is a JSON object or array. */
    public static boolean isJson(String str) {
        try {
            // Only the first value is read, so "{} x" counts as JSON while "1" or "\"a\"" does
            // not.
            Object value = new JSONTokener(str).nextValue();
            return value instanceof JSONObject || value instanceof JSONArray;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The object's members as a map; nested objects become nested maps. */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = json.opt(key);
            // Arrays stay JSONArray and JSON null stays JSONObject.NULL. Objects inside arrays are
            // not converted.
            map.put(key, value instanceof JSONObject ? jsonToMap((JSONObject) value) : value);
        }
        return map;
    }
}
