package com.netease.mpay.oversea.http.api;

import android.content.Context;

import com.netease.mpay.oversea.http.request.RequestParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to the account server: method (0 GET, 1 POST), path under the server's host, the
 * params it sends and how it reads the JSON answer. RequestRunner sends it. The static helpers read
 * a JSON object that may itself be null.
 */
public abstract class ApiRequest<T> {
    public final int method;
    public final String path;

    public ApiRequest(int method, String path) {
        this.method = method;
        this.path = path;
    }

    protected abstract ArrayList<RequestParam> buildParams(Context context);

    protected abstract T parseResponse(Context context, JSONObject response) throws JSONException;

    /** The params RequestRunner sends. */
    public final ArrayList<RequestParam> params(Context context) {
        return buildParams(context);
    }

    /** Reads the answer RequestRunner received. */
    public final T parse(Context context, JSONObject response) throws JSONException {
        return parseResponse(context, response);
    }

    /** A missing object throws. */
    public static JSONObject getJSONObject(JSONObject json, String key) throws JSONException {
        if (json == null) {
            throw new JSONException("no object for " + key);
        }
        return json.getJSONObject(key);
    }

    public static JSONObject optJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONArray optJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    /** A missing or JSON null value gives null. */
    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        return json == null || json.isNull(key) ? defaultValue : json.optString(key, defaultValue);
    }

    /** Like getString, but an empty value also gives null. */
    public static String getOptionalString(JSONObject json, String key) {
        String value = getString(json, key);
        return value == null || value.isEmpty() ? null : value;
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return getBoolean(json, key, false);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        return json == null ? defaultValue : json.optBoolean(key, defaultValue);
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        return json == null ? defaultValue : json.optInt(key, defaultValue);
    }
}
