/*
 * Gathers device facts into one JSON object, mostly through UniSdkUtils, and always writes it to
 * the debug log. Only when setmPostDataInInit(true) was called first does it also queue the object
 * as a POST on the "UniSDK" HTTP queue. That flag lives in the single shared instance, so it must
 * be set before initDeviceInfos runs.
 */
package com.netease.ntunisdk.base.utils;

import android.content.Context;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device facts for the data collector, gathered when the "ngdevice" switch is on and sent at
 * init when "ngdevice_init_post" is on too.
 */
public final class DeviceDataCenter {
    private static final DeviceDataCenter instance = new DeviceDataCenter();
    /**
     * False by default, so the device info is only logged unless a caller turns this on.
     */
    private boolean mPostDataInInit;

    private DeviceDataCenter() {
    }

    public static DeviceDataCenter getInstance() {
        return instance;
    }

    public void setmPostDataInInit(boolean postDataInInit) {
        mPostDataInInit = postDataInInit;
    }

    public void initDeviceInfos(Context ctx) {
        JSONObject info = new JSONObject();
        try {
            info.put("project", "unisdk");
            info.put("source", "unisdk");
            info.put("type", "device_detail");
            // When the Android id is empty or turned off by config, this creates and stores the
            // SDK's own random id.
            info.put("udid", UniSdkUtils.getDeviceUDID(ctx));
            info.put("device_model", UniSdkUtils.getMobileModel2());
            info.put("os_version", UniSdkUtils.getMobileVersion());
            info.put("cpu_model", UniSdkUtils.ntGetCpuName());
            // Holds "" when the system hides the frequency file.
            info.put("cpu_freq", UniSdkUtils.getCurCpuFreq());
            String[] memory = UniSdkUtils.getRamMemory(ctx);
            // Index 0 of the returned array is total memory in bytes.
            info.put("mem_total", memory[0]);
            int[] pixels = UniSdkUtils.getDisplayPixels(ctx);
            // Width and height in pixels, e.g. 1080 and 2340 become "1080x2340".
            info.put("screen", pixels[0] + "x" + pixels[1]);
            info.put("network", NetConnectivity.getNetworkType(ctx));
        } catch (JSONException e) {
            UniSdkUtils.w("UniSDK DeviceDataCenter", "device info: " + e);
        }
        UniSdkUtils.d("UniSDK DeviceDataCenter", "device info: " + info);
        if (!mPostDataInInit) {
            return;
        }
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        // Only an EB value of 1 selects the first endpoint; the default -1 and any other value
        // select the second. SdkMgr must already have an instance when this runs.
        item.url = SdkMgr.getInst().getPropInt("EB", -1) == 1 ? "https://datacollect-overseas.example"
                : "https://datacollect.example";
        item.bSync = true;
        item.setBody(info.toString());
        item.transParam = "SDC";
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }
}
