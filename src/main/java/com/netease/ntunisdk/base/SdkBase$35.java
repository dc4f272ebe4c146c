package com.netease.ntunisdk.base;

import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.HTTPCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SdkBase$35
        implements HTTPCallback {

    final SdkBase sdk;
    final OrderInfo orderInfo;

    SdkBase$35(SdkBase sdk, OrderInfo orderInfo) {
        this.sdk = sdk;
        this.orderInfo = orderInfo;
    }

    /**
     * Every outcome other than code 200 with parseable JSON marks the order status 3 with "create
     * order fail" and calls checkOrderDone; always returns false.
     */
    public final boolean processResult(String s, String s1) {
        UniSdkUtils.d("UniSDK Base", (new StringBuilder("/createorder result=")).append(s).toString());
        if (TextUtils.isEmpty(s)) {
            UniSdkUtils.e("UniSDK Base", "/createorder no response");
            orderInfo.setOrderStatus(3);
            orderInfo.setOrderErrReason("create order fail");
            sdk.checkOrderDone(orderInfo);
            return false;
        }
        try {
            JSONObject jsonobject = new JSONObject(s);
            int i = jsonobject.optInt("code");
            int j = jsonobject.optInt("subcode");
            String s2 = jsonobject.optString("err");
            String s3 = jsonobject.optString("msg");
            String s4 = jsonobject.optString("popup", "None");
            // -1 marks an absent aas_ff_code, distinct from an explicit 0.
            int k = jsonobject.optInt("aas_ff_code", -1);
            String s5 = jsonobject.optString("aas_ff_rule");
            JSONArray jsonarray = jsonobject.optJSONArray("aas_version");
            String s6;
            String s7;
            String s8;
            String s9;
            StringBuilder stringbuilder;
            int l;
            if (jsonarray != null) {
                stringbuilder = new StringBuilder();
                // Joins the array with commas and no trailing separator, e.g. ["1","2"] gives
                // "1,2". An empty array stores an empty string.
                for (l = 0; l < jsonarray.length(); l++) {
                    if (l == jsonarray.length() - 1) {
                        stringbuilder.append(jsonarray.optString(l));
                    } else {
                        stringbuilder.append(jsonarray.optString(l)).append(",");
                    }
                }

                sdk.setPropStr("AAS_VERSION", stringbuilder.toString());
            }
            // For 420 a non-empty "message" replaces both the tips text and the error; a popup
            // left at "None" becomes "1" so the tips are shown.
            if (420 == i) {
                s3 = jsonobject.optString("message");
                if (!TextUtils.isEmpty(s3)) {
                    s2 = s3;
                }
                if ("None".equalsIgnoreCase(s4)) {
                    s4 = "1";
                }
            }
            // The jf fields are recorded before the success check, so failed orders carry them
            // too.
            orderInfo.setJfCode(i);
            orderInfo.setJfSubCode(j);
            orderInfo.setJfMessage(s2);
            orderInfo.setJfAasFfCode(k);
            orderInfo.setJfAasFfRule(s5);
            if (200 == i) {
                s6 = jsonobject.optString("sn");
                s7 = jsonobject.optString("etc");
                s9 = jsonobject.optString("sdkOrderId");
                s8 = jsonobject.optString("signature");
                orderInfo.setOrderId(s6);
                if (!TextUtils.isEmpty(s7)) {
                    orderInfo.setOrderEtc(s7);
                }

                if (!TextUtils.isEmpty(s9)) {
                    orderInfo.setSdkOrderId(s9);
                }

                if (!TextUtils.isEmpty(s8)) {
                    orderInfo.setSignature(s8);
                }
                UniSdkUtils.i("UniSDK Base", "/createorder success");
                // The success path hands off here and skips the failure handling below.
                sdk.a(orderInfo);
                return false;
            }
            // Reached for any non-200 code; the failure marking below still follows.
            JfGas.createOrderTips((SdkBase) SdkMgr.getInst(), s4, s3, s5);
        }
        catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        UniSdkUtils.e("UniSDK Base", "/createorder fail");
        orderInfo.setOrderStatus(3);
        orderInfo.setOrderErrReason("create order fail");
        sdk.checkOrderDone(orderInfo);
        return false;
    }

}
