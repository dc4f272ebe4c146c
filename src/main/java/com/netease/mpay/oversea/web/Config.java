package com.netease.mpay.oversea.web;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a page learns about the SDK it runs in: screen orientation, SDK version and debug mode.
 */
public class Config {
    public final boolean landscape;
    public final String version;
    public final boolean debug;

    public Config(boolean landscape, String version, boolean debug) {
        this.landscape = landscape;
        this.version = version;
        this.debug = debug;
    }

    /**
     * Builds the value of window.NMOJSBridgeConfig, which is set just before the bridge script
     * runs. A null session id is sent as an empty string, so the key is always present.
     */
    JSONObject toJson(String sessionId) {
        JSONObject json = new JSONObject();
        try {
            // The page gets the word "landscape" or "portrait", not a boolean.
            json.put("orientation", landscape ? "landscape" : "portrait");
            json.put("version", version);
            json.put("debug", debug);
            json.put("session_id", sessionId == null ? "" : sessionId);
        } catch (JSONException e) {
            // put only fails for non-finite numbers, which are not used here
        }
        return json;
    }
}
