/*
 * WeChat sign-in by authorization code. login sends a SendAuth request through the WeChat open SDK
 * via the WeChatAuthManager singleton, tags it with a random state from StateGenerator, and marks
 * the provider as waiting. Results reaching the manager's onSuccess or onFailure are relayed to
 * the listener registered by the latest login, which forwards the code as the token.
 * waitingForCallback lets only the first of a result, a failure or a focus-regain timeout reach
 * the inherited callback. The code is later sent to the server as code, together with the
 * channel's account type id.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.codec.ByteCodec;
import com.netease.mpay.oversea.login.ChannelSupport;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.widget.log.Logger;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;

public class WeChatAuthProvider extends ThirdPartyAuthProvider {
    /**
     * Kept so that the timeout started in onWindowFocusChanged can post back to the UI thread.
     */
    private Activity pendingActivity;

    /**
     * Set from startWeChatLogin's result. The listener and the timeout each check and clear it
     * before reporting, so only the first of them reports for a login.
     */
    boolean waitingForCallback = false;

    /**
     * 微信三方登录辅助类，单例模式
     */
    public static class WeChatAuthManager implements WeChatAuthListener {
        private String state;
        /**
         * Only the listener from the most recent login is kept, so results for an earlier request
         * go to the newer listener.
         */
        private WeChatAuthListener listener;


        public static WeChatAuthManager getInstance() {
            return WeChatAuthManager.SingletonHolder.INSTANCE;
        }

        public String getState() {
            return this.state;
        }

        //single instance
        private WeChatAuthManager() {
        }

        /**
         * 执行微信登录
         *
         * @param weChatAppId 微信Id
         */
        public boolean login(Activity activity, String weChatAppId, WeChatAuthListener listener) {
            Logger.log("wechat:login");
            this.listener = listener;
            // state keeps the app id passed in, so getState returns that id, not the request's
            // generated state.
            this.state = weChatAppId;
            IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, weChatAppId);
            wxApi.registerApp(weChatAppId);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            StateGenerator stateGenerator = new StateGenerator(activity);
            // Generating the state also stores it as the one value verifyState will accept.
            req.state = stateGenerator.generateState();
            // Returns sendReq's result, so false means the request was not sent.
            return wxApi.sendReq(req);
        }

        @Override
        public void onSuccess(String token) {
            if (this.listener != null) {
                this.listener.onSuccess(token);
            }

        }

        @Override
        public void onFailure(int errorCode) {
            if (this.listener != null) {
                listener.onFailure(errorCode);
            }
        }

        private static class SingletonHolder {
            /**
             * Created when SingletonHolder is first used, which is the first getInstance call.
             */
            static WeChatAuthManager INSTANCE = new WeChatAuthManager();
        }

    }

    /**
     * 微信登录辅助类，生成state
     */
    public static class StateGenerator {

        private static final SecureRandom RANDOM = new SecureRandom();

        /**
         * It is static, so every StateGenerator shares it and only the most recently generated
         * state passes verifyState.
         */
        private static volatile String pendingState;

        private final String packageName;

        public StateGenerator(Context context) {
            this.packageName = context.getPackageName();

        }

        public String generateState() {
            // Long.toHexString drops leading zeros, so each half is 1 to 16 hex digits; for
            // example, 255 gives "ff".
            String nonce = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
            String state = toStateToken(nonce);
            pendingState = state;
            return state;

        }

        /**
         * 验证微信登录返回结果中的state是否合法
         */
        public boolean verifyState(String state) {
            if (state == null) {
                return false;
            }
            String expected = pendingState;
            return expected != null && state.equals(expected);
        }


        /**
         * 生成微信登录返回结果ticket
         */
        private String toStateToken(String origin) {
            // The package name is prefixed to the nonce before ByteCodec digests and encodes it,
            // so the token depends on both.
            String raw = packageName + "." + origin;
            return ByteCodec.encodeToString(ByteCodec.digest(raw.getBytes()));
        }
    }


    /**
     * 微信授权登录回调监听器
     */
    public static interface WeChatAuthListener {
        /**
         * @param token 微信返回的code
         */
        void onSuccess(String token);

        /**
         * @param errorCode 错误码
         */
        void onFailure(int errorCode);
    }

    /**
     * 执行微信登录授权逻辑
     */
    private synchronized boolean startWeChatLogin(Activity activity) {
        String weChatKey = ChannelSupport.getWechatKey(activity);
        // A false return from the manager, meaning sendReq did not send the request, is reported
        // as -2 immediately.
        if (!WeChatAuthManager.getInstance().login(activity, weChatKey, new WeChatAuthListener() {
            @Override
            public synchronized void onSuccess(String code) {
                if (!waitingForCallback) {
                    return;
                }
                waitingForCallback = false;

                // WeChat supplies no user id here, so uid is null and the authorization code
                // travels as the token.
                callback.onSuccess(null, code, new HashSet<String>());
            }

            @Override
            public synchronized void onFailure(int errorCode) {
                if (!waitingForCallback) {
                    return;
                }
                waitingForCallback = false;
                callback.onError(errorCode, null);
            }
        })) {
            callback.onError(-2, null);
            return false;
        }
        return true;
    }

    @Override
    public boolean isAvailable(Activity activity) {
        return ChannelSupport.isWechatInstalled(activity);
    }

    @Override
    public LoginType getChannelType() {
        return LoginType.WECHAT;
    }

    @Override
    public void login(Activity activity, boolean useLocalCredentials) {

        pendingActivity = activity;
        // waitingForCallback takes startWeChatLogin's result, so a request that failed to send
        // leaves nothing to wait for.
        waitingForCallback = startWeChatLogin(activity);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.log("wechat:onWindowFocusChanged:" + hasFocus);
        if (!hasFocus) {
            return;
        }
        // When focus returns while still waiting, a 5-second grace period starts on a background
        // thread; if no result has arrived by then, the UI thread reports -2. A result that lands
        // first clears the flag, and the timeout then does nothing.
        if (waitingForCallback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(5 * 1000);
                    if (pendingActivity == null) {
                        return;
                    }
                    pendingActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!waitingForCallback) {
                                return;
                            }
                            waitingForCallback = false;
                            callback.onError(-2, null);
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void silentLogin(Activity activity) {
        // Only records the activity; no WeChat request is sent and no outcome is reported.
        pendingActivity = activity;
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(String uid, String token) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        if (token != null) {
            params.add(new StringParam("code", token));
        }
        // account_type is added even when token is null, carrying WeChat's channel id as a decimal
        // string.
        params.add(new StringParam("account_type", "" + LoginType.WECHAT.getId()));
        return params;
    }
}
