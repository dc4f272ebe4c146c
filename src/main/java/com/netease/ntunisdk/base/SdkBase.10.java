package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.netease.ntunisdk.base.utils.NetConnectivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for the channel SDKs. Each ntXxx entry point forwards the call to every instance in
 * sdkInstMap and then runs this instance's own hook, mostly on the UI thread. Callbacks go back to
 * the game on the GL or the UI thread, as chosen through the caller-thread properties.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
	protected final static String TAG = "UniSDK Base";
	protected Context myCtx = null;
	
	/**
	 * Gets both the forwarded listener setters and the forwarded requests. loginSdkInstMap below
	 * only gets the listener setters here.
	 */
	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
	protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
	
	private OnLeaveSdkListener leaveSdkListener = null;
	private OnContinueListener continueListener = null;
	private QueryFriendListener queryFriendListener = null;
	private QueryRankListener queryRankListener = null;
	private OnQuerySkuDetailsListener querySkuDetailsListener = null;
	private OnControllerListener controllerListener = null;
	
	private OnExtendFuncListener extendFuncListener = null;
	

	/**
	 * Hands the listener to every sub-instance in both maps before keeping it here. A callerThread
	 * of 2 means the callback runs on the GL thread.
	 */
	@Override
	public void setQuerySkuDetailsListener(OnQuerySkuDetailsListener listener, int callerThread) {
		for(String key : sdkInstMap.keySet()) {
    		sdkInstMap.get(key).setQuerySkuDetailsListener(listener, callerThread);
    	}
    	
    	for(String key : loginSdkInstMap.keySet()) {
    		loginSdkInstMap.get(key).setQuerySkuDetailsListener(listener, callerThread);
    	}
    	
		querySkuDetailsListener = listener;
		setPropInt("QUERYSKUDETAILS_CALLER_THREAD", callerThread);
	}
	
	protected void querySkuDetailsDone(final List<SkuDetailsInfo> skuDetails) {
		// A result that arrives with no listener set is logged and dropped, not kept for later.
		if (querySkuDetailsListener == null) {
			UniSdkUtils.e(TAG, "OnQuerySkuDetailsListener not set");
			return;
		}
		
		// Thread choice comes from the ORDER_CALLER_THREAD property. For any value other than 2
		// the listener is called directly on the current thread, not posted to the UI thread.
		if (getPropInt("ORDER_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					querySkuDetailsListener.querySkuDetailsFinished(skuDetails);
				}
			});
		} else {
			querySkuDetailsListener.querySkuDetailsFinished(skuDetails);
		}
		
	}
	
	@Override
	public void ntQuerySkuDetails(final String productType, final List<String> skuIds) {
		
		// When this returns true the request is dropped and no callback follows.
		if (rejectIfGuestLogined("ntQuerySkuDetails")) {
	    	return;
	    }
			
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				// Sub-instances get the query first, then this instance's own querySkuDetails.
				for(String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).querySkuDetails(productType, skuIds);
				}
				
				querySkuDetails(productType, skuIds);
			}
		});
	}
	
	

	
	/*
	 * Controller Stuff. providing controller related information to Game
	 */
	
	/*
	 * Game side need provide listener first for listening controller event.
	 */
	@Override
	public void setControllerListener(OnControllerListener listener, int callerThread) {
		for(String key : sdkInstMap.keySet()) {
    		sdkInstMap.get(key).setControllerListener(listener, callerThread);
    	}
    	
    	for(String key : loginSdkInstMap.keySet()) {
    		loginSdkInstMap.get(key).setControllerListener(listener, callerThread);
    	}

		controllerListener = listener;
		setPropInt("CONTROLLER_CALLER_THREAD", callerThread);
	}
	
	/**
	 * Dropped with an error log when no listener is set. The default caller thread of 1 sends the
	 * event to the UI thread, and 2 sends it to the GL thread. The other pad callbacks below
	 * follow the same rule.
	 */
	public void onKeyDown(final int keyCode, final PadEvent event) {
		if (controllerListener == null) {
			UniSdkUtils.e(TAG, "OnControllerListener not set");
			return;
		}
		
		if (getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(TAG, "onKeyDown, current thread=" + Thread.currentThread().getId());
					controllerListener.onKeyDown(keyCode, event);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(TAG, "onKeyDown, current thread=" + Thread.currentThread().getId());
					controllerListener.onKeyDown(keyCode, event);
				}
			});
		}
	}

	public void onKeyUp(final int keyCode, final PadEvent event) {
		if (controllerListener == null) {
			UniSdkUtils.e(TAG, "OnControllerListener not set");
			return;
		}
		
		if (getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(TAG, "onKeyUp, current thread=" + Thread.currentThread().getId());
					controllerListener.onKeyUp(keyCode, event);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(TAG, "onKeyUp, current thread=" + Thread.currentThread().getId());
					controllerListener.onKeyUp(keyCode, event);
				}
			});
		}
	}

	public void onKeyPressure(final int keyCode, final float pressure, final PadEvent event) {
		if (controllerListener == null) {
			UniSdkUtils.e(TAG, "OnControllerListener not set");
			return;
		}
		
		if (getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(TAG, "onKeyPressure, current thread=" + Thread.currentThread().getId());
					controllerListener.onKeyPressure(keyCode, pressure, event);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(TAG, "onKeyPressure, current thread=" + Thread.currentThread().getId());
					controllerListener.onKeyPressure(keyCode, pressure, event);
				}
			});
		}
	}

	public void onLeftStick(final float x, final float y, final PadEvent event) {
		if (controllerListener == null) {
			UniSdkUtils.e(TAG, "OnControllerListener not set");
			return;
		}
		
		if (getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(TAG, "onLeftStick, current thread=" + Thread.currentThread().getId());
					controllerListener.onLeftStick(x, y, event);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(TAG, "onLeftStick, current thread=" + Thread.currentThread().getId());
					controllerListener.onLeftStick(x, y, event);
				}
			});
		}
	}

	public void onRightStick(final float x, final float y, final PadEvent event) {
		if (controllerListener == null) {
			UniSdkUtils.e(TAG, "OnControllerListener not set");
			return;
		}
		
		if (getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(TAG, "onRightStick, current thread=" + Thread.currentThread().getId());
					controllerListener.onRightStick(x, y, event);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(TAG, "onRightStick, current thread=" + Thread.currentThread().getId());
					controllerListener.onRightStick(x, y, event);
				}
			});
		}
	}

	public void onStateEvent(final PadEvent event) {
		if (controllerListener == null) {
			UniSdkUtils.e(TAG, "OnControllerListener not set");
			return;
		}
		
		if (getPropInt("CONTROLLER_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(TAG, "onStateEvent, current thread=" + Thread.currentThread().getId());
					controllerListener.onStateEvent(event);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(TAG, "onStateEvent, current thread=" + Thread.currentThread().getId());
					controllerListener.onStateEvent(event);
				}
			});
		}
	}
	
	
	// -------------------- cloud compute --------------------
	
	@Override
	public void ntCCStartService() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				for(String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).ccStartService();
				}
				
				ccStartService();
			}
		});
	}
	
	/**
	 * @brief stop/destroy cloud compute service
	 * 
	 */
	@Override
	public void ntCCStopService() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				for(String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).ccStopService();
				}
				
				ccStopService();
			}
		});
	}
	
	/**
	 * @brief get performance setting for cloud compute
	 * 
	 * @return	return performance level
	 */
	@Override
	public int getCCPerformance() {
		// -1 means no performance level has been set.
		return getPropInt("CC_PERFORMANCE", -1);
	}

	/**
	 * @brief get window state for cloud compute
	 * 
	 * @return	return window state, 0 if not set
	 */
	@Override
	public int getCCWindowState() {
		return getPropInt("CC_WINDOW_STATE", 0);		
	}
	
	
	// -------------------- board special features --------------------
	
	/**
	 * @brief show internet address in webview
	 * 			
	 * @param url	url of the web
	 */	
	@Override
	public void ntShowWeb(final String url) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				for(String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).showWeb(url);
				}
				
				showWeb(url);

			}
		});
	}
	
	
	// -------------------- DRPF --------------------
	
	@Override
	public void ntCollectEvent(final String jsonStr) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				collectEvent(jsonStr);
			}
		});
	}
	
	@Override
	public void ntShowBoard(final String activityName, final String flag, final String strJson) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showBoard(activityName, flag, strJson);
			}
		});
	}
	
	/**
	 * Result codes, checked in this order so the first failure wins: 5 if strJson does not parse
	 * as JSON, 1 if "project" is missing or empty, 2 for "source", 3 for "type", else 0. A record
	 * lacking both source and type returns 2. A 0 only means the fields passed; sending happens
	 * afterwards.
	 */
	@Override
	public int DRPF(String strJson) {
		UniSdkUtils.i(TAG, "DRPF");
		UniSdkUtils.i(TAG, "strJson=" + strJson);
		
		JSONObject jsonLog = null;
		try {
			jsonLog = new JSONObject(strJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jsonLog == null) {
			return 5;
		}
		
		String project = null;
		String source = null;
		String type = null;
		
		boolean isParamError = false;
		try {
			project = jsonLog.getString("project");
			if (TextUtils.isEmpty(project)) {
				isParamError = true;
			}
		} catch (Exception e) {
			isParamError = true;
		}
		if (isParamError) {
			return 1;
		}
		
		try {
			source = jsonLog.getString("source");
			if (TextUtils.isEmpty(source)) {
				isParamError = true;
			}
		} catch (Exception e) { 
			isParamError = true;
		}
		if (isParamError) {
			return 2;
		}
		
		try {
			type = jsonLog.getString("type");
			if (TextUtils.isEmpty(type)) {
				isParamError = true;
			}
		} catch (Exception e) {
			isParamError = true;
		}
		if (isParamError) {
			return 3;
		}
		
		
		// With a "messengerKit" instance the record is built on the calling thread and handed to
		// ntExtendFunc. Without one it is built on a new thread.
		if (getSdkInstMap().containsKey("messengerKit")) {
			String drpf_headers = jsonLog.optString("drpf_headers");
			UniSdkUtils.d(TAG, "drpf_headers=" + drpf_headers);
			
			String jsonToSend = buildDrpfPayload(jsonLog, project, source, type);
			UniSdkUtils.d(TAG, "jsonToSend=" + jsonToSend);
			// An empty payload means buildDrpfPayload hit an exception, and then nothing is handed
			// on.
			if (!TextUtils.isEmpty(jsonToSend)) {
				String url = SdkMgr.getInst().getPropStr("UNISDK_DRPF_URL");
				if (TextUtils.isEmpty(url)) {
					if (SdkMgr.getInst().hasFeature("EB")) {
						url = "https://drpf-" + project + ".logs-global.example";
					} else {
						url = "https://drpf-" + project + ".logs-main.example";
					}
				}
				UniSdkUtils.d(TAG, "url=" + url);
				
				JSONObject extendInfo = new JSONObject();
				try {
					extendInfo.put("methodId", "MessengerPostData");
					extendInfo.put("channel", "messengerKit");
					extendInfo.put("source", "drpf");
					extendInfo.put("header", drpf_headers);
					extendInfo.put("logurl", url);
					extendInfo.put("log", jsonToSend);
					extendInfo.put("cached", 1);
					ntExtendFunc(extendInfo.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			final JSONObject logObject = jsonLog;
			final String logProject = project;
			final String logSource = source;
			final String logType = type;
			// the record is assembled off the calling thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					buildDrpfPayload(logObject, logProject, logSource, logType);
				}
			}).start();
		}
		
		return 0;
	}

	/**
	 * Writes into jsonLog itself rather than a copy. For most fields a value the caller already
	 * supplied is kept. os_name, transid, imei, is_root and is_emulator are always overwritten.
	 * Returns "" if any put fails.
	 */
	final String buildDrpfPayload(JSONObject jsonLog, String project, String source, String type) {
		String strNewJson = "";
		
		// Pattern includes the numeric zone offset, so a local time reads like "... 14:03:05
		// +0800".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		String timeString = sdf.format(new Date());
		
		String ip = UniSdkUtils.a(myCtx);
		String model = UniSdkUtils.getMobileModel();
		String version = UniSdkUtils.getMobileVersion();
		String macAddress = UniSdkUtils.getMacAddress(myCtx);
		String idfa = UniSdkUtils.getMobileIMSI(myCtx);
		String imei = UniSdkUtils.getMobileIMEI(myCtx);
		String appChannel = getAppChannel();
		String sdkVersion = getSDKVersion(getChannel());
		String network = NetConnectivity.getNetworkType(myCtx);
		String unisdkDeviceId = UniSdkUtils.getUnisdkDeviceId(myCtx);
		String oaid = UniSdkUtils.getOAID(myCtx);
		
		String msaOaid = getPropStr("MSA_OAID");
		String vaid = getPropStr("VAID");
		String aaid = getPropStr("AAID");
		
		
		String transid = UniSdkUtils.getTransid(myCtx);
		int bRoot = UniSdkUtils.isDeviceRooted() ? 1 : 0;
		int bEmulator = UniSdkUtils.isEmulator(myCtx) ? 1 : 0;
		
		String engineVersion = getPropStr("ENGINE_VERSION");
		
		String jf_gameid = getPropStr(("JF_GAMEID"));
		
		String unisdk_base_version = SdkMgr.getBaseVersion();
		
		UniSdkUtils.d(TAG, "project=" + project);
		UniSdkUtils.d(TAG, "source=" + source);
		UniSdkUtils.d(TAG, "type=" + type);
		UniSdkUtils.d(TAG, "timeString=" + timeString);
		UniSdkUtils.d(TAG, "ip=" + ip);
		UniSdkUtils.d(TAG, "device_model=" + model);
		UniSdkUtils.d(TAG, "os_ver=" + version);
		UniSdkUtils.d(TAG, "mac_addr=" + macAddress);
		UniSdkUtils.d(TAG, "idfa=" + idfa);
		UniSdkUtils.d(TAG, "imei=" + imei);
		UniSdkUtils.d(TAG, "app_channel=" + appChannel);
		UniSdkUtils.d(TAG, "sdk_ver=" + sdkVersion);
		UniSdkUtils.d(TAG, "network=" + network);
		UniSdkUtils.d(TAG, "transid=" + transid);
		UniSdkUtils.d(TAG, "is_root=" + bRoot);
		UniSdkUtils.d(TAG, "is_emulator=" + bEmulator);
		UniSdkUtils.d(TAG, "jf_gameid=" + jf_gameid);
		UniSdkUtils.d(TAG, "engine_ver=" + engineVersion);
		UniSdkUtils.d(TAG, "=" + unisdk_base_version);
		
		try {
			jsonLog.put("os_name", "android");
			jsonLog.put("transid", UniSdkUtils.getTransid(myCtx));
			
			if (!jsonLog.has("time")) {
				jsonLog.put("time", timeString);
			}
			if (!jsonLog.has("ip")) {
				jsonLog.put("ip", ip);
			}
			if (!jsonLog.has("device_model")) {
				jsonLog.put("device_model", model);
			}
			if (!jsonLog.has("os_ver")) {
				jsonLog.put("os_ver", version);
			}
			if (!jsonLog.has("mac_addr")) {
				jsonLog.put("mac_addr", macAddress);
			}
			if (!jsonLog.has("idfa")) {
				jsonLog.put("idfa", idfa);
			}
			
			jsonLog.put("imei", imei);
			
			if (!jsonLog.has("app_channel")) {
				jsonLog.put("app_channel", appChannel);
			}
			if (!jsonLog.has("sdk_ver")) {
				jsonLog.put("sdk_ver", sdkVersion);
			}
			if (!jsonLog.has("unisdk_base_version")) {
				// putOpt leaves the key out when the value is null, so an unknown base version or
				// device id adds no field.
				jsonLog.putOpt("unisdk_base_version", unisdk_base_version);
			}
			if (!jsonLog.has("network")) {
				jsonLog.put("network", network);
			}
			if (!jsonLog.has("unisdk_deviceid")) {
				jsonLog.putOpt("unisdk_deviceid", unisdkDeviceId);
			}
			
			// These identifiers are added only when not already present and non-empty, so an empty
			// value never lands in the record.
			if (!jsonLog.has("oaid") && !TextUtils.isEmpty(oaid)) {
				jsonLog.putOpt("oaid", oaid);
			}
			if (!jsonLog.has("msa_oaid") && !TextUtils.isEmpty(msaOaid)) {
				jsonLog.putOpt("msa_oaid", msaOaid);
			}
			if (!jsonLog.has("vaid") && !TextUtils.isEmpty(vaid)) {
				jsonLog.putOpt("vaid", vaid);
			}
			if (!jsonLog.has("aaid") && !TextUtils.isEmpty(aaid)) {
				jsonLog.putOpt("aaid", aaid);
			}
			
			
			jsonLog.put("transid", transid);
			jsonLog.put("is_root", bRoot);
			jsonLog.put("is_emulator", bEmulator);
			
			if (!jsonLog.has("jf_gameid")) {
				jsonLog.put("jf_gameid", jf_gameid);
			}
			if (!jsonLog.has("engine_ver")) {
				jsonLog.put("engine_ver", engineVersion);
			}
			
			strNewJson = jsonLog.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strNewJson;
	}

	
	// -------------------- reward view --------------------
	
	/**
	 * @brief show the reward view
	 * 			
	 * @param list	list passed to the reward view
	 */	
	@Override
	public void ntShowRewardView(final List<String> list) {
		
		if (rejectIfGuestLogined("ntShowRewardView")) {
	    	return;
	    }
			
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showRewardView(list);
			}
		});
	}

	
	// -------------------- invite friends --------------------
	
	@Override
	public void ntInviteFriendList(final String title, final String subject)
	{
		if (rejectIfGuestLogined("ntInviteFriendList")) {
			return;
		}
		
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				inviteFriendList(title, subject);
			}
		});
	}
	
	
	/**
	 * The FRIEND_CALLER_THREAD property picks the thread: 2 sends the list to the GL thread, any
	 * other value to the UI thread. The list is passed on as given.
	 */
	public void inviteFriendListFinished(final List<String> friendList) {
		if (queryFriendListener == null) {
			UniSdkUtils.e(TAG, "QueryFriendListener not set");
			return;
		}
		
		if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(TAG, "onInviteFriendListFinished, current thread=" + Thread.currentThread().getId());
					queryFriendListener.onInviteFriendListFinished(friendList);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(TAG, "onInviteFriendListFinished, current thread=" + Thread.currentThread().getId());
					queryFriendListener.onInviteFriendListFinished(friendList);
				}
			});
		}
	}
	
	
	@Override
	public void ntQueryInviterList() {
		if (rejectIfGuestLogined("ntQueryInviterList")) {
			return;
		}
		
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				queryInviterList();
			}
		});
	}
	

	/**
	 * Same delivery rule as inviteFriendListFinished. With no listener set the list is logged as
	 * an error and dropped.
	 */
	public void inviterListFinished(final List<AccountInfo> inviterList) {
		if (queryFriendListener == null) {
			UniSdkUtils.e(TAG, "QueryFriendListener not set");
			return;
		}
		
		if (getPropInt("FRIEND_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(TAG, "onInviterListFinished, current thread=" + Thread.currentThread().getId());
					queryFriendListener.onInviterListFinished(inviterList);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i(TAG, "onInviterListFinished, current thread=" + Thread.currentThread().getId());
					queryFriendListener.onInviterListFinished(inviterList);
				}
			});
		}
	}
	
	@Override
	public void ntDeleteInviters(final List<String> list) {
		if (rejectIfGuestLogined("ntDeleteInviters")) {
			return;
		}
		
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				deleteInviters(list);
			}
		});
	}

}
