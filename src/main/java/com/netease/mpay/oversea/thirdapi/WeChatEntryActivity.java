/*
 * Receives WeChat SDK callbacks. `onCreate` creates an `IWXAPI`, passing it the value of
 * `WeChatAuthManager.getState()`, and hands it the launching intent. `onResp` checks the returned
 * state, then reports the auth code or the error code to `WeChatAuthManager`. The activity never
 * shows its own UI.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.oversea.widget.DrawableUtils;
import com.netease.mpay.oversea.widget.log.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            DrawableUtils.applyWindowStyle(getWindow());
        } catch (Throwable t) {
        }
        try {
            api = WXAPIFactory.createWXAPI(this, WeChatAuthProvider.WeChatAuthManager.getInstance().getState(), false);
            // A creation or handling exception reports -1 and finishes, unless the activity is
            // already finishing.
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            if (!isFinishing()) {
                WeChatAuthProvider.WeChatAuthManager.getInstance().onFailure(-1);
                finish();
            }
        }
        // The activity finishes even when the intent was handled without error.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.log("onResp");
        try {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            String state = resp.state;
            // A state that fails verification is reported as -1 instead of passing on the
            // response's code.
            boolean isLogin = new WeChatAuthProvider.StateGenerator(this).verifyState(state);
            if (!isLogin) {
                if (!isFinishing()) {
                    WeChatAuthProvider.WeChatAuthManager.getInstance().onFailure(-1);
                    finish();
                }
                return;
            }

            // On `ERR_OK` the auth code is passed on; any other `errCode` is reported as the
            // failure code.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                finish();
                WeChatAuthProvider.WeChatAuthManager.getInstance().onSuccess(resp.code);
            } else {
                finish();
                WeChatAuthProvider.WeChatAuthManager.getInstance().onFailure(resp.errCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            WeChatAuthProvider.WeChatAuthManager.getInstance().onFailure(-1);
            finish();
        }
    }
}
