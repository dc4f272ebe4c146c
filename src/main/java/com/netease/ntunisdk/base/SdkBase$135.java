/*
 * HTTP callback for the clientSauth request that parses the response body as JSON. When the code
 * is 200, it stores unisdk_login_json as a property and posts SdkBase$135$1 to the UI thread of
 * sdk.myCtx (cast to Activity) to report the stored errCode. An empty body, another code or
 * unparsable JSON instead passes 10 to SdkBase.access$18800 directly on the calling thread.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.ntunisdk.base.utils.HTTPCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class SdkBase$135
        implements HTTPCallback
{

    final SdkBase sdk;
    final int errCode;

    SdkBase$135(SdkBase sdk, int errCode)
    {
        this.sdk = sdk;
        this.errCode = errCode;
    }

    public final boolean processResult(String s, String s1)
    {
        UniSdkUtils.d("UniSDK Base", "clientSauth processResult");
        if (!TextUtils.isEmpty(s)) {
            try
            {
                JSONObject jsonobject = new JSONObject(s);
                // optInt returns 0 for a missing or non-numeric code, so such bodies take the
                // failure branch.
                if (200 == jsonobject.optInt("code"))
                {
                    SdkMgr.getInst().setPropStr("UNISDK_LOGIN_JSON", jsonobject.optString("unisdk_login_json"));
                    ((Activity)sdk.myCtx).runOnUiThread(new SdkBase$135$1(this));
                    // Every path in this method returns false.
                    return false;
                } else
                {
                    UniSdkUtils.e("UniSDK Base", (new StringBuilder("clientSauth processResult code != 200, result:")).append(s).toString());
                    SdkBase.access$18800(sdk, 10);
                }
            }
            catch (JSONException jsonexception)
            {
                UniSdkUtils.d("UniSDK Base", (new StringBuilder("clientSauth processResult exception:")).append(jsonexception.getMessage()).toString());
                SdkBase.access$18800(sdk, 10);
                return false;
            }
            return false;
        } else
        {
            SdkBase.access$18800(sdk, 10);
            return false;
        }
    }

}
