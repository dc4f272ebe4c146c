package com.netease.advertSdk.base;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The properties of the advert module: the entries of its config assets (such as DEBUG_MODE and
 * APPSFLYER_DEV_KEY in "appsflyer_data") and the values the attribution SDK hands back.
 */
public class AdvertMgr {
    private static final String TAG = "AdvertMgr";
    private static final AdvertMgr inst = new AdvertMgr();

    /**
     * Hashtable takes no null key or value, so setPropStr removes the entry on null. Its methods
     * are synchronized.
     */
    private final Hashtable<String, String> props = new Hashtable<String, String>();

    public static AdvertMgr getInst() {
        return inst;
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    /** A null value deletes the entry. */
    public void setPropStr(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.put(key, value);
        }
    }

    /** Puts each member of the JSON object in the asset `name` into the properties, as a string. */
    public void readConfig(Context ctx, String name) {
        // A missing asset is only logged and leaves the properties as they were.
        try (InputStream in = ctx.getAssets().open(name, AssetManager.ACCESS_BUFFER)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // The whole text is parsed before any property is set, so bad JSON changes nothing.
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                // Non-string members become their JSON text: 1 gives "1" and true gives "true". A
                // key already set by another config is overwritten.
                setPropStr(key, json.optString(key));
            }
        } catch (IOException e) {
            Log.i(TAG, name + " config not found");
        } catch (JSONException e) {
            Log.e(TAG, name + " config parse to json error");
        }
    }
}
