package com.netease.ntunisdk.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * String, JSON and dialog helpers of the channel layer.
 */
public final class StrUtil {
    /**
     * The whole string must be Base64 letters with at most two = signs of padding; the length rule
     * is checked separately.
     */
    private static final Pattern BASE64 = Pattern.compile("^[A-Za-z0-9+/]+={0,2}$");
    private static String serverKey;

    private StrUtil() {
    }

    /** Keeps the server key (UNISDK_SERVER_KEY) of the channel's config. */
    public static void setKey(String key) {
        serverKey = key;
    }

    /** A config value as used: without the spaces and line breaks around it. */
    public static String validate(String value) {
        // Null stays null; only surrounding whitespace is removed, and inner spaces are kept.
        return value == null ? null : value.trim();
    }

    /** True for non-empty Base64 text (line breaks allowed), which JSON never is. */
    public static boolean isBase64(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // All whitespace, line breaks included, is removed first. After that the length must be a
        // multiple of 4: 8 characters can pass, 7 never do.
        String s = str.replaceAll("\\s", "");
        return s.length() % 4 == 0 && BASE64.matcher(s).matches();
    }

    /** Shows a plain message dialog on the activity's UI thread. */
    public static void showAlertDialog(final Activity activity, final String title, final String msg) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // The activity may finish before this task runs, and showing a dialog on it then would
            // throw.
            if (!activity.isFinishing()) {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    /** A JSON object of the map; nested maps become nested objects. */
    public static JSONObject mapToJson(Map<String, ?> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ?> e : map.entrySet()) {
            Object v = e.getValue();
            try {
                // Values other than maps go in unchanged. A null value leaves its key out, as
                // JSONObject.put removes the key.
                json.put(e.getKey(), v instanceof Map ? mapToJson((Map<String, ?>) v) : v);
            } catch (JSONException ex) {
                // a NaN or infinite number; such a key is left out
            }
        }
        return json;
    }

    /** A JSON object of the map of strings. */
    public static JSONObject mapStrToJson(Map<String, String> map) {
        return mapToJson(map);
    }

    /** The JSON object as a sorted map; nested objects become sorted maps, arrays stay JSONArray. */
    public static Map<String, Object> jsonToMapSet(String json) throws JSONException {
        return toTreeMap(new JSONObject(json));
    }

    private static TreeMap<String, Object> toTreeMap(JSONObject json) {
        TreeMap<String, Object> map = new TreeMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            // Arrays stay JSONArray and JSON null stays JSONObject.NULL rather than Java null.
            Object v = json.opt(key);
            map.put(key, v instanceof JSONObject ? toTreeMap((JSONObject) v) : v);
        }
        return map;
    }

    /** The JSON object's members, each as a string. */
    public static Map<String, String> jsonToStrMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            // Numbers, booleans, nested objects and arrays all become text.
            map.put(key, json.optString(key));
        }
        return map;
    }

    /** The JSON object text with the keys set to the values; the text unchanged if it is no object. */
    public static String getAppendedJsonStr(String json, String[] keys, String[] values) {
        try {
            JSONObject obj = new JSONObject(json);
            for (int i = 0; i < keys.length; i++) {
                // Keys and values are paired by index, and values must have at least as many
                // entries as keys; otherwise the index error escapes the catch.
                obj.put(keys[i], values[i]);
            }
            return obj.toString();
        } catch (JSONException e) {
            // Text that does not parse as an object is returned as given, without the keys.
            return json;
        }
    }
}
