/*
 * HTTP callback that forwards the response body to SdkBase$146$1 on the UI thread of sdk.myCtx. If
 * that context is null, the response is dropped and nothing is reported.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;

import com.netease.ntunisdk.base.utils.HTTPCallback;

final class SdkBase$146
        implements HTTPCallback {

    final SdkBase sdk;
    final int errCode;

    SdkBase$146(SdkBase sdk, int errCode) {
        this.sdk = sdk;
        this.errCode = errCode;
    }

    public final boolean processResult(String s, String s1) {
        if (sdk.myCtx != null) {
            ((Activity)sdk.myCtx).runOnUiThread(new SdkBase$146$1(this, s));
        }
        return false;
    }

}
