package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.netease.ntunisdk.base.utils.NetConnectivity;
import com.netease.ntunisdk.base.utils.StrUtil;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for a channel SDK adapter. It keeps string properties in cachedStrMap and forwards calls
 * and lifecycle events to the sub-SDK instances held in sdkInstMap and loginSdkInstMap.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface{
    private static final String TAG = "UniSDK Base";
    protected Context myCtx = null;
    private static final String PLATFORM_NAME = "android";
    
    private OnOrderCheckListener orderCheckListener = null;
    private OnLeaveSdkListener leaveSdkListener = null;
    private OnContinueListener continueListener = null;
    private OnExtendFuncListener extendFuncListener = null;
    
    private GLSurfaceView glSurfaceView = null;
    
    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
    
    private List<String> initedChannels = new ArrayList<String>();

    private PayChannelManager payChannelManager;
    private String cmccPayType;

    @Override
    public void ntOpenManager() {
        // Returns at once when rejectIfGuestLogined reports true, so nothing is queued on the UI
        // thread.
        if (rejectIfGuestLogined("ntOpenManager")) return;

        // hasFeature is true when this instance or any entry in sdkInstMap has the flag, so the
        // lookup below can find a provider.
        if(this.hasFeature("FEATURE_HAS_MANAGER")) {
            ((Activity)myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    // Only this instance's own flag is checked here, so an instance with the flag
                    // handles the call itself.
                    if (getPropInt("FEATURE_HAS_MANAGER", 0) != 0) {
                        openManager();
                    } else {
                        // Only the first matching entry is used, and HashMap iteration order
                        // decides which one that is.
                        for (String key : sdkInstMap.keySet()) {
                            SdkBase sdkBase = sdkInstMap.get(key);
                            if (sdkBase.getPropInt("FEATURE_HAS_MANAGER", 0) != 0) {
                                sdkBase.openManager();
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void ntSwitchAccount() {
        if (rejectIfGuestLogined("ntSwitchAccount")) return;

        if (this.hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
            ((Activity)myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    if (hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
                        switchAccount();
                    } else {
                        for (String key : sdkInstMap.keySet()) {
                            SdkBase sdkBase = sdkInstMap.get(key);
                            if (sdkBase.hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
                                sdkBase.switchAccount();
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void ntOpenNearby() {
        if(hasFeature("FEATURE_HAS_NEARBY")) {
            ((Activity)myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    if (hasFeature("FEATURE_HAS_NEARBY")) {
                        openNearby();
                    } else {
                        for (String key : sdkInstMap.keySet()) {
                            SdkBase sdkBase = sdkInstMap.get(key);
                            if (sdkBase.hasFeature("FEATURE_HAS_NEARBY")) {
                                sdkBase.openNearby();
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void ntOpenPauseView() {
        if(hasFeature("FEATURE_HAS_PAUSE_VIEW")) {
            ((Activity)myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    if(getPropInt("FEATURE_HAS_PAUSE_VIEW", 0) != 0){
                        openPauseView();
                    } else {
                        for (String key : sdkInstMap.keySet()) {
                            SdkBase sdkBase = sdkInstMap.get(key);
                            if (sdkBase.getPropInt("FEATURE_HAS_PAUSE_VIEW", 0) != 0) {
                                sdkBase.openPauseView();
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    public String getDeviceId() {
        String udid = getPropStr("DEVICE_ID");
        // A null property becomes "unknown_device", but an empty string is returned unchanged.
        return udid == null ? "unknown_device": udid;
    }
////////////////////////////////////////////////////////////////////////////////////////////////
    // property
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static String convertKey(String key) {
        // Aliases are mapped to one stored name, so get and set through either name share the same
        // entry, and the JF_/FF_ aliases match case-insensitively. Returns the key unchanged when
        // no rule applies.
        if("UID".equals(key)) {
            key = "UIN";
        } else if("FULL_UID".equals(key)) {
            key = "FULL_UIN";
        } else if("USERINFO_REGION_ID".equals(key)) {
            key = "region_id";
        } else if("USERINFO_REGION_NAME".equals(key)) {
            key = "region_name";
        } else if("CURRENCY".equals(key)) {
            key = "currency";
        } else if("RATE".equals(key)) {
            key = "rate";
        } else if("APP_DATA".equals(key)) {
            key = "app_data";
        } else if("JF_OVERSEA_FF_LOG_URL".equalsIgnoreCase(key)){
            key = "JF_OVERSEA_PAY_LOG_URL";
        } else if("JF_FF_LOG_URL".equalsIgnoreCase(key)){
            key = "JF_PAY_LOG_URL";
        } else if("HAS_FF_CB".equalsIgnoreCase(key)){
            key = "HAS_PAY_CB";
        } else if("FF_CB_URL".equalsIgnoreCase(key)){
            key = "PAY_CB_URL";
        } else if("JF_CLIENT_KEY".equalsIgnoreCase(key)){
            key = "JF_LOG_KEY";
        } else if("X_LBS_TOKEN".equals(key)) {
            key = "X-LBS-TOKEN";
        } else if("MODE_HAS_CC_RECORD".equals(key)){
            key = "FEATURE_HAS_CCRECORD";
        } else if(key != null && key.startsWith("MODE_")){
            // replace() rewrites every "MODE_" in the key, not only the prefix. "MODE_PAY" gives
            // "FEATURE_PAY".
            key = key.replace("MODE_", "FEATURE_");
        } else if(key != null && key.startsWith("NT_")){
            // "NT_FOO" becomes "FOO".
            key = key.substring(3);
        }
        return key;
    }
    @Override
    public String getPropStr(String key) {
        key = convertKey(key);
        // SDC_LOG_* keys are always computed live and never read from cachedStrMap. Unknown
        // SDC_LOG_* keys give "" rather than null.
        if(key.startsWith("SDC_LOG")){
            if("SDC_LOG_DEVICE_WIDTH".equals(key)){
                return Integer.toString(UniSdkUtils.getDisplayPixels(myCtx)[0]);
            } else if("SDC_LOG_DEVICE_HEIGHT".equals(key)){
                return Integer.toString(UniSdkUtils.getDisplayPixels(myCtx)[1]);
            } else if("SDC_LOG_OS_NAME".equals(key)) {
                return PLATFORM_NAME;
            } else if("SDC_LOG_OS_VER".equals(key)) {
                return UniSdkUtils.getMobileVersion();
            } else if("SDC_LOG_MAC_ADDR".equals(key)){
                return UniSdkUtils.getMacAddress(myCtx);
            } else if("SDC_LOG_DEVICE_MODEL".equals(key)) {
                return UniSdkUtils.getMobileModel2();
            } else if("SDC_LOG_UDID".equals(key)) {
                return getUdid();
            } else if("SDC_LOG_APP_CHANNEL".equals(key)) {
                return getAppChannel();
            } else if("SDC_LOG_APP_NETWORK".equals(key)) {
                return NetConnectivity.getNetworkType(myCtx);
            } else if("SDC_LOG_APP_ISP".equals(key)) {
                return UniSdkUtils.getMobileIMSI(myCtx);
            } else if("SDC_LOG_APP_VER".equals(key)) {
                return UniSdkUtils.getAppVersionName(myCtx);
            } else{
                return "";
            }
        }
        // The cached value is not changed. The step values are read again on every call, e.g.
        // "a=1" gives "a=1&step=<s0>&step2=<s1>&gas_token=<encoded>".
        if("SAUTH_STR".equals(key) && cachedStrMap.containsKey(key)){
        	String params = cachedStrMap.get(key);
        	String step = UniSdkUtils.getStep(myCtx, 0);
        	params += "&step=" + step;
        	step = UniSdkUtils.getStep(myCtx, 1);
        	params += "&" + "step2=" + step;
        	if(cachedStrMap.containsKey("UNISDK_JF_GAS_TOKEN")) {
        		String gas_token = cachedStrMap.get("UNISDK_JF_GAS_TOKEN");
        		if(!TextUtils.isEmpty(gas_token)){
        			String encoded = gas_token;
					// If UTF-8 encoding fails, the raw token is appended instead.
					try {
						encoded = URLEncoder.encode(gas_token, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						UniSdkUtils.d(TAG, "UnsupportedEncodingException" + e.getMessage());
					}
					params += "&gas_token=" + encoded;
        		}
        	}
            return params;
        } else if("SAUTH_JSON".equals(key) && cachedStrMap.containsKey(key)) {
        	String json;
        	String gas_token = cachedStrMap.get("UNISDK_JF_GAS_TOKEN");
        	String[] kstr;
        	String[] vstr;
        	// The token is not URL-encoded here because it goes into JSON.
        	if(!TextUtils.isEmpty(gas_token)){
        		 kstr = new String[]{"step", "step2", "gas_token"};
        		 vstr = new String[]{UniSdkUtils.getStep(myCtx, 0), UniSdkUtils.getStep(myCtx, 1), gas_token};
        		 json = StrUtil.getAppendedJsonStr(cachedStrMap.get(key), kstr, vstr);
        	} else {
	            kstr = new String[]{"step", "step2"};
	            vstr = new String[]{UniSdkUtils.getStep(myCtx, 0), UniSdkUtils.getStep(myCtx, 1)};
	            json = StrUtil.getAppendedJsonStr(cachedStrMap.get(key), kstr, vstr);
        	}
            return json;
        }
        else if("DCTOOL_DEVICEINFO".equals(key)){

            JSONObject json = new JSONObject();
            String net_type="";
            net_type = UniSdkUtils.ntGetNetworktype(myCtx);
            String[] MemArr= UniSdkUtils.getRamMemory(myCtx);
            String cpuModel = UniSdkUtils.ntGetCpuName();
            String cpuClockSpeed=UniSdkUtils.getCurCpuFreq();
            String dvcId=UniSdkUtils.getDeviceUDID(myCtx);
            // If a put fails, the partly filled object is still returned. getRamMemory must return
            // at least two elements.
            try {
                json.put("network_type", net_type);
                json.put("mem_total", MemArr[0]);
                json.put("mem_idle", MemArr[1]);
                json.put("cpu_model", cpuModel);
                json.put("cpu_clockspeed", cpuClockSpeed);
                json.put("device_id", dvcId);
                json.put("mobile_type", UniSdkUtils.getMobildBrand()+" "+UniSdkUtils.getMobileModel());
                json.put("os", "Android");
                json.put("os_version", UniSdkUtils.getMobileVersion());

                json.put("transid", UniSdkUtils.getTransid(myCtx));

            } catch (JSONException e) {

                e.printStackTrace();
            }

            UniSdkUtils.i(TAG, "SdkBase [getPropStr] json=" + json.toString());
            return json.toString();

        } else if("UDID".equals(key)) {
            return UniSdkUtils.getDeviceUDID(myCtx);
        } else if("UNISDK_DEVICE_ID".equals(key)) {
            return UniSdkUtils.getUnisdkDeviceId(myCtx);
        } else if("OAID".equals(key)) {
            return UniSdkUtils.getOAID(myCtx);
        } else if(cachedStrMap.containsKey(key)){
            return cachedStrMap.get(key);
        }
        else if ("TRANS_ID".equals(key)){
            return UniSdkUtils.getTransid(myCtx);
        }
        // Unknown keys give null, which getPropInt turns into its default.
        return null;
    }
    @Override
    public String getPropStr(String key, String defValue) {
        String v = getPropStr(key);
        // An empty string also falls back to defValue.
        if (TextUtils.isEmpty(v)) {
            return defValue;
        }
        return v;
    }
    
    /**
     * Hashtable makes each single get or put synchronized. Compound check-then-get sequences are
     * not atomic.
     */
    Hashtable<String, String> cachedStrMap = new Hashtable<String, String>();
    

    @Override
    public void setPropStr(String key, String value) {
        key = convertKey(key);
        UniSdkUtils.d(TAG, "key:" + key + ",val:" + value);
        // A null value deletes the entry rather than storing null.
        if(value == null){
            cachedStrMap.remove(key);
        } else {
            if("FULL_UIN".equals(key)) {
                // FULL_UIN must contain "@". "123@abc" also sets UIN to "123", and that nested
                // call mirrors it into GAS3_UID.
                setPropStr("UIN", value.substring(0, value.lastIndexOf("@")));
            }
            this.cachedStrMap.put(key, value);
            // GAS3_UID follows only non-empty UIN values. Setting UIN to "" or null leaves the old
            // GAS3_UID in place.
            if(!"".equals(value) && "UIN".equals(key)) {
                this.cachedStrMap.put("GAS3_UID", value);
            }
        }
        // Runs even after a removal (value null), which is logged as "empty". Logging happens only
        // when JF_GAMEID is "g18".
        if("USERINFO_AID".equals(key)) {
            String gameID = getPropStr("JF_GAMEID");
            if("g18".equals(gameID)){
                JSONObject extraJson = new JSONObject();
                try {
                    extraJson.putOpt("step", "setPropStr_" + key);
                    if(TextUtils.isEmpty(value)) {
                        extraJson.putOpt(key, "empty");
                    } else {
                        extraJson.putOpt(key, value);
                    }
                } catch (JSONException e) {
                    UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
                }
                saveClientLog(null, extraJson.toString());
            }
        }
    }

    @Override
    public int getPropInt(String key, int defValue) {
        // Missing, empty or non-numeric values all give defValue.
        String v = getPropStr(key);
        if (v == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return defValue;
        }
    }
    @Override
    public void setPropInt(String key, int value) {
        this.setPropStr(key, Integer.toString(value));
    }
    
    @Override
    public boolean hasFeature(String key) {
        // Sub-SDKs are checked before this instance. Any nonzero value counts as set.
        for (String k : sdkInstMap.keySet()) {
            if (sdkInstMap.get(k).getPropInt(key, 0) != 0) {
                return true;
            }
        }
        return getPropInt(key, 0) != 0;
    }

    public void setFeature(String key, boolean value) {
        this.setPropInt(key, value ? 1 : 0);
    }
    public void resetCommonProp() {
        // LOGIN_STAT is stored as "0", not removed, while UIN and SESSION are removed. GAS3_UID is
        // kept.
        this.setPropInt("LOGIN_STAT", 0);
        this.setPropStr("UIN", null);
        this.setPropStr("SESSION", null);
        JSONObject extraJson = new JSONObject();
        try {
            extraJson.putOpt("step", "resetCommonProp");
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extraJson:" + e.getMessage());
        }
        this.saveClientLog(null, extraJson.toString());
    }

    @Override
    public boolean hasLogin(){
        // Only exactly 1 counts as logged in, so other nonzero LOGIN_STAT values do not.
        return (getPropInt("LOGIN_STAT", 0) == 1) || hasGuestLogined();
    }
    
    public void setLoginStat(int stat){
    	setPropInt("LOGIN_STAT", stat);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // engine
    ////////////////////////////////////////////////////////////////////////////////////////////////

    protected GLSurfaceView getGlView(){
        return this.glSurfaceView;
    }


    @Override
    public void setGlView(GLSurfaceView view){
        // The view goes to every sub-SDK before this instance registers itself as a SurfaceHolder
        // callback. view must not be null. Each call adds another callback on the holder.
        for (String k : sdkInstMap.keySet()) {
            SdkBase lb = sdkInstMap.get(k);
            lb.setGlView(view);
        }

        for (String k : loginSdkInstMap.keySet()) {
            SdkBase lb = loginSdkInstMap.get(k);
            lb.setGlView(view);
        }

        this.glSurfaceView = view;
        this.glSurfaceView.getHolder().addCallback(this);
    }

    @Override
    public String getAppChannel() {
        UniSdkUtils.i(TAG, "APP_CHANNEL:" + getPropStr("APP_CHANNEL"));
        return getPropStr("APP_CHANNEL");
    }

    @Override
    public String getPayChannel() {
        // When ally pay is enabled, it overrides every sub-SDK channel.
        if (payChannelManager != null && payChannelManager.allyPayEnabled()) {
            return "allysdk";
        }
        // Joins the paying sub-SDK channels with "+", e.g. "a+b", in HashMap order. Returns ""
        // when every instance has INNER_MODE_NO_PAY set to 1.
        StringBuilder sb = new StringBuilder();
        for (String k : sdkInstMap.keySet()) {
            SdkBase lb = sdkInstMap.get(k);
            if (1 == lb.getPropInt("INNER_MODE_NO_PAY", 0)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("+");
            }
            sb.append(lb.getChannel());
        }
        return sb.toString();
    }

    @Override
    public String getFFChannelByPid(String pid) {
        return getPayChannelByPid(pid);
    }

    @Override
    public String getPayChannelByPid(String pid) {
        if (payChannelManager != null && payChannelManager.allyPayEnabled()) {
            return "allysdk";
        }
        // Unknown products give "" rather than null.
        if (!OrderInfo.hasProduct(pid)) {
            return "";
        }
        OrderInfo info = new OrderInfo(pid);
        String orderChannel = info.getOrderChannel();
        // Both carrier channel names map to the single configured cmccPayType.
        if (isCmccPayChannel() && (orderChannel.equals("g_10086") || orderChannel.equals("mm_10086"))) {
            orderChannel = cmccPayType;
        }
        return orderChannel;
    }
    
    @Override
    public void ntOpenExitView() {
        if(hasFeature("FEATURE_EXIT_VIEW")) {
            ((Activity)myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    if(getPropInt("FEATURE_EXIT_VIEW", 0) != 0){
                        openExitView();
                    } else {
                        // The instance matching the SIM's channel is preferred. An "mm_10086" SIM
                        // falls back to the "g_10086" instance, and after that to any instance
                        // with the flag.
                        String imsiStr = getChannelByImsi();
                        SdkBase sdkByImsi = (SdkBase) sdkInstMap.get(imsiStr);
                        if(sdkByImsi == null && "mm_10086".equals(imsiStr)){
                            sdkByImsi = (SdkBase) sdkInstMap.get("g_10086");
                        }
                        if(sdkByImsi != null && sdkByImsi.getPropInt("FEATURE_EXIT_VIEW", 0) != 0){
                            sdkByImsi.openExitView();
                            return;
                        }
                        for (String key : sdkInstMap.keySet()) {
                            SdkBase sdkBase = sdkInstMap.get(key);
                            if (sdkBase.getPropInt("FEATURE_EXIT_VIEW", 0) != 0) {
                                sdkBase.openExitView();
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void handleOnStart() {
        try{
            // Order is sdkInstMap, then loginSdkInstMap, then this instance. An instance with
            // CALL_LIFECYCLE_AFTER_INIT set is skipped until its channel is in initedChannels.
            for (String key : sdkInstMap.keySet()) {
                SdkBase sdkBase = sdkInstMap.get(key);
                if(sdkBase.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(sdkBase.getChannel()))
                	continue;
                sdkBase.sdkOnStart();
            }
            for (String key : loginSdkInstMap.keySet()) {
                SdkBase sdkBase = loginSdkInstMap.get(key);
                if(sdkBase.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(sdkBase.getChannel()))
                	continue;
                sdkBase.sdkOnStart();
            }
            if(getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel()))
                sdkOnStart();
        } catch (ConcurrentModificationException e){

        }
    }


	@Override
	public void handleOnUserLeaveHint() {
		try{
			for (String key : sdkInstMap.keySet()) {
				SdkBase sdkBase = sdkInstMap.get(key);
				if(sdkBase.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(sdkBase.getChannel()))
					continue;
				sdkBase.sdkOnUserLeaveHint();
			}
			for (String key : loginSdkInstMap.keySet()) {
				SdkBase sdkBase = loginSdkInstMap.get(key);
				if(sdkBase.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(sdkBase.getChannel()))
					continue;
				sdkBase.sdkOnUserLeaveHint();
			}
			if(getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel()))
				sdkOnUserLeaveHint();
		} catch (ConcurrentModificationException e){

		}
	}
////////////////////////////////////////////////////////////////////////////////////////////////
// lifecycle
////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void handleOnPause(){
        try {
            for (String key : sdkInstMap.keySet()) {
                SdkBase sdkBase = sdkInstMap.get(key);
                if (sdkBase.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(sdkBase.getChannel()))
                    continue;
                sdkBase.sdkOnPause();
            }
            for (String key : loginSdkInstMap.keySet()) {
                SdkBase sdkBase = loginSdkInstMap.get(key);
                if (sdkBase.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(sdkBase.getChannel()))
                    continue;
                sdkBase.sdkOnPause();
            }
            if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel()))
                sdkOnPause();
        } catch (ConcurrentModificationException e){

        }
        // Outside the try block, so it runs even when dispatch stops early.
        WebViewProxy.getInstance().onPause();
    }
    
    @Override
    public void handleOnBackPressed(){
    	try{
	    	for (String key : sdkInstMap.keySet()) {
	            SdkBase sdkBase = sdkInstMap.get(key);
                if(sdkBase.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(sdkBase.getChannel()))
                	continue;
	            sdkBase.sdkOnBackPressed();
	        }
            for (String key : loginSdkInstMap.keySet()) {
                SdkBase sdkBase = loginSdkInstMap.get(key);
                if(sdkBase.getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0 && !initedChannels.contains(sdkBase.getChannel()))
                    continue;
                sdkBase.sdkOnBackPressed();
            }
	    	if(getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel()))
	    		sdkOnBackPressed();
    	} catch (ConcurrentModificationException e){

	    }
    }
}
