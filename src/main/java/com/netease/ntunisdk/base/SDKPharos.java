/*
 * Answers a pharos extend-function call with a JSON reply that echoes the request's methodId and
 * project and adds the device's network type and local IP. The singleton needs setContext before
 * calls, or the network is reported as "none". The reply goes as a string to the listener from
 * setPharosListener, and is dropped when no listener is set.
 */
package com.netease.ntunisdk.base;

import android.content.Context;

import com.netease.ntunisdk.base.utils.NetConnectivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The built-in network probe behind the "pharos*" extend functions: it reports the network the
 * device is on for the given project.
 */
public final class SDKPharos {
    private static final SDKPharos instance = new SDKPharos();
    private Context context;
    private PharosListener listener;

    /** Gets a probe result as a JSON string. */
    public interface PharosListener {
        void onResult(String json);
    }

    private SDKPharos() {
    }

    public static SDKPharos getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setPharosListener(PharosListener listener) {
        this.listener = listener;
    }

    public void extendFunc(String json) {
        JSONObject result = new JSONObject();
        try {
            // A request that is not a JSON object ends the call here, so the listener gets no
            // reply at all.
            JSONObject request = new JSONObject(json);
            result.put("methodId", request.optString("methodId"));
            result.put("project", request.optString("project"));
            result.put("network", context == null ? "none" : NetConnectivity.getNetworkType(context));
            result.put("ip", UniSdkUtils.getLocalIpAddress(context));
        } catch (JSONException e) {
            UniSdkUtils.w("UniSDK Pharos", "bad request: " + json);
            return;
        }
        // The reply is logged before delivery, so it shows in the log even with no listener set.
        UniSdkUtils.i("UniSDK Pharos", "probe: " + result);
        if (listener != null) {
            listener.onResult(result.toString());
        }
    }
}
