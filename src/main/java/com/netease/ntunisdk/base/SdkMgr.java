package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import com.netease.ntunisdk.base.deeplink.DeepLinkHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The start of the channel layer. The game calls init with its Activity, then talks to
 * getInst(). The config asset (ntunisdk_config, else ntunisdk.cfg) names the channel class
 * ("channel"), and the classes of its login modules ("login_channels") and other modules
 * ("channels"); a name without a package is taken from com.netease.ntunisdk. Each is built with
 * the Activity, which reads its config, and the modules are registered under their channel names.
 */
public final class SdkMgr {
    private static final String TAG = "UniSDK SdkMgr";
    private static final String BASE_VERSION = "1.0.0";
    private static SdkBase inst;

    private SdkMgr() {
    }

    /**
     * Synchronized so that two init calls cannot both build a channel.
     */
    public static synchronized void init(Context ctx) {
        if (ctx instanceof Activity) {
            // The launch intent goes to the deep link handler on every init, even when a channel
            // already exists.
            DeepLinkHandler.onLaunch(((Activity) ctx).getIntent());
        }
        // A channel that has not exited keeps its state; it only moves to the new context.
        if (inst != null && inst.myCtx != null) {
            if (inst.myCtx != ctx) {
                inst.setCtx(ctx);
            }
            return;
        }
        // The config is read only on the first init, or when the channel's context is null.
        JSONObject config = readConfig(ctx);
        if (config == null) {
            UniSdkUtils.e(TAG, "no ntunisdk_config");
            // With no config, inst keeps its value, which is null on the first init, so getInst()
            // returns null.
            return;
        }
        SdkBase channel = create(config.optString("channel"), ctx);
        if (channel == null) {
            return;
        }
        // Set before the modules are built, so module constructors already see this channel
        // through getInst(). Login modules are registered before the other modules.
        inst = channel;
        channel.addLoginSdkInstances(createAll(config.optJSONArray("login_channels"), ctx));
        channel.addSdkInstances(createAll(config.optJSONArray("channels"), ctx));
    }

    public static GamerInterface getInst() {
        return inst;
    }

    public static String getBaseVersion() {
        return BASE_VERSION;
    }

    private static Map<String, SdkBase> createAll(JSONArray names, Context ctx) {
        Map<String, SdkBase> map = new HashMap<>();
        // A missing array gives an empty map. A name that fails to build is logged and skipped.
        for (int i = 0; names != null && i < names.length(); i++) {
            SdkBase sdk = create(names.optString(i), ctx);
            if (sdk != null) {
                // Keyed by the module's channel name. Two modules with the same name leave only
                // the later one.
                map.put(sdk.getChannel(), sdk);
            }
        }
        return map;
    }

    private static SdkBase create(String name, Context ctx) {
        // Any dot makes the name a full class name. For example, "SdkFoo" becomes
        // "com.netease.ntunisdk.SdkFoo", and a missing name ("") becomes an invalid class name
        // that fails.
        String className = name.contains(".") ? name : "com.netease.ntunisdk." + name;
        try {
            // The class needs a public constructor taking a Context and must extend SdkBase. Any
            // failure, including a wrong type, gives null.
            return (SdkBase) Class.forName(className).getConstructor(Context.class).newInstance(ctx);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "cannot create channel " + className + ": " + e);
            return null;
        }
    }

    private static JSONObject readConfig(Context ctx) {
        // ntunisdk.cfg is tried only when ntunisdk_config cannot be read.
        for (String name : new String[]{"ntunisdk_config", "ntunisdk.cfg"}) {
            try (InputStream in = ctx.getAssets().open(name, AssetManager.ACCESS_BUFFER)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return new JSONObject(out.toString("UTF-8"));
            } catch (IOException e) {
                UniSdkUtils.d(TAG, "no " + name);
            } catch (Exception e) {
                // An asset that is present but not a JSON object ends the search, and the second
                // name is not tried.
                UniSdkUtils.e(TAG, name + " is no JSON object: " + e.getMessage());
                return null;
            }
        }
        return null;
    }
}
