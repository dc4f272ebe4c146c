/*
 * Sends game events and user ids to the AppsFlyer SDK and copies AppsFlyer ids and attribution
 * data into AdvertMgr properties. appsFlyerInit(Application) reads the "appsflyer_data" config and
 * turns on debug logging if asked. It then sets the customer user id from the GAID or the Android
 * ID, and only after that initialises and starts AppsFlyer. init(Context, devkey, currencyCode)
 * stores the context, dev key and currency in static fields shared by the other methods. The
 * handle* event methods need the context from init and otherwise log an error and return. If init
 * runs before appsFlyerInit with a non-empty key, that key replaces the configured one.
 */
package com.netease.advertSdk;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.advertSdk.base.JsonUtils;
import com.netease.ntunisdk.base.utils.GaidUtils;
import com.netease.ntunisdk.base.utils.StrUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SdkAppsflyer {

	private static final String TAG = "SdkAppsflyer";
	/**
	 * Context set by init; every event method except handleCustomerUserId returns early while it
	 * is null.
	 */
	private static Context ctx;
	/**
	 * Used by appsFlyerInit when non-empty, ahead of APPSFLYER_DEV_KEY from the config.
	 */
	private static String devKey;
	private static String currencyCode;

    /**
     * Set by the GAID callback so that the delayed fallback in appsFlyerInit skips sending the
     * Android ID.
     */
    private static boolean gaidReady = false;

	/**
	 * The fields are assigned before any check, so an empty key still overwrites an earlier devKey
	 * and makes appsFlyerInit use the configured key.
	 */
	public static void init(Context context, String devkey, String currencyCode){
		Log.i(TAG, "appsflyer init!");
		devKey = devkey;
		ctx = context;
		SdkAppsflyer.currencyCode = currencyCode;
		if (TextUtils.isEmpty(devKey)){
			Log.e(TAG, "devKey is null");
			return;
		}

		if (ctx == null){
			Log.e(TAG, "ctx is null");
			return;
		}

		// The AppsFlyer UID and the AppUserId property are copied into AdvertMgr as APPSFLYER_UID
		// and APPSFLYER_APP_USER_ID.
		String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        String userId = AppsFlyerProperties.getInstance().getString("AppUserId");
		Log.d(TAG, "afUid = " + uid + ", afAppUserId = " + userId);

        AdvertMgr.getInst().setPropStr("APPSFLYER_UID", uid);
        AdvertMgr.getInst().setPropStr("APPSFLYER_APP_USER_ID", userId);

        // Turns off AppsFlyer's own IMEI and Android ID collection; appsFlyerInit may still pass
        // the Android ID explicitly as the customer user id.
        AppsFlyerLib.getInstance().setCollectIMEI(false);
        AppsFlyerLib.getInstance().setCollectAndroidID(false);

        if(!TextUtils.isEmpty(SdkAppsflyer.currencyCode)) {
            AppsFlyerLib.getInstance().setCurrencyCode(SdkAppsflyer.currencyCode);
        }
	}

	/**
	 * extraValues is ignored; af_login is logged with no event values.
	 */
	public static void handleLogin(String extraValues){
		if (ctx == null){
			Log.e(TAG, "ctx is null");
			return;
		}
		AppsFlyerLib.getInstance().logEvent(ctx, "af_login", null);
	}

	/**
	 * The method is added only when non-empty, e.g. "google" gives
	 * {af_registration_method=google}, while an empty string sends an empty map.
	 */
	public static void handleRegister(String extraValues){
		if (ctx == null){
			Log.e(TAG, "ctx is null");
			return;
		}
		Log.d(TAG, "method = " + extraValues);
		Map<String, Object> eventValues = new HashMap<>();
		if(!TextUtils.isEmpty(extraValues)){
			eventValues.put("af_registration_method", extraValues);
		}
		AppsFlyerLib.getInstance().logEvent(ctx, "af_complete_registration", eventValues);
	}

	/**
	 * The level string is checked before the context, so an empty level logs "level is null" even
	 * when init never ran.
	 */
	public static void handleLevel(String extraValues){
		if (TextUtils.isEmpty(extraValues)){
			Log.e(TAG, "level is null");
			return;
		}
		if (ctx == null){
			Log.e(TAG, "ctx is null");
			return;
		}

		Log.d(TAG, "level = " + extraValues);
		Map<String, Object> eventValues = new HashMap<>();
		eventValues.put("af_level", extraValues);
		AppsFlyerLib.getInstance().logEvent(ctx, "af_level_achieved", eventValues);
	}

	/**
	 * The amount is sent as the given string, e.g. "6.99" gives {af_revenue=6.99}; the currency is
	 * the one set in init, if any.
	 */
	public static void handlePurchase(String money){
		if (TextUtils.isEmpty(money)){
			Log.e(TAG, "money is null");
			return;
		}
		if (ctx == null){
			Log.e(TAG, "ctx is null");
			return;
		}

		Map<String, Object> eventValues = new HashMap<>();
		eventValues.put("af_revenue", money);
		AppsFlyerLib.getInstance().logEvent(ctx, "af_purchase", eventValues);
	}

	/**
	 * Needs no context, so it works before init; an empty id is only logged.
	 */
	public static void handleCustomerUserId(String extraValues){
		if (TextUtils.isEmpty(extraValues)){
			Log.e(TAG, "userId is null");
			return;
		}
		AppsFlyerLib.getInstance().setCustomerUserId(extraValues);
	}
	
	public static void handleCustomEvent(String event, String extraValues){
        Log.i(TAG,"SdkAppsflyer [handleCustomEvent]");
        if (TextUtils.isEmpty(event)){
			Log.e(TAG, "eventName is null");
			return;
		}
        
		if (ctx == null){
			Log.e(TAG, "ctx is null");
			return;
		}
        // stopTracking is checked before the values are looked at, so it stops the SDK whatever
        // extraValues holds.
        if(eventName_stopTracking.equals(event)){
            Log.i(TAG,"stopTracking");
            AppsFlyerLib.getInstance().stop(true, ctx);
            return;
        }
        // An empty value string logs the bare event; a non-empty one must pass JsonUtils.isJson or
        // nothing is sent.
        if(TextUtils.isEmpty(extraValues)){
        	AppsFlyerLib.getInstance().logEvent(ctx.getApplicationContext(), event, null);
            return;
        }
        if(!JsonUtils.isJson(extraValues)){
            Log.e(TAG,"eventValue is not json");
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(extraValues);
            // For setPartnerData the partnerId key is removed before the rest becomes the data
            // map, e.g. {"partnerId":"p1","k":"v"} gives setPartnerData("p1", {k=v}); a missing
            // partnerId gives "" from optString.
            if(eventName_setPartnerData.equals(event)){
                String partnerId = jsonObj.optString("partnerId");
                jsonObj.remove("partnerId");
                AppsFlyerLib.getInstance().setPartnerData(partnerId, JsonUtils.jsonToMap(jsonObj));
            }else {
                AppsFlyerLib.getInstance().logEvent(ctx.getApplicationContext(), event, JsonUtils.jsonToMap(jsonObj));
            }
        } catch (JSONException e) {
            // A parse failure here is only printed and no event is sent.
            e.printStackTrace();
        }
	}
	
	public static void onResume(){
		if(ctx != null){
		}
	}
	
	public static void onPause(){
		if(ctx != null){
		}
	}
	
	/**
	 * Only logs; no deep link data is sent.
	 */
	public static void handleDeepLink(){
		Log.i(TAG,"sendDeepLinkData is deprecated");
	}

    /**
     * Same as appsFlyerInit, under a name spelt with a lower-case f.
     */
    public static void appsflyerInit(Application application) {
        appsFlyerInit(application);
    }

    /**
     * Needs no prior init; it takes its own application context for the SDK and the callbacks.
     */
    public static void appsFlyerInit(Application application) {
        Log.i(TAG,"SdkAppsflyer [appsFlyerInit]");
        if(application == null){
            Log.i(TAG,"SdkAppsflyer [appsFlyerInit] context is null");
            return;
        }
        final Context context = application.getApplicationContext();

        // AppsFlyer calls these later; the success callbacks store their maps as JSON strings in
        // AdvertMgr under the callback names.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() { // 用作 attribution 数据的监听
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData){
                Log.i(TAG,"SdkAppsflyer [appsFlyerInit] [onInstallConversionDataLoaded]");
                if(conversionData != null){
                    Log.i(TAG,"SdkAppsflyer [appsFlyerInit] [onInstallConversionDataLoaded] conversionData="+conversionData.toString());

                    AdvertMgr.getInst().setPropStr("onInstallConversionDataLoaded", StrUtil.mapToJson(conversionData).toString());
                }else{
                    Log.i(TAG,"SdkAppsflyer [appsFlyerInit] [onInstallConversionDataLoaded] conversionData is null");
                }
            }
            @Override
            public void onConversionDataFail(String errorMessage){
                Log.i(TAG,"SdkAppsflyer [appsFlyerInit] [onInstallConversionFailure], errorMessage = " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                Log.i(TAG,"SdkAppsflyer [appsFlyerInit] [onAppOpenAttribution]");
                if(conversionData != null){
                    Log.i(TAG,"SdkAppsflyer [appsFlyerInit] [onAppOpenAttribution] conversionData="+conversionData.toString());

                    AdvertMgr.getInst().setPropStr("onAppOpenAttribution", StrUtil.mapStrToJson(conversionData).toString());

                    // Only the key is tested, not its value, and map keys are unique, so one
                    // attribution map logs af_re_engage at most once.
                    for(String key : conversionData.keySet()){
                        if("re-engagement".equals(key)){
                            Log.i(TAG,"SdkAppsflyer [appsFlyerInit] [onAppOpenAttribution] contain re-engagement");
                            AppsFlyerLib.getInstance().logEvent(context, "af_re_engage", null);
                        }
                    }
                }else{
                    Log.i(TAG,"SdkAppsflyer [appsFlyerInit] [onAppOpenAttribution] conversionData is null");
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage){
                Log.i(TAG,"SdkAppsflyer [appsFlyerInit] [onAttributionFailure], errorMessage = " + errorMessage);
            }
        };

        // read config info
        AdvertMgr.getInst().readConfig(context, "appsflyer_data");

        // debug mode
        String isDebug = AdvertMgr.getInst().getPropStr("DEBUG_MODE");
        Log.d(TAG, "isDebug=" + isDebug);
        // Only the exact string "1" enables verbose logging; null or any other value leaves the
        // SDK defaults.
        if("1".equals(isDebug)){
            Log.d(TAG, "set debug mode");
            AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        // When the asset flag NO_ANDROIDID is 1, AppsFlyer holds sessions until a customer user id
        // is supplied, either the cached GAID or, if it has not arrived within 3000 ms, the
        // Android ID.
        if(isGaidMust(context)) {
            AppsFlyerLib.getInstance().waitForCustomerUserId(true);
            GaidUtils.getCachedGaid(new GaidUtils.Callback() {
                @Override
                public void done(String gaid) {
                    Log.d(TAG, "setCustomerIdAndTrack, gaid=" + gaid);
                    AppsFlyerLib.getInstance().setCustomerIdAndLogSession(gaid, context);
                    gaidReady = true;
                }
            });
            // fall back to the android id if no gaid arrived in time
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked once, 3000 ms after posting, on the Looper of the thread that called
                    // appsFlyerInit.
                    if(!gaidReady) {
                        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        Log.d(TAG, "gaid not ready, deviceId=" + deviceId);
                        AppsFlyerLib.getInstance().setCustomerIdAndLogSession(deviceId, context);
                    }
                }
            }, 3000);
        }else {
            // android id
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Without the flag the Android ID becomes the customer user id at once and sessions
            // are not held.
            AppsFlyerLib.getInstance().setCustomerUserId(deviceId);
        }

        // The key given to init() wins; else the one of the "appsflyer_data" config read earlier.
        String devKey = TextUtils.isEmpty(SdkAppsflyer.devKey) ? AdvertMgr.getInst().getPropStr("APPSFLYER_DEV_KEY") : SdkAppsflyer.devKey;

        // Initialisation and start always run last, after the customer id handling above has been
        // arranged.
        AppsFlyerLib.getInstance().init(devKey, conversionDataListener, context);
        AppsFlyerLib.getInstance().start(context);
    }

    /**
     * Reads the JSON asset "ntunisdk_config", and if it cannot be opened tries "ntunisdk.cfg".
     * A missing file, an empty file or bad JSON yields false.
     */
    private static boolean isGaidMust(Context context) {
        // Ends true only when the parsed object has NO_ANDROIDID equal to 1; optInt gives 0 for a
        // missing key, so leaving the key out means false, and the string "1" also counts as 1.
        boolean can_collect_gaid = false;
        String filename = "ntunisdk_config";
        AssetManager assets = context.getAssets();
        InputStream ins = null;
        try {
            // The inner catch turns a failed first open into null so the second name is tried; if
            // that open fails too, the outer IOException handler logs it and false is returned.
            try {
                ins = assets.open(filename, AssetManager.ACCESS_BUFFER);
            } catch (IOException e) {
                ins = null;
            }
            if (ins == null) {
                filename = "ntunisdk.cfg";
                ins = assets.open(filename, AssetManager.ACCESS_BUFFER);
            }
            if (ins == null) {
                return can_collect_gaid;
            }
            // available() is taken as the full file length and read in one call; a size of 0
            // returns false like a missing file.
            int size = ins.available();
            if (size <= 0) {
                return can_collect_gaid;
            }
            byte[] buffer = new byte[size];
            ins.read(buffer);
            String str = new String(buffer, "UTF-8");
            Log.d(TAG, str);

            JSONTokener jsonParser = new JSONTokener(str);
            JSONObject json = null;
            try {
                json = (JSONObject) jsonParser.nextValue();
                int result = json.optInt("NO_ANDROIDID");
                can_collect_gaid = (result == 1) ? true : false;
            } catch (JSONException e) {
                Log.i(TAG, "ntunisdk_config/ntunisdk.cfg config parse to json error");
            }
        } catch (IOException e) {
            Log.i(TAG, "ntunisdk_config/ntunisdk.cfg config not found");
        } finally {
            // Closing in finally also covers the early returns above; errors on close are dropped.
            if (ins != null) try{ins.close();} catch(IOException ignore){}
        }
        return can_collect_gaid;
    }


    /**
     * Event names that handleCustomEvent intercepts: one stops the SDK, the other sets partner
     * data, and neither is logged as an event.
     */
    private static final String eventName_stopTracking = "stopTracking";
    private static final String eventName_setPartnerData = "setPartnerData";
}
