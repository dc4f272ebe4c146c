/*
 * Stand-in for the WeChat OpenSDK's WXAPIFactory. A test sets nextAnswer to CANCEL or FAIL to make
 * the next authorization (see IWXAPI) answer so.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import standin.signin.StandInAnswer;

public final class WXAPIFactory {
    public static StandInAnswer nextAnswer = StandInAnswer.SUCCESS;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    /**
     * checkSignature is ignored here, unlike the OpenSDK.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI(context, appId);
    }

    static synchronized StandInAnswer takeAnswer() {
        StandInAnswer answer = nextAnswer;
        nextAnswer = StandInAnswer.SUCCESS;
        return answer;
    }
}
