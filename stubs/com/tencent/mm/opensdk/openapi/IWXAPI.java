/*
 * Stand-in for the WeChat OpenSDK's IWXAPI (and the WeChat app behind it). sendReq of an
 * authorization answers at once the way WeChat does: it starts the app's
 * <package>.wxapi.WXEntryActivity with the response (an authorization code naming the device's
 * WeChat user, the same one each time, or the cancel/deny code), which handleIntent then reads
 * back. WeChat must be installed (package com.tencent.mm).
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import standin.signin.StandInAnswer;

/**
 * The OpenSDK's IWXAPI is an interface; this is a class.
 */
public class IWXAPI {
    private static final String EXTRA_COMMAND = "_wxapi_command_type";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
    private static final String EXTRA_ERROR = "_wxapi_baseresp_errcode";
    private static final int COMMAND_SENDAUTH = 1;

    /** The device's WeChat user (its open id): the same one authorizes again. */
    private static String deviceOpenId;

    private final Context context;
    private final String appId;
    private boolean registered;

    IWXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public boolean registerApp(String id) {
        registered = id != null && !id.isEmpty() && id.equals(appId);
        return registered;
    }

    /**
     * Private here; the OpenSDK's IWXAPI lets the app call isWXAppInstalled().
     */
    private boolean isWXAppInstalled() {
        try {
            return context.getPackageManager().getPackageInfo("com.tencent.mm", 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean sendReq(BaseReq req) {
        if (!registered || !isWXAppInstalled() || !(req instanceof SendAuth.Req)) {
            return false;
        }
        StandInAnswer answer = WXAPIFactory.takeAnswer();
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_COMMAND, COMMAND_SENDAUTH);
        intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
        if (answer == StandInAnswer.SUCCESS) {
            intent.putExtra(EXTRA_ERROR, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_CODE, StandInAnswer.newToken("wx-code." + deviceOpenId()));
        } else {
            intent.putExtra(EXTRA_ERROR, answer == StandInAnswer.CANCEL ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_AUTH_DENIED);
        }
        context.startActivity(intent);
        return true;
    }

    private static synchronized String deviceOpenId() {
        if (deviceOpenId == null) {
            deviceOpenId = StandInAnswer.newId("o");
        }
        return deviceOpenId;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Reads only authorization responses; the OpenSDK also passes requests to onReq.
        if (intent == null || intent.getIntExtra(EXTRA_COMMAND, 0) != COMMAND_SENDAUTH) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERROR, BaseResp.ErrCode.ERR_COMM);
        resp.code = intent.getStringExtra(EXTRA_CODE);
        resp.state = intent.getStringExtra(EXTRA_STATE);
        handler.onResp(resp);
        return true;
    }
}
