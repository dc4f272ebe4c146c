/*
 * Fetches the game's switches as a JSON object and turns each top-level key into a Boolean. start
 * picks the overseas host when the EB property is 1 and names the file after JF_GAMEID. On the
 * reply it swaps in a freshly built map, so getSDKSwitcherMap callers see either the old map or
 * the finished new one.
 */
package com.netease.ntunisdk.base;

import com.netease.ntunisdk.base.utils.NetUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The game's module switches (for example "ngdevice"), fetched from the switcher server at init.
 */
public final class SDKSwitcher {
    private static final SDKSwitcher instance = new SDKSwitcher();
    private volatile HashMap<String, Boolean> switcherMap = new HashMap<>();

    /** Gets the switches once they are fetched (empty when the fetch failed). */
    public interface ParseDoneCallback {
        void onResult(HashMap<String, Boolean> switcherMap);
    }

    private SDKSwitcher() {
    }

    public static SDKSwitcher getInstance() {
        return instance;
    }

    public void start(final ParseDoneCallback callback) {
        String host = SdkMgr.getInst().getPropInt("EB", -1) == 1 ? "https://switcher-overseas.example"
                : "https://switcher.example";
        String url = host + "/sdk_switcher/" + SdkMgr.getInst().getPropStr("JF_GAMEID") + ".json";
        NetUtil.wget(url, result -> {
            HashMap<String, Boolean> map = new HashMap<>();
            try {
                JSONObject json = new JSONObject(result);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    Object v = json.get(key);
                    // A key is on for JSON true, the string "true", or a value whose text is "1"
                    // (number 1 or string "1"); 0, 1.0 or "yes" are off.
                    map.put(key, Boolean.TRUE.equals(v) || "1".equals(String.valueOf(v)) || "true".equals(v));
                }
            } catch (Exception e) {
                UniSdkUtils.w("UniSDK Switcher", "no switches: " + e.getMessage());
            }
            // On a parse error the map still replaces the old one, with any keys read before the
            // error, and the callback still runs.
            switcherMap = map;
            callback.onResult(map);
        });
    }

    public HashMap<String, Boolean> getSDKSwitcherMap() {
        return switcherMap;
    }
}
