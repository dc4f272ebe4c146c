package com.netease.ntunisdk.base;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class SdkBase$21
        implements Runnable
{

    final SdkBase sdk;
    final JSONObject json;
    final String region;
    final String extra1;
    final String extra2;

    SdkBase$21(SdkBase sdk, JSONObject json, String region, String extra1, String extra2)
    {
        this.sdk = sdk;
        this.json = json;
        this.region = region;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }

    /**
     * Builds the DRPF payload and queues a synchronous POST; nothing is sent when the payload is
     * empty.
     */
    public final void run()
    {
        String s = json.optString("drpf_headers");
        UniSdkUtils.d("UniSDK Base", (new StringBuilder("drpf_headers=")).append(s).toString());
        String s1 = sdk.a(json, region, extra1, extra2);
        UniSdkUtils.d("UniSDK Base", (new StringBuilder("jsonToSend=")).append(s1).toString());
        if (TextUtils.isEmpty(s1)) {
            return;
        }
        String s2 = SdkMgr.getInst().getPropStr("UNISDK_DRPF_URL");
        // no configured URL: pick the default endpoint by region and feature
        if (TextUtils.isEmpty(s2))
        {
            if (SdkMgr.getInst().hasFeature("EB"))
            {
                s2 = (new StringBuilder("https://drpf-")).append(region).append(".telemetry-overseas.example").toString();
            } else
            {
                s2 = (new StringBuilder("https://drpf-")).append(region).append(".telemetry-domestic.example").toString();
            }
        }
        UniSdkUtils.d("UniSDK Base", (new StringBuilder("url=")).append(s2).toString());
        HTTPQueue.QueueItem queueitem = HTTPQueue.NewQueueItem();
        queueitem.method = "POST";
        queueitem.url = s2;
        queueitem.bSync = true;
        queueitem.setBody(s1);
        if (!TextUtils.isEmpty(s)) {
            try
            {
                // A malformed header string only logs a warning; the request still goes out
                // without custom headers.
                queueitem.setHeaders(StrUtil.jsonToStrMap(new JSONObject(s)));
            }
            catch (JSONException jsonexception)
            {
                UniSdkUtils.w("UniSDK Base", "drpf_headers json parse error");
                jsonexception.printStackTrace();
            }
        }
        queueitem.transParam = "DRPF";
        // Runs before the new item is added, so pending items are handled ahead of it.
        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(queueitem);
    }

}
