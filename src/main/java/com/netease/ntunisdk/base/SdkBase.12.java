package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceHolder;

import com.netease.ntunisdk.base.deeplink.DeepLinkRouter;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.NetConnectivity;
import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.StrUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {

    /* 游戏主Activity */
    protected Context myCtx = null;

    /* 离开Sdk整个框架的监听 */
    private OnLeaveSdkListener leaveSdkListener = null;

    /* 与Gamer的交互逻辑继续回调的监听 */
    private OnContinueListener continueListener = null;

    private OnExtendFuncListener extendFuncListener = null;

    /* 记录所要的维护的Sdk渠道 */
    protected Map<String, SdkBase> sdkInstMap = new HashMap<>();

    /* 记录所需的维护的登录Sdk渠道 */
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<>();

    /* JF相关 */
    private Map<String, String> jfPayMap = new HashMap<>();
    private Map<String, String> cachedStrMap = new HashMap<>();

    public void saveLogToJFOnPay(final OrderInfo orderInfo) {
        GamerInterface g = SdkMgr.getInst();

        /* JF_GAMEID */
        Map<String, Object> jsonSettings = new TreeMap<>();
        jsonSettings.put("gameid", g.getPropStr("JF_GAMEID"));
        
        /* pay_channel */
        String payChannel = orderInfo.getOrderChannel();
        jsonSettings.put("pay_channel", payChannel);
        
        /* APP_CHANNEL */
        String appChannel = g.getPropStr("APP_CHANNEL");
        // Without APP_CHANNEL an alert is shown and no pay log is sent. myCtx must be an Activity
        // here, or the cast throws.
        if(TextUtils.isEmpty(appChannel)) {
            StrUtil.showAlertDialog((Activity) myCtx, "", "请设置APP_CHANNEL");
            return;
        }
        jsonSettings.put("app_channel", appChannel);
        
        /* udid */
        jsonSettings.put("udid", g.getUdid());
        
        /* platform */
        jsonSettings.put("platform", g.getPlatform());
        
        /* isonline */
        if (1 == getPropInt("HAS_PAY_CB", 1)) {
            jsonSettings.put("isonline", "true");
        } else {
            jsonSettings.put("isonline", "false");
        }
        
        /* goodsid */
        jsonSettings.put("goodsid", orderInfo.getProductId());
        
        /* goodsname */
        jsonSettings.put("goodsname", orderInfo.getProductName());
        
        /* sn */
        jsonSettings.put("sn", orderInfo.getOrderId());
        
        /* consumesn */
        jsonSettings.put("consumesn", orderInfo.getSdkOrderId());
        
        /* ordermoney, 原订单金额 */
        jsonSettings.put("ordermoney", "" + orderInfo.getProductCurrentPrice() * orderInfo.getCount());
        
        /* currency, 原订单货币 */
        jsonSettings.put("currency", orderInfo.getOrderCurrency());
        
        /* paymoney, 实际支付金额 */
        jsonSettings.put("paymoney", "" + orderInfo.getProductCurrentPrice() * orderInfo.getCount());
        
        /* paycurrency, 实际支付货币 */
        jsonSettings.put("paycurrency", orderInfo.getOrderCurrency());
        
        /* logtime */
        jsonSettings.put("logtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        
        /* sdkversion */
        jsonSettings.put("sdkversion", getSDKVersion(payChannel));

        /* extendjson */
        jsonSettings.put("extendjson", orderInfo.getExtendJson());

        // The URL precedence is JF_OVERSEA_PAY_LOG_URL, then JF_PAY_LOG_URL, then a built-in
        // default. The default uses the overseas host only when EB is exactly 1; the fallback -1
        // and every other value use the domestic host.
        final String defaultUrl = SdkMgr.getInst().getPropInt("EB", -1) == 1 ? "https://applog-overseas.example/client/sdk/pay_log" : "https://applog.example/client/sdk/pay_log";
        final String payUrl = !TextUtils.isEmpty(g.getPropStr("JF_PAY_LOG_URL")) ? g.getPropStr("JF_PAY_LOG_URL") : defaultUrl;
        final String url = !TextUtils.isEmpty(g.getPropStr("JF_OVERSEA_PAY_LOG_URL")) ? g.getPropStr("JF_OVERSEA_PAY_LOG_URL") : payUrl;
        this.saveLogToJF(jsonSettings, url);
    }
    
    public void saveLogToJFOnOpen() {
        GamerInterface g = SdkMgr.getInst();

        /* JF_GAMEID */
        Map<String, Object> jsonSettings = new TreeMap<>();
        jsonSettings.put("gameid", g.getPropStr("JF_GAMEID"));

        /* pay_channel */
        String payChannel = g.getPayChannel();
        // When there is no pay channel, the login channel is used instead. sdkversion below is
        // looked up with that same value.
        if (TextUtils.isEmpty(payChannel)) {
            payChannel = g.getChannel();
        }
        jsonSettings.put("pay_channel", payChannel);
        
        /* APP_CHANNEL */
        String appChannel = g.getPropStr("APP_CHANNEL");
        if(TextUtils.isEmpty(appChannel)) {
            StrUtil.showAlertDialog((Activity) myCtx, "", "请设置APP_CHANNEL");
            return;
        }
        jsonSettings.put("app_channel", appChannel);
        
        /* udid */
        jsonSettings.put("udid", g.getUdid());
        
        /* platform */
        jsonSettings.put("platform", g.getPlatform());
        
        /* ordermoney, 原订单金额 */
        jsonSettings.put("ordermoney", JSONObject.NULL);
        
        /* currency, 原订单货币 */
        jsonSettings.put("currency", JSONObject.NULL);
        
        /* paymoney, 实际支付金额 */
        jsonSettings.put("paymoney", JSONObject.NULL);
        
        /* paycurrency, 实际支付货币 */
        jsonSettings.put("paycurrency", JSONObject.NULL);
        
        /* logtime */
        jsonSettings.put("logtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        
        /* sdkversion */
        jsonSettings.put("sdkversion", getSDKVersion(payChannel));

        final String defaultUrl = SdkMgr.getInst().getPropInt("EB", -1) == 1 ? "https://applog-overseas.example/client/sdk/open_log" : "https://applog.example/client/sdk/open_log";
        final String openUrl = !TextUtils.isEmpty(g.getPropStr("JF_OPEN_LOG_URL")) ? g.getPropStr("JF_OPEN_LOG_URL") : defaultUrl;
        // Same precedence as the pay log: JF_OVERSEA_OPEN_LOG_URL, then JF_OPEN_LOG_URL, then the
        // EB-based default.
        final String url = !TextUtils.isEmpty(g.getPropStr("JF_OVERSEA_OPEN_LOG_URL")) ? g.getPropStr("JF_OVERSEA_OPEN_LOG_URL") : openUrl;
        this.saveLogToJF(jsonSettings, url);
    }
    
    /**
     * Encrypts the params map and queues it. Any missing gameid, url or JF_LOG_KEY drops the log
     * after only an error line. gameid must be a String, or the cast throws ClassCastException.
     */
    public void saveLogToJF(final Map<String, Object> params, final String url) {

        UniSdkUtils.i("UniSDK Base", "saveLogToJF, params=" + params);

        // gameid
        if (!params.containsKey("gameid")) {
            UniSdkUtils.e("UniSDK Base", "no JF_GAMEID");
            return;
        }
        
        /* JF_GAMEID */
        String strGameId = (String) params.get("gameid");
        if (TextUtils.isEmpty(strGameId)) {
            UniSdkUtils.e("UniSDK Base", "no JF_GAMEID");
            return;
        }
        
        /* url */
        if (TextUtils.isEmpty(url)) {
            UniSdkUtils.e("UniSDK Base", "no JF_OPEN_LOG_URL or JF_PAY_LOG_URL");
            return;
        }
        
        /* JF_LOG_KEY */
        String strLogKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (TextUtils.isEmpty(strLogKey)) {
            UniSdkUtils.e("UniSDK Base", "no JF_LOG_KEY");
            return;
        }
        
        String strJson = StrUtil.mapToJson(params).toString();

        UniSdkUtils.d("UniSDK Base", "saveLogToJF, strJson=" + strJson);
        
        /* 密钥先Base64处理, 日志明文用其AES加密后再Base64处理 */
        String ctxBase64 = "";
        try {
            // The AES key argument is the Base64 text of the UTF-8 key bytes, not the raw key.
            // Base64.DEFAULT wraps lines and appends a newline, so changing the flag changes the
            // key string handed to aesEncrypt.
            String keyBase64 = Base64.encodeToString(strLogKey.getBytes("UTF-8"), Base64.DEFAULT);
            ctxBase64 = Base64.encodeToString(Crypto.aesEncrypt(strJson.getBytes("UTF-8"), keyBase64), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.e("UniSDK Base", "saveLogToJF, AES encrypt error:" + e);
            return;
        }
        
        /* body */
        Map<String, String> bodyPairs = new TreeMap<>();
        bodyPairs.put("gameid", strGameId);
        bodyPairs.put("data", ctxBase64);

        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = url;
        item.bSync = true;
        // Up to 50 retries for JF logs, against 0 for client logs.
        item.leftRetry = 50;
        item.setBody(bodyPairs);
        // Both open and pay logs are queued with the same transParam tag.
        item.transParam = "JF_PAY_LOG_URL";
        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    public void saveClientLog(OrderInfo orderInfo, String infoStr) {
        // UNISDK_LOG_STATUS set to 0 disables client logs; when unset it defaults to 1, meaning
        // enabled.
        if (0 == SdkMgr.getInst().getPropInt("UNISDK_LOG_STATUS", 1)) {
            return;
        }
        // The URL precedence is JF_OVERSEA_CLIENT_LOG_URL, then JF_CLIENT_LOG_URL, then the
        // EB-based default.
        String defaultUrl = SdkMgr.getInst().getPropInt("EB", -1) == 1 ? "https://applog-overseas.example/client/sdk/clientlog" : "https://applog.example/client/sdk/clientlog";
        String url = defaultUrl;
        if (!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_CLIENT_LOG_URL"))) {
            url = SdkMgr.getInst().getPropStr("JF_CLIENT_LOG_URL");
        }
        if (!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_OVERSEA_CLIENT_LOG_URL"))) {
            url = SdkMgr.getInst().getPropStr("JF_OVERSEA_CLIENT_LOG_URL");
        }
        JSONObject bodyJson = new JSONObject();
        // Caller fields form the base of the body. If infoStr is not valid JSON, it is logged and
        // dropped, and the body starts empty.
        if(!TextUtils.isEmpty(infoStr)){
            try {
                bodyJson = new JSONObject(infoStr);
            }catch (JSONException e){
                UniSdkUtils.e("UniSDK Base", "new JSONObject exception:" + e.getMessage());
            }
        }

        // Properties fill uid, aid, roleid and hostid first. A non-empty value from the order
        // below overwrites each one.
        try {
            /* gameid */
            bodyJson.put("gameid", SdkMgr.getInst().getPropStr("JF_GAMEID"));

            /* uid,uin */
            bodyJson.put("uid", SdkMgr.getInst().getPropStr("UIN"));

            /* aid */
            bodyJson.put("aid", SdkMgr.getInst().getPropStr("USERINFO_AID"));

            /* roleid */
            bodyJson.put("roleid", SdkMgr.getInst().getPropStr("USERINFO_UID"));

            /* hostid */
            bodyJson.put("hostid", SdkMgr.getInst().getPropStr("USERINFO_HOSTID"));

            bodyJson.put("transid", UniSdkUtils.getTransid(myCtx));

            /* orderInfo */
            if (null != orderInfo) {
                /* goodsid */
                bodyJson.put("goodsid", orderInfo.getProductId());

                /* goodsname */
                bodyJson.put("goodsname", orderInfo.getProductName());

                /* sn */
                bodyJson.put("sn", orderInfo.getOrderId());

                /* orderid */
                bodyJson.put("orderid", orderInfo.getOrderId());

                /* consumesn */
                bodyJson.put("consumesn", orderInfo.getSdkOrderId());

                /* ordermoney, 原订单金额 */
                bodyJson.put("ordermoney", "" + orderInfo.getProductCurrentPrice() * orderInfo.getCount());

                /* currency, 原订单货币 */
                bodyJson.put("currency", orderInfo.getOrderCurrency());

                /* paymoney, 实际支付金额 */
                bodyJson.put("paymoney", "" + orderInfo.getProductCurrentPrice() * orderInfo.getCount());

                /* paycurrency, 实际支付货币 */
                bodyJson.put("paycurrency", orderInfo.getOrderCurrency());

                /* orderchannel */
                bodyJson.put("orderchannel", orderInfo.getOrderChannel());

                bodyJson.put("orderEtc", orderInfo.getOrderEtc());

                bodyJson.put("signature", orderInfo.getSignature());

                bodyJson.put("webpayment", orderInfo.isWebPayment());

                bodyJson.put("orderstatus", orderInfo.getOrderStatus());
                
                if (!TextUtils.isEmpty(orderInfo.getUid())) {
                    bodyJson.put("uid", orderInfo.getUid());
                }
                
                if (!TextUtils.isEmpty(orderInfo.getAid())) {
                    bodyJson.put("aid", orderInfo.getAid());
                }
                
                if (!TextUtils.isEmpty(orderInfo.getUserName())) {
                    bodyJson.put("roleid", orderInfo.getUserName());
                }
                
                if (!TextUtils.isEmpty(orderInfo.getServerId())) {
                    bodyJson.put("hostid", orderInfo.getServerId());
                }

                // For cart orders, extendJson is read as a JSON array. If parsing fails, goodscart
                // is left out without any log.
                if(orderInfo.isCartOrder()) {
                    try {
                        JSONArray goodCartArray = new JSONArray(orderInfo.getExtendJson());
                        bodyJson.putOpt("goodscart", goodCartArray);
                    }catch (Exception e){}
                }
            }

            /* channel */
            bodyJson.put("channel", this.getChannel());

            /* sdkversion */
            bodyJson.put("version", this.getSDKVersion());

            /* uni_version */
            bodyJson.put("uni_version", this.getUniSDKVersion());
            bodyJson.put("base_version", SdkMgr.getBaseVersion());
            
            /* udid */
            bodyJson.put("UDID", SdkMgr.getInst().getUdid());
            // putOpt adds nothing when the device id is null.
            bodyJson.putOpt("unisdk_deviceid", UniSdkUtils.getUnisdkDeviceId(this.myCtx));

            /* logtime,timestamp */
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // logtime and timestamp use the same format but separate Date calls, so they can
            // differ by a second.
            bodyJson.put("logtime", sdf.format(new Date()));
            bodyJson.put("timestamp", sdf.format(new Date()));

            // A res_code supplied by the caller in infoStr is kept; 200 is only the default.
            if(!bodyJson.has("res_code")){
                bodyJson.put("res_code", 200);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            UniSdkUtils.e("UniSDK Base", "saveClientLog fail, JSONException:" + e.getMessage());
            return;
        }

        UniSdkUtils.d("UniSDK Base", String.format("/saveClientLog url=%s, bodyPairs=%s", url, bodyJson.toString()));

        /* http queue */
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = url;
        item.bSync = true;
        item.leftRetry = 0;
        item.setBody(bodyJson.toString());
        item.transParam = "JF_CLIENT_LOG_URL";

        String strLogKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (!TextUtils.isEmpty(strLogKey)) {
            Map<String, String> header = new HashMap<>();
            try {
                // The HMAC-SHA256 is computed over the same body string that is sent, so the body
                // must not change after this point. If signing fails, an empty header map is set
                // and the request goes out unsigned.
                String signature = Crypto.hmacSHA256Signature(strLogKey, bodyJson.toString());
                header.put("Gas3-Clientlog-Signature", signature);
            } catch (Exception e) {
                UniSdkUtils.d("UniSDK Base", "hmacSHA256Signature exception:"+e.getMessage());
            }
            item.setHeaders(header);
        } else {
            UniSdkUtils.d("UniSDK Base", "JF_CLIENT_KEY empty");
        }

        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    protected SharedPreferences getSharedPref() {
        // Mode 0 is Context.MODE_PRIVATE.
        return myCtx.getSharedPreferences("UniSDK", 0);
    }

    protected SharedPreferences getSharedPrefUniSDKServer() {
        return myCtx.getSharedPreferences("UniSDKServer", 0);
    }

    @Override
    public void ntShowCompactView(boolean b) {
        // Compact view is delegated to the instance registered under "protocol"; without one, the
        // call is only logged.
        SdkBase lsi = sdkInstMap.get("protocol");
        if (lsi == null) {
            UniSdkUtils.e("UniSDK Base", "no protocol channel");
            return;
        }
        lsi.showCompactView(b);
    }

    protected void setJFSauth(String uin, String sauth, boolean ignoreFlag) {
        cachedStrMap.put(uin, sauth);
    }

    public Map<String, String> getJfSauthChannelMap() {
        // Returns the live map, so callers see and can alter later entries.
        return cachedStrMap;
    }

    protected void setJFPayMap(String type, String sauth, boolean ignoreFlag) {
        jfPayMap.put(type, sauth);
    }

    public Map<String, String> getJfPaylMap(OrderInfo orderInfo) {
        return jfPayMap;
    }

    /**
     * 拉取feature配置(all.json)的md5, 检查实名相关配置
     */
    protected void checkRealName(RealNameUpdate.RealNameUpdateListener listener) {

        // For example, the domestic host gives ".../feature/all.json.md5". The callback is told
        // the all.json URL so it can fetch the config itself.
        String defaultUpdateUrl = SdkMgr.getInst().getPropInt("EB", -1) == 1 ? "https://update-overseas.example/feature/" : "https://update.example/feature/";
        String urlAllJson = defaultUpdateUrl + "all.json";
        String urlFeatureMd5 = urlAllJson + ".md5";
        UniSdkUtils.d("UniSDK RealNameUpdate", "feature md5 url:" + urlFeatureMd5);
        NetUtil.wgetIncludeNewLine(urlFeatureMd5, new RealNameUpdate.FeatureMd5Callback(this, urlAllJson, true, listener));
    }

    @Override
    public void ntOpenEchoes() {
        SDKEchoes.getInstance().ntOpenEchoes();
    }

    /**
     * Returning true means the method is fully handled and ntExtendFunc skips the broadcast to SDK
     * instances. Returning false lets the broadcast continue.
     */
    private boolean dispatchMethod(String methodId, JSONObject json) {
        if (TextUtils.isEmpty(methodId)) {
            UniSdkUtils.w("UniSDK Base", "methodId invalid.");
            return false;
        }

        if ("saveClientLog".equalsIgnoreCase(methodId)) {
            // The whole request, including methodId, becomes the client log body.
            saveClientLog(null, json.toString());
            return true;
        }

        // lazyDiagnose returns true even when it gives up, so it is never forwarded to the SDK
        // instances.
        if ("lazyDiagnose".equalsIgnoreCase(methodId)) {
            String jsonStr = json.optString("detect_model");
            if (TextUtils.isEmpty(jsonStr)) {
                UniSdkUtils.d("DetectHelper", "jsonStr is empty");
                return true;
            }
            JSONObject detectJson;
            String detectUrl;
            try {
                detectJson = new JSONObject(jsonStr);
                /* scene优先, 否则取collect_condition */
                String scene = detectJson.optString("scene");
                if (TextUtils.isEmpty(scene)) {
                    scene = detectJson.optString("collect_condition");
                }
                if (TextUtils.isEmpty(scene)) {
                    UniSdkUtils.d("DetectHelper", "scene is empty");
                    return true;
                }
                if (detectJson.has("scene")) {
                    detectJson.remove("scene");
                }
                detectJson.put("collect_condition", scene);
                detectJson.put("user_name", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
                detectJson.put("user_id", SdkMgr.getInst().getPropStr("UIN"));
                String xmGameId = SdkMgr.getInst().getPropStr("XM_GAMEID");
                detectJson.put("product",
                        TextUtils.isEmpty(xmGameId) ? SdkMgr.getInst().getPropStr("JF_GAMEID") : xmGameId);
                // Seconds since epoch as a string; for example, 1700000000123 ms becomes
                // "1700000000".
                detectJson.put("push_time", "" + System.currentTimeMillis() / 1000L);
                detectJson.put("data_source", "unisdk");
                detectJson.put("os", "Android");
                detectJson.put("os_version", Build.VERSION.RELEASE);
                detectJson.put("mobile_type", Build.BRAND + " " + Build.MODEL);
                detectJson.put("network_type", NetConnectivity.getNetworkType(myCtx));
                detectJson.put("device_id", UniSdkUtils.getDeviceUDID(myCtx));
                detectJson.put("channel_name", SdkMgr.getInst().getChannel());
                String[] ramMemory = UniSdkUtils.getRamMemory(myCtx);
                // The memory fields are added only when both a total and an available value are
                // returned.
                if (ramMemory != null && ramMemory.length == 2) {
                    detectJson.put("total_mem", ramMemory[0]);
                    detectJson.put("avl_mem", ramMemory[1]);
                }
                // region "2" is sent only with the overseas detect host.
                if (SdkMgr.getInst().getPropInt("EB", -1) == 1) {
                    detectJson.put("region", "2");
                    detectUrl = "https://detect-overseas.example/client/mobile_upload";
                } else {
                    detectUrl = "https://detect.example/client/mobile_upload";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                UniSdkUtils.e("DetectHelper", "json parse error");
                return true;
            }
            HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
            item.method = "POST";
            item.url = detectUrl;
            item.bSync = true;
            item.setBody(detectJson.toString());
            item.transParam = "DETECT";
            HTTPQueue.getInstance("UniSDK").checkResend();
            HTTPQueue.getInstance("UniSDK").addItem(item);
            return true;
        }

        // Pharos calls go to the built-in SDKPharos only when no "pharos" instance is registered.
        // Otherwise they fall through to the broadcast below.
        if (!sdkInstMap.containsKey("pharos") && methodId.startsWith("pharos")) {
            // sdkInstMap里没有pharos时，走母包pharos的extendFunc
            UniSdkUtils.d("UniSDK Base", "ntExtendFunc 调用母包灯塔接口类的extendFunc");
            SDKPharos.getInstance().extendFunc(json.toString());
            return true;
        }

        if ("toApp".equalsIgnoreCase(methodId)) {
            // When toApp returns false, the broadcast continues.
            return DeepLinkRouter.toApp(myCtx, json);
        }

        return false;
    }
    /************************
     * start GamerInterface
     ************************/

    @Override
    public void ntExtendFunc(final String json) {
        // myCtx must be a non-null Activity. Work is posted to its UI thread, and the thread ids
        // are logged to show the hop.
        if (myCtx == null) {
            UniSdkUtils.d("UniSDK Base", "call ntExtendFunc(json), myCtx null");
            return;
        }
        final long threadId = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UniSdkUtils.d("UniSDK Base", "cur thread:" + threadId + ",ui thread:" + Thread.currentThread().getId());
                try {
                    // Invalid JSON stops everything: nothing is dispatched or broadcast.
                    JSONObject json0 = new JSONObject(json);
                    String methodId = json0.optString("methodId");
                    UniSdkUtils.d("UniSDK Base", "ntExtendFunc methodId:" + methodId);

                    if (dispatchMethod(methodId, json0)) {
                        return;
                    }

                    String key;
                    SdkBase base;
                    // The broadcast order is login instances, then other instances, then this
                    // instance. Each receives the original string rather than the parsed object.
                    for (Iterator<String> iterator = loginSdkInstMap.keySet().iterator(); iterator.hasNext(); ) {
                        key = iterator.next();
                        UniSdkUtils.d("UniSDK Base", "ntExtendFunc key1=" + key);
                        base = loginSdkInstMap.get(key);
                        base.extendFunc(json);
                    }

                    for (Iterator<String> iterator = sdkInstMap.keySet().iterator(); iterator.hasNext(); ) {
                        key = iterator.next();
                        UniSdkUtils.d("UniSDK Base", "ntExtendFunc key2=" + key);
                        base = sdkInstMap.get(key);
                        base.extendFunc(json);
                    }

                    extendFunc(json);
                } catch (JSONException e) {
                    UniSdkUtils.d("UniSDK Base", "ntExtendFunc JSONException:" + e.getMessage());
                }
            }
        });
    }

    @Override
    public void ntExtendFunc(final String json, final Object... args) {
        if (myCtx == null) {
            UniSdkUtils.d("UniSDK Base", "call ntExtendFunc(json, objects), myCtx null");
            return;
        }
        final long threadId = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UniSdkUtils.d("UniSDK Base", "cur thread:" + threadId + ",ui thread:" + Thread.currentThread().getId());
                for (Iterator<String> iterator = loginSdkInstMap.keySet().iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    SdkBase base = loginSdkInstMap.get(key);
                    base.extendFunc(json, args);
                }

                for (Iterator<String> iterator = sdkInstMap.keySet().iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    SdkBase base = sdkInstMap.get(key);
                    base.extendFunc(json, args);
                }

                extendFunc(json, args);
            }
        });
    }

    @Override
    public void setExtendFuncListener(OnExtendFuncListener listener, int extendFuncCallerThread) {
        // Child instances get the listener first. Only then is it stored here, with the caller
        // thread saved as EXTEND_FUNC_CALLER_THREAD.
        for (Iterator<String> iterator = sdkInstMap.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            SdkBase base = sdkInstMap.get(key);
            base.setExtendFuncListener(listener, extendFuncCallerThread);
        }
        for (Iterator<String> iterator = loginSdkInstMap.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            SdkBase base = loginSdkInstMap.get(key);
            base.setExtendFuncListener(listener, extendFuncCallerThread);
        }

        extendFuncListener = listener;
        setPropInt("EXTEND_FUNC_CALLER_THREAD", extendFuncCallerThread);
    }

}
