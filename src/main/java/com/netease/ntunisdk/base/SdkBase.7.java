package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.netease.ntunisdk.base.feature.FeatureMd5Listener;
import com.netease.ntunisdk.base.utils.DeviceDataCenter;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.NetConnectivity;
import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.StrUtil;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
    protected Context myCtx = null;
    private OnOrderCheckListener orderCheckListener = null;
    private String cmccPayType; //中国移动支付类型
    private OnLeaveSdkListener leaveSdkListener = null;
    private OnContinueListener continueListener = null;
    private QueryRankListener queryRankListener = null;
    private OnExtendFuncListener extendFuncListener = null;


    private Map<String, String> propMap = new HashMap<String, String>();

    //log detect
    private long ntInitStartTime;
    private long ntInitEndTime;
    private long loginStartTime;
    private long loginDoneTime;
    private long payStartTime;
    private long payDoneTime;

    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>(); // 这个是非登录SDK

    // 优先处理登录SDK
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>(); // 这个是登录SDK

    private List<String> initedChannels = new ArrayList<String>(); // 记录已经初始化了的channel

    private Map<String, String> cachedStrMap = new HashMap<String, String>();

    private boolean extendFuncReady = false;
    private List<String> pendingExtendFuncCalls = new ArrayList<String>();

    /**
     * Dispatch order for every lifecycle handler is non-login SDKs, then login SDKs, then this
     * SDK. When CALL_LIFECYCLE_AFTER_INIT is nonzero for an SDK, that SDK is skipped until its
     * channel is in initedChannels. A ConcurrentModificationException silently drops the rest of
     * the dispatch for this event, including this SDK's own call.
     */
    @Override
    public void handleOnRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults)
    {
        try {
            for (String k : this.sdkInstMap.keySet()) {
                SdkBase v = this.sdkInstMap.get(k);
                if (v.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0) {
                    if (!initedChannels.contains(v.getChannel())) {
                        continue;
                    }
                }

                v.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            for (String k : this.loginSdkInstMap.keySet()) {
                SdkBase v = this.loginSdkInstMap.get(k);
                if (v.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0) {
                    if (!initedChannels.contains(v.getChannel())) {
                        continue;
                    }
                }

                v.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0) {
                if (!initedChannels.contains(getChannel())) {
                    return;
                }
            }

            sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (final ConcurrentModificationException e) {
        }
    }

    @Override
    public void handleOnStop() {
        try {
            for (String k : this.sdkInstMap.keySet()) {
                SdkBase v = this.sdkInstMap.get(k);
                if (v.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0) {
                    if (!initedChannels.contains(v.getChannel())) {
                        continue;
                    }
                }

                v.sdkOnStop();
            }
            for (String k : this.loginSdkInstMap.keySet()) {
                SdkBase v = this.loginSdkInstMap.get(k);
                if (v.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0) {
                    if (!initedChannels.contains(v.getChannel())) {
                        continue;
                    }
                }

                v.sdkOnStop();
            }
            if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0) {
                if (!initedChannels.contains(getChannel())) {
                    return;
                }
            }

            sdkOnStop();
        } catch (final ConcurrentModificationException e) {
        }
    }
    @Override
    public void handleOnResume() {

        try {
            for (String k : this.sdkInstMap.keySet()) {
                SdkBase v = this.sdkInstMap.get(k);
                if (v.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0) {
                    if (!initedChannels.contains(v.getChannel())) {
                        continue;
                    }
                }

                v.sdkOnResume();
                v.flushPendingExtendFuncs();
            }
            for (String k : this.loginSdkInstMap.keySet()) {
                SdkBase v = this.loginSdkInstMap.get(k);
                if (v.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0) {
                    if (!initedChannels.contains(v.getChannel())) {
                        continue;
                    }
                }

                v.sdkOnResume();
                v.flushPendingExtendFuncs();
            }

            // Written as a condition instead of an early return, so WebViewProxy is resumed even
            // when this SDK is gated.
            if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
                sdkOnResume();
                flushPendingExtendFuncs();
            }
        } catch (final ConcurrentModificationException e) {
        }

        WebViewProxy.getInstance().onResume();
    }

    // runs the queued extendFuncCall requests once
    private void flushPendingExtendFuncs(){
        if (extendFuncReady == false) {
            extendFuncReady = true;
            synchronized (pendingExtendFuncCalls) {
                for (String jstr : pendingExtendFuncCalls) {
                    extendFuncCall(jstr);
                }
                pendingExtendFuncCalls.clear();
            }
        }
    }

    @Override
    public void handleOnRestart() {
        try {
            for (String k : this.sdkInstMap.keySet()) {
                SdkBase v = this.sdkInstMap.get(k);
                if (v.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0) {
                    if (!initedChannels.contains(v.getChannel())) {
                        continue;
                    }
                }

                v.sdkOnRestart();
            }
            for (String k : this.loginSdkInstMap.keySet()) {
                SdkBase v = this.loginSdkInstMap.get(k);
                if (v.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0) {
                    if (!initedChannels.contains(v.getChannel())) {
                        continue;
                    }
                }

                v.sdkOnRestart();
            }
            if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0) {
                if (!initedChannels.contains(getChannel())) {
                    return;
                }
            }

            sdkOnRestart();
        } catch (final ConcurrentModificationException e) {
        }
    }
    @Override
    public void handleOnActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            for (String k : this.sdkInstMap.keySet()) {
                SdkBase v = this.sdkInstMap.get(k);
                if (v.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0) {
                    if (!initedChannels.contains(v.getChannel())) {
                        continue;
                    }
                }

                v.sdkOnActivityResult(requestCode, resultCode, data);
            }
            for (String k : this.loginSdkInstMap.keySet()) {
                SdkBase v = this.loginSdkInstMap.get(k);
                if (v.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0) {
                    if (!initedChannels.contains(v.getChannel())) {
                        continue;
                    }
                }

                v.sdkOnActivityResult(requestCode, resultCode, data);
            }
            if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0) {
                if (!initedChannels.contains(getChannel())) {
                    return;
                }
            }
            sdkOnActivityResult(requestCode, resultCode, data);
        } catch (final ConcurrentModificationException e) {
        }

    }
    /**
     * Only this SDK gets the key event; child SDKs do not. Returns false, meaning not handled,
     * while gated.
     */
    @Override
    public boolean handleOnKeyDown(final int keyCode, final KeyEvent event) {
        if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0) {
            if (!initedChannels.contains(getChannel())) {
                return false;
            }
        }

        return sdkOnKeyDown(keyCode, event);
    }

    @Override
    public void ntInit(final OnFinishInitListener onInitListener) {
        // This timestamp and the one set in finishInit give time_cost for conditions 7 and 37.
        ntInitStartTime = System.currentTimeMillis();

        //log detect
        uploadDetectData(getDetectData(60, 0, ""));

        if (hasInitAlready()) {
            UniSdkUtils.i("UniSDK Base", "ntInit already");
            return;
        }

        {
            UniSdkUtils.setupBeforeInit();
            UniSdkUtils.checkBeforeInit();
        }

        // This applies only below API level 8, and it switches HTTP keep-alive off for the whole
        // process.
        if (Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }

        String sac = getAppChannel();
        String sp = getPlatform();
        UniSdkUtils.d("UniSDK Base", "sac = " + sac + ", sp = " + sp);
        // The same value is stored under two keys each: SOURCE_* and PRI_*.
        this.setPropStr("SOURCE_APP_CHANNEL", sac);
        this.setPropStr("PRI_SAC", sac); // 主机SAC
        this.setPropStr("SOURCE_PLATFORM", sp);
        this.setPropStr("PRI_SP", sp); // 主机SP

        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();

        //初始化SDKSwitcher
        SDKSwitcher.getInstance().start(new SDKSwitcher.ParseDoneCallback() {
            @Override
            public void onResult(HashMap<String, Boolean> switcherMap) {

                UniSdkUtils.i("UniSDK Base", "SDKSwitcher result = " + SDKSwitcher.getInstance().getSDKSwitcherMap().toString());

                // 初始化完成后，调用一次ntSdkSwitch接口
                JSONObject tmpObj = new JSONObject();
                try {
                    tmpObj.put("methodId", "ntSdkSwitch");
                    tmpObj.put("result","0");
                    SdkBase.this.extendFuncCall(tmpObj.toString());
                } catch (Exception e) {
                    UniSdkUtils.i("UniSDK Base", "enableFreeFlow Exception:" + e);
                }

                // A switch absent from the map stays false, so device info is neither collected
                // nor posted.
                boolean ngDeviceIsOpen = false;
                boolean ngDeviceIsPostInfoInInit = false;

                HashMap<String, Boolean> sdkSwitcherMap = SDKSwitcher.getInstance().getSDKSwitcherMap();
                if (sdkSwitcherMap != null) {
                    UniSdkUtils.i("UniSDK Base", "switcherMap =" + sdkSwitcherMap.toString());
                    if (sdkSwitcherMap.containsKey("ngdevice")) {
                        ngDeviceIsOpen = sdkSwitcherMap.get("ngdevice");
                    }
                    if (sdkSwitcherMap.containsKey("ngdevice_init_post")) {
                        ngDeviceIsPostInfoInInit = sdkSwitcherMap.get("ngdevice_init_post");
                    }
                }

                UniSdkUtils.i("UniSDK Base", "ngDeviceIsOpen=" + ngDeviceIsOpen + ", ngDeviceIsPostInfoInInit=" + ngDeviceIsPostInfoInInit);

                // 如果开关开启,收集设备信息
                if (ngDeviceIsPostInfoInInit) {
                    DeviceDataCenter.getInstance().setmPostDataInInit(ngDeviceIsPostInfoInInit);
                }

                if (ngDeviceIsOpen) {
                    DeviceDataCenter.getInstance().initDeviceInfos(SdkBase.this.myCtx);
                }

                SDKPharos.getInstance().setContext(myCtx);
                JSONObject pharosObj = new JSONObject();
                try {
                    pharosObj.put("methodId", "pharosprobe");
                    // The probe runs only when JF_GAMEID is non-empty, and no listener is attached
                    // to it.
                    String gameid = SdkMgr.getInst().getPropStr("JF_GAMEID");
                    if (!TextUtils.isEmpty(gameid)) {
                        pharosObj.put("project", gameid);
                        pharosObj.put("options", 1);
                        pharosObj.put("harborudp", "false");

                        UniSdkUtils.i("UniSDK Base", "SDKPharos params = " + pharosObj.toString());
                        SDKPharos.getInstance().setPharosListener(null);
                        SDKPharos.getInstance().extendFunc(pharosObj.toString());
                    } else {
                        UniSdkUtils.i("UniSDK Base", "SDKPharos gameid is null");
                    }
                } catch (JSONException e) {
                    UniSdkUtils.e("UniSDK Base", "SdkBase start SDKPharos JSONException = " + e);
                    e.printStackTrace();
                }
            }
        });

        // The UniSDK queue reports to httpCallback, while the PAY queue gets no callback.
        HTTPQueue.getInstance("UniSDK").init(myCtx, httpCallback);
        HTTPQueue.getInstance("PAY").init(myCtx, null);

        UniSdkUtils.d("UniSDK Base", "needCheckChannelRemote()=" + isCmccPayChannel());
        if (isCmccPayChannel()) {
        	// mm_10086 is used until queryCmccPaytype supplies another type.
        	cmccPayType = getPropStr("DEFAULT_CMCC_PAYTYPE", "mm_10086");
        	queryCmccPaytype();
        }

        // 判断登录SDK，若存在，优先初始化
        initSdkByIndex(0, onInitListener);

        // reflective integrity check via Checker.getRandom
        Context ctx = this.myCtx;
        try {
            // Calls Checker.getRandom with 0 and with 1 and only logs an error when both results
            // are equal and nonzero. Any failure, including a missing class, is only logged as a
            // warning and never stops ntInit.
            Method randomMethod = Class.forName(new StringBuilder("com.netease.ntunisdk.base.C").append("hec")
                    .append("ker").toString())
                    .getDeclaredMethod(new StringBuilder().append("get").append("R").append("ando").append("m")
                    .toString(), Object.class, int.class);
            int firstValue = (Integer) randomMethod.invoke(null, ctx, 0);
            if (firstValue == ((Integer) randomMethod.invoke(null, ctx, Integer.valueOf(1))).intValue()
                    && firstValue != 0) {
                UniSdkUtils.e("UniSDK Base", "a terrible step error occur!!!");
            }
        } catch (Throwable e) {
            UniSdkUtils.w("UniSDK Base", "tryValidate: " + e.getMessage());
        }
    }

    /**
     * Initializes the SDKs one at a time, each starting only after the previous one reports code 0
     * or 2. Indices below loginSdkInstMap.size() pick login SDKs, the next ones pick non-login
     * SDKs, and the first index past both picks this SDK itself. With 2 login and 3 non-login
     * SDKs, indices 0-1 are login, 2-4 map to non-login positions 0-2, and index 5 inits this SDK.
     */
    private void initSdkByIndex(final int index, final OnFinishInitListener listener) {
        if (index >= (sdkInstMap.size() + loginSdkInstMap.size())) {
            if (1 == this.getPropInt("DEBUG_MODE", 0)) {
                this.setDebugMode(true);
            } else {
                this.setDebugMode(false);
            }

            int isSplash = SdkMgr.getInst().getPropInt("SPLASH_SECOND", 0);
            UniSdkUtils.d("UniSDK Base", "ConstProp.SPLASH_SECOND:" + isSplash);
            if (1 == isSplash) {
                this.init(new OnFinishInitListener() {
                    @Override
                    public void finishInit(int code) {
                        ntInitEndTime = System.currentTimeMillis();
                        UniSdkUtils.d("UniSDK Base", " ntInit code: "+code);

                        {
                            // The second splash screen is shown only on success codes 0 and 2.
                            // Condition 37 is reported for those codes and 7 for every other code.
                            if (code == 0 || code == 2) {
                                UniSdkUtils.d("UniSDK Base", "StartupDialog.popStartupSecond");
                                StartupDialog.popStartupSecond(myCtx, new StartupDialog.OnClickSplashFinishListener() {
                                    @Override
                                    public void onClickSplash() {
                                        onClickSplashDone();
                                    }
                                });

                                uploadDetectData(getDetectData(37, code, ""));
                            } else {
                                uploadDetectData(getDetectData(7, code, ""));
                            }
                        }

                        // Set whatever the code is, so a failed init still makes later ntInit
                        // calls return early.
                        hasInit = true;
                        onInitStepFinished(SdkBase.this, listener, code);
                    }
                });
            } else {
                this.init(new OnFinishInitListener() {
                    @Override
                    public void finishInit(int code) {
                        ntInitEndTime = System.currentTimeMillis();
                        UniSdkUtils.d("UniSDK Base", " ntInit code: "+code);

                        if (code == 0 || code == 2) {
                            uploadDetectData(getDetectData(37, code, ""));
                        } else {
                            uploadDetectData(getDetectData(7, code, ""));
                        }

                        hasInit = true;
                        onInitStepFinished(SdkBase.this, listener, code);
                    }
                });
            }


            // Same rule as for the children: this channel counts as initialized once init has been
            // called, before finishInit runs.
            initedChannels.add(this.getChannel());

            if (myCtx != null) {
                // JF_LOG_KEY is checked only when JF_GAMEID is present, so at most one alert
                // appears. The cast requires myCtx to be an Activity.
                if (TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_GAMEID"))) {
                    StrUtil.showAlertDialog((Activity) myCtx, "", "no JF_GAMEID \n" + payHintText);
                } else {
                    if (TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_LOG_KEY"))) {
                        StrUtil.showAlertDialog((Activity) myCtx, "", "no JF_LOG_KEY \n" + payHintText);
                    }
                }
            }

            // The flag defaults to true, so the first launch saves a log. commit() writes it
            // synchronously before continuing.
            if (myCtx != null && getSharedPref().getBoolean("UniSDK_FirstOpen", true)) {
                saveLogToJFOnOpen(); // 首次启动保存
                getSharedPref().edit().putBoolean("UniSDK_FirstOpen", false).commit();
            }

            // check features
            {
                String featurebase = SdkMgr.getInst().getPropInt("EB", -1) == 1
                        ? "https://update.sdk-global.example/feature/"
                        : "https://update.sdk-main.example/feature/";
                String fverStr = getSDKVersion();

                // With JF_GAMEID "g1", channel "c1" and version "2.0", this builds base +
                // "g1.c1.2.0.json", and the md5 URL appends ".md5". EB == 1 selects the global
                // host.
                String furl = featurebase + String.format("%s.%s.%s.json", SdkMgr.getInst().getPropStr("JF_GAMEID"), getChannel(), fverStr);
                String murl = furl + ".md5";


                UniSdkUtils.d("UniSDK FeatureUpdate", "feature md5 url:" + murl);
                NetUtil.wgetIncludeNewLine(murl, new FeatureMd5Listener(SdkBase.this, furl, false));
            }


            return;
        }

        SdkBase theSdk = null;
        // Positions come from keySet() order, so the order within each map follows the HashMap,
        // not insertion order. The maps must not change while the chain is running, or an index
        // can skip or repeat an entry.
        if (index < loginSdkInstMap.size()) {
            theSdk = loginSdkInstMap.get(loginSdkInstMap.keySet().toArray()[index]);
        } else {
            theSdk = sdkInstMap.get(sdkInstMap.keySet().toArray()[index - loginSdkInstMap.size()]);
        }

        if (1 == theSdk.getPropInt("DEBUG_MODE", 0)) {
            theSdk.setDebugMode(true);
        } else {
            theSdk.setDebugMode(false);
        }

        UniSdkUtils.d("UniSDK Base", theSdk.getChannel() + " ntInit");
        theSdk.init(new OnFinishInitListener() {
            @Override
            public void finishInit(int code) {
                UniSdkUtils.d("UniSDK Base", " ntInit code: "+code);
                if (code == 0 || code == 2) {
                    initSdkByIndex(index + 1, listener);
                } else {
                    onInitStepFinished(SdkBase.this, listener, 1);
                }
            }
        });

        // The channel is recorded as soon as init is called, not when it finishes or succeeds.
        // Lifecycle gating therefore treats it as initialized from this point on.
        initedChannels.add(theSdk.getChannel());
    }

    protected boolean hasInit = false;
    protected boolean hasInitAlready() {
        if (hasInit) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the NOT_ENABLE_DETECT feature is set, and uploadDetectData then skips the
     * upload. time_cost is the difference of the matching start and done timestamps. For example,
     * a start of 1000 ms and a done of 3500 ms gives "2500".
     */
    public String getDetectData(int condition, int code, String reason) {
        if (SdkMgr.getInst().hasFeature("NOT_ENABLE_DETECT")) {
            UniSdkUtils.w("UniSDK Base", "NOT_ENABLE_DETECT");
            return null;
        }
        JSONObject detectObj = new JSONObject();
        long timeCost = 0L;
        try {
            switch (condition) {
                case 7:
                case 37:
                    timeCost = ntInitEndTime - ntInitStartTime;
                    break;
                case 8:
                    detectObj.put("error_log", "SDK Login failed. STATE : " + code);
                    timeCost = loginDoneTime - loginStartTime;
                    break;
                case 38:
                    timeCost = loginDoneTime - loginStartTime;
                    break;
                case 9:
                    detectObj.put("error_log", "SDK Pay failed. errorCode: " + code + ", reason: " + reason);
                    timeCost = payDoneTime - payStartTime;
                    break;
                case 39:
                    timeCost = payDoneTime - payStartTime;
                    break;
                default:
                    break;
            }
            detectObj.put("collect_condition", "" + condition);
            detectObj.put("transid", UniSdkUtils.getTransid(myCtx));
            detectObj.put("user_name", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
            detectObj.put("user_id", SdkMgr.getInst().getPropStr("UIN"));
            String xmGameId = SdkMgr.getInst().getPropStr("XM_GAMEID");
            // XM_GAMEID takes priority, and JF_GAMEID is used only when XM_GAMEID is empty.
            detectObj.put("product", TextUtils.isEmpty(xmGameId) ? SdkMgr.getInst().getPropStr("JF_GAMEID") : xmGameId);
            // Seconds, not milliseconds: 12345678 ms is sent as "12345".
            detectObj.put("push_time", "" + System.currentTimeMillis() / 1000L);
            detectObj.put("data_source", "unisdk");
            // Condition 60 is sent at the start of ntInit, before any end time exists, so it
            // carries no time_cost.
            if (condition != 60) {
                detectObj.put("time_cost", "" + timeCost);
            }
            detectObj.put("os", "Android");
            detectObj.put("os_version", Build.VERSION.RELEASE);
            detectObj.put("mobile_type", Build.BRAND + " " + Build.MODEL);
            detectObj.put("network_type", NetConnectivity.getNetworkType(myCtx));
            detectObj.put("device_id", UniSdkUtils.getDeviceUDID(myCtx));
            detectObj.put("channel_name", SdkMgr.getInst().getChannel());
            detectObj.put("engine_version", SdkMgr.getInst().getPropStr("ENGINE_VERSION"));
            detectObj.put("res_version", SdkMgr.getInst().getPropStr("RESOURCE_VERSION"));
            detectObj.put("version_code", UniSdkUtils.getAppVersionCode(myCtx));
            detectObj.put("bundle_version", UniSdkUtils.getAppVersionName(myCtx));
        } catch (JSONException e) {
            UniSdkUtils.w("UniSDK Base", "detect jsonStr parse error");
            e.printStackTrace();
        }
        return detectObj.toString();
    }

    private static void uploadDetectData(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            UniSdkUtils.w("UniSDK Base", "detect jsonStr is empty");
            return;
        }
        String detectUrl = SdkMgr.getInst().getPropInt("EB", -1) == 1
                ? "https://detect.sdk-global.example/client/mobile_upload"
                : "https://detect.sdk-main.example/client/mobile_upload";
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = detectUrl;
        item.bSync = true;
        item.setBody(jsonStr);
        item.transParam = "DETECT";
        // Pending items are resent before the new detect record is queued.
        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    /**
     * User info shares the property map, so a user-info key can overwrite a property of the same
     * name and the reverse.
     */
    @Override
    public void setUserInfo(String key, String value) {
        setPropStr(key, value);
    }

    @Override
    public String getUserInfo(String key) {
        return getPropStr(key);
    }
}
