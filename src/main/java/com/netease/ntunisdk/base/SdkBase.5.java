package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceHolder;

import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.StrUtil;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface{

	private static final String UNISDKTAG = "UniSDK Base";
	
	private long checkStartTime;

	protected Context myCtx = null;
	private OnLoginDoneListener loginListener = null;
	private OnOrderCheckListener orderListener = null;
	private OnOrderCheckListener orderCheckListener = null;
	private OnLogoutDoneListener logoutListener = null;
	private OnLeaveSdkListener leaveSdkListener = null;
	private OnContinueListener continueListener = null;
	private OnReceiveMsgListener receiveMsgListener = null;
	private OnExitListener exitListener = null;
	private QueryFriendListener queryFriendListener = null;
	private QueryRankListener queryRankListener = null;
	private OnQuestListener questListener = null;
	private OnShareListener shareListener = null;
	private OnPushListener pushListener = null;
	private OnQuerySkuDetailsListener querySkuDetailsListener = null;
	private OnControllerListener controllerListener = null;
	private OnVerifyListener verifyListener = null;
	private OnExtendFuncListener extendFuncListener = null;
	
	protected long uiThreadId = 0;
	private GLSurfaceView glSurfaceView = null;
	private BlockingQueue<Runnable> runnableQueue = new LinkedBlockingQueue<Runnable>();
	private boolean glThreadReady = false;
	private Map<String, String> propMap = new HashMap<String, String>();
	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
	Hashtable<String, String> configValues = new Hashtable<String, String>();
	
	protected boolean hasInit = false;
	private Hashtable<String, String> hashtableCache = new Hashtable<String, String>();
	
	private static int initFlags=0;
	
	/**
	 * Statuses 1, 2 and 10 are reported with detect id 39 and also logged through
	 * saveLogToJFOnPay; every other status is reported with 9. The client log is saved before the
	 * listener check, so it is written even when no listener is set.
	 */
	public void checkOrderDone(final OrderInfo o) {
		checkStartTime = System.currentTimeMillis();
		JSONObject extraJson = new JSONObject();
		try {
			extraJson.putOpt("step", "checkOrderDone_call");
		} catch (JSONException e) {
			UniSdkUtils.d(UNISDKTAG, "extraJson:" + e.getMessage());
		}
		saveClientLog(o, extraJson.toString());
		if(orderListener == null) {
			UniSdkUtils.e(UNISDKTAG, "OnOrderCheckListener not set");
			return;
		}
		int orderStatus = o.getOrderStatus();
		if(2 == orderStatus || 1 == orderStatus || 10 == orderStatus) {
			uploadDetectData(getDetectData(39, orderStatus, o.getOrderErrReason()));
			saveLogToJFOnPay(o);
		} else {
			uploadDetectData(getDetectData(9, orderStatus, o.getOrderErrReason()));
		}
		// UNISDK_JF_GAS3 takes precedence. A web payment goes to JfGas only when
		// UNISDK_JF_GAS3_WEB is also on; otherwise it falls through to queryMpayResult.
		if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3")
				|| (o.isWebPayment() && SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB"))) {
			new JfGas((SdkBase)SdkMgr.getInst()).queryOrderResult(o);
		} else if(o.isWebPayment() || SdkMgr.getInst().hasFeature("REQUEST_UNISDK_SERVER")) {
			queryMpayResult(o);
		}
		// orderCheckListener is always notified before orderListener. With ORDER_CALLER_THREAD set
		// to 2 both are posted to the GL thread; otherwise they run on the calling thread.
		if(orderCheckListener != null) {
			if(getPropInt("ORDER_CALLER_THREAD", 1) == 2) {
                runOnGLThread(new Runnable() {
                    public void run() {
                        orderCheckListener.orderCheckDone(o);
                    }
                });
            } else {
                orderCheckListener.orderCheckDone(o);
            }
		}
		if(getPropInt("ORDER_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					orderListener.orderCheckDone(o);
				}
			});
		} else {
			orderListener.orderCheckDone(o);
		}
	}

	/**
	 * Posts the order to UNISDK_QUERYORDER_URL through the PAY queue. Returns without sending when
	 * the order, its id or the URL is empty, or, in server mode 1, when the server key is empty or
	 * either encryption fails.
	 */
	private void queryMpayResult(final OrderInfo o) {
		if(o == null) {
			return;
		}
		String sSn = o.getOrderId();
		UniSdkUtils.i(UNISDKTAG, "queryMpayResult, sn=" + sSn);
		if(TextUtils.isEmpty(sSn)) {
			return;
		}
		String url = SdkMgr.getInst().getPropStr("UNISDK_QUERYORDER_URL");
		if(TextUtils.isEmpty(url)) {
			UniSdkUtils.e(UNISDKTAG, "ConstProp.UNISDK_QUERYORDER_URL is empty");
			return;
		}
		String sServerKey = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
		String channel = SdkMgr.getInst().getPayChannelByPid(o.getProductId());
		Map<String, String> bodyPairs = new TreeMap<String, String>();	
		String USERINFO_UID  = SdkMgr.getInst().getPropStr("UIN");
        // A UIN of "0" counts as unset. The fallback GAS3_UID is read from this instance's props,
        // not from SdkMgr.
        if(TextUtils.isEmpty(USERINFO_UID) || "0".equals(USERINFO_UID)){
            USERINFO_UID = getPropStr("GAS3_UID");
        }
        String login_roleID = SdkMgr.getInst().getPropStr("USERINFO_UID");
        String qrParams = o.getQrCodeParams();
        // QR params replace both ids. optString yields "" for a missing key, so a QR JSON without
        // UIN or USERINFO_UID blanks that id.
        if (o.isWebPayment() && !TextUtils.isEmpty(qrParams)) {
			UniSdkUtils.d(UNISDKTAG, "qrCodeParams="+ qrParams);
            try {
                JSONObject paramObj = new JSONObject(qrParams);
                USERINFO_UID = paramObj.optString("UIN");
                login_roleID = paramObj.optString("USERINFO_UID");
            } catch (JSONException e) {
                e.printStackTrace();
                UniSdkUtils.d(UNISDKTAG, "数据qrCodeParams json解析错误");
            }
		}

        // Ids already on the order win over everything above. Empty ones are filled in on the
        // order itself, so the caller's OrderInfo is changed.
        if(TextUtils.isEmpty(o.getUid())) {
			o.setUid(USERINFO_UID);
		} else {
			USERINFO_UID = o.getUid();
        }
        if (TextUtils.isEmpty(o.getUserName())) {
			o.setUserName(login_roleID);
        } else {
			login_roleID = o.getUserName();
		}

		bodyPairs.put("uid", USERINFO_UID);
		bodyPairs.put("loginchannel", getSdkMgrChannel());
		bodyPairs.put("paychannel", channel);
		bodyPairs.put("platform", SdkMgr.getInst().getPlatform());
		bodyPairs.put("sn", sSn);
		bodyPairs.put("state", "" + o.getOrderStatus());
		bodyPairs.put("roleid", login_roleID);
		
		long tsNow = System.currentTimeMillis() / 1000;
		bodyPairs.put("timestamp", "" + tsNow);
		if(channel.contains("google_play")){
			bodyPairs.put("receipt", Base64.encodeToString(o.getOrderEtc().getBytes(), Base64.DEFAULT));
			bodyPairs.put("sign", o.getSignature());
		}
		
		// Later maps overwrite earlier ones key by key, and all of them can overwrite the fixed
		// fields above. If this instance returns null, the first non-null child map becomes the
		// base and is modified in place. sdkInstMap is a HashMap, so the order between children is
		// not fixed.
		Map<String, String> tempMap = getJfQueryOrderlMap(o);
		for(String key : sdkInstMap.keySet()) {
			Map<String, String> tempMap2 = sdkInstMap.get(key).getJfQueryOrderlMap(o);
        	if(tempMap != null) {
        		if(tempMap2 != null) {
        			tempMap.putAll(tempMap2);
        		}
        	} else {
        		tempMap = tempMap2;
        	}
        }
        if(tempMap != null && !tempMap.isEmpty()) {
        	for(String key : tempMap.keySet()) {
        		bodyPairs.put(key, tempMap.get(key));
        	}
		}

		int sdkMode = SdkMgr.getInst().getPropInt("UNISDK_SERVER_MODE", 0);
		// server mode 1: keep a per-order AES key locally, the key list encrypted with the server's RSA key
		if(1 == sdkMode) {
			if(TextUtils.isEmpty(sServerKey)) {
				UniSdkUtils.e(UNISDKTAG, "ConstProp.UNISDK_SERVER_KEY is empty");
				return;
			}
			bodyPairs.put("sdkmode", "" + sdkMode);
			String sAesKey = Crypto.genAESKey();
			bodyPairs.put("sdkkey", sAesKey);
			String sRoleidSn = login_roleID + "," + sSn;
			String sOrdersCreated = getSharedPrefUniSDKServer().getString("OrdersCreated_" + login_roleID, "");
			Map<String, Object> temp = new TreeMap<>();
			// If the stored list cannot be decoded, temp stays empty and the rewritten list holds
			// only this order.
			try{
				String sJsonCreated = new String(Base64.decode(sOrdersCreated, Base64.DEFAULT), "UTF-8");
				temp = StrUtil.jsonToMapSet(sJsonCreated);
			}catch(Exception e){e.printStackTrace();}
			temp.put(sRoleidSn, "");
			String strTemp = StrUtil.mapToJson(temp).toString();
			UniSdkUtils.d(UNISDKTAG, "orders_created=" + strTemp);
			sOrdersCreated = Base64.encodeToString(strTemp.getBytes(), Base64.DEFAULT);
			
			String sOrdersEncrypted = getSharedPrefUniSDKServer().getString("OrdersEncrypted_" + login_roleID, "");
			Map<String, Object> mapOrderAesKeys = new TreeMap<>();
			if(!TextUtils.isEmpty(sOrdersEncrypted)) {
				mapOrderAesKeys.put("encrypted", sOrdersEncrypted);
			}
			mapOrderAesKeys.put(sRoleidSn, sAesKey);
			String strMapOrderAesKeysJson = StrUtil.mapToJson(mapOrderAesKeys).toString();
			String sOrderRSA;
			try {
				sOrderRSA = Crypto.rsaEncrypt(strMapOrderAesKeysJson, sServerKey);
			} catch (Exception e) {
				e.printStackTrace();
				UniSdkUtils.e(UNISDKTAG, "queryMpayResult rsaEncrypt error:" + e);
				return;
			}
			
			Map<String, Object> mapOrdreInfo = new TreeMap<>();
			mapOrdreInfo.put("roleid", login_roleID);
			mapOrdreInfo.put("sn", sSn);
			mapOrdreInfo.put("timestamp", tsNow);
			String sOrderInfo = StrUtil.mapToJson(mapOrdreInfo).toString();
			
			String sOrdreAes;
			try {
				sOrdreAes = Base64.encodeToString(Crypto.aesEncrypt(sOrderInfo.getBytes("UTF-8"), sAesKey), Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
				UniSdkUtils.e(UNISDKTAG, "queryMpayResult, aesEncrypt error:" + e);
				return;
			}
			
			// Preferences are written only after both encryptions succeed, so a failure leaves
			// stored state as it was. ntVerifyOrder later reads these same keys.
			SharedPreferences.Editor editor = getSharedPrefUniSDKServer().edit();
			editor.putString("OrdersCreated_" + login_roleID, sOrdersCreated);
			editor.putString("OrdersEncrypted_" + login_roleID, sOrderRSA);
			editor.putString(sRoleidSn, sOrdreAes);
			editor.commit();
		}
		
		// Copy without sdkkey so the raw AES key is not logged.
		Map<String, String> logPairs = new TreeMap<String, String>(bodyPairs);
		logPairs.remove("sdkkey");
		UniSdkUtils.d(UNISDKTAG, String.format("/queryorder url=%s, bodyPairs=%s", url, logPairs));
		HTTPQueue.QueueItem it  = HTTPQueue.NewQueueItem();
		it.method = "POST";
		it.url = url;
		it.bSync = true;
		it.leftRetry = 50;
		it.setBody(bodyPairs);
		it.keyRSA = sServerKey;
		it.transParam = "UNISDK_QUERYORDER_URL";
		// Only code 200 returns false; an empty body, any other code and a parse error all return
		// true.
		it.callback = new HTTPCallback() {
			@Override
			public boolean processResult(String result, String transParam) {
				UniSdkUtils.i(UNISDKTAG, String.format("processResult result=%s, transParam=%s", result, transParam));
				if(TextUtils.isEmpty(result)) {
					return true;
				} else {
					try {
						JSONObject json = new JSONObject(result);
						int code = json.optInt("code");
						if(200 == code) {
							UniSdkUtils.i(UNISDKTAG, "/queryorder success");
							// The mode is read again when the response arrives. On success in mode
							// 1, stored orders are verified before this order is consumed.
							if(1 == SdkMgr.getInst().getPropInt("UNISDK_SERVER_MODE", 0)) {
								SdkMgr.getInst().ntVerifyOrder();
							}
							ntConsume(o);
							return false;
						} else {
							UniSdkUtils.e(UNISDKTAG, "/queryorder failed，code=" + code);
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return true;
					}
				}
			}
			
		};
		// Resend is checked before the new item is queued.
		HTTPQueue.getInstance("PAY").checkResend();
		HTTPQueue.getInstance("PAY").addItem(it);
	}
	
	@Override
	public void ntVerifyOrder() {
		UniSdkUtils.i(UNISDKTAG, "ntVerifyOrder");
		String sServerKey = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
		if(TextUtils.isEmpty(sServerKey)) {
			UniSdkUtils.e(UNISDKTAG, "ConstProp.UNISDK_SERVER_KEY is empty");
			return;
		}
		String USERINFO_UID  = SdkMgr.getInst().getPropStr("USERINFO_UID");
		if(TextUtils.isEmpty(USERINFO_UID)) {
			UniSdkUtils.e(UNISDKTAG, "ConstProp.USERINFO_UID is empty");
			return;
		}
		String sOrdersCreated = getSharedPrefUniSDKServer().getString("OrdersCreated_" + USERINFO_UID, "");
		if(TextUtils.isEmpty(sOrdersCreated)) {
			UniSdkUtils.w(UNISDKTAG, "ntVerifyOrder, ORDERS_CREATED is empty for roleid:" + USERINFO_UID);
			return;
		}
		Map<String, Object> mapOrders = new TreeMap<String, Object>();
		try {
			sOrdersCreated = new String(Base64.decode(sOrdersCreated, Base64.DEFAULT), "UTF-8");
			mapOrders = StrUtil.jsonToMapSet(sOrdersCreated);
		} catch(Exception e) {
			UniSdkUtils.e(UNISDKTAG, "ntVerifyOrder, jsonToMapSet error:" + e + ", strJson=" + sOrdersCreated);
			e.printStackTrace();
			return;
		}
		
		UniSdkUtils.d(UNISDKTAG, "ntVerifyOrder, orders_created=" + mapOrders);
		Map<String, Object> mapConsumed = new TreeMap<String, Object>();
		for(Map.Entry<String, Object> entry : mapOrders.entrySet()) {
			String sRoleidSn = entry.getKey();
			String sValue = getSharedPrefUniSDKServer().getString(sRoleidSn, "");
			if(!TextUtils.isEmpty(sValue)) {
				mapConsumed.put(sRoleidSn, sValue);
			}
		}
		if(mapConsumed.size() == 0) {
			UniSdkUtils.w(UNISDKTAG, "ntVerifyOrder, no order to consume for roleid:" + USERINFO_UID);
			return;
		}
		String strJson = StrUtil.mapToJson(mapConsumed).toString();
		
		String sOrdersEncrypted = getSharedPrefUniSDKServer().getString("OrdersEncrypted_" + USERINFO_UID, "");
		if(TextUtils.isEmpty(sOrdersEncrypted)) {
			UniSdkUtils.e(UNISDKTAG, "ntVerifyOrder, ORDERS_ENCRYPTED is empty for roleid:" + USERINFO_UID);
			return;
		}
		
		String url = SdkMgr.getInst().getPropStr("UNISDK_CONSUMEORDER_URL");
		if(TextUtils.isEmpty(url)) {
			UniSdkUtils.e(UNISDKTAG, "ConstProp.UNISDK_CONSUMEORDER_URL is empty");
			return;
		}
		Map<String, String> bodyPairs = new TreeMap<String, String>();	
		// request sequence number, wraps at 1000
		if(++initFlags>=1000)
			initFlags=0;
		String sFlag = System.currentTimeMillis() + "_" + String.format("%03d",initFlags);
		bodyPairs.put("roleid", USERINFO_UID);		
		bodyPairs.put("orderinfo", strJson);
		bodyPairs.put("encrypted", sOrdersEncrypted);
		bodyPairs.put("privateparam", sFlag);
		HTTPQueue.QueueItem it  = HTTPQueue.NewQueueItem();
		it.method = "POST";
		it.url = url;
		it.bSync = true;
		it.leftRetry = 0;
		it.setBody(bodyPairs);
		it.keyRSA = sServerKey;
		it.transParam = sFlag;
		it.callback = new VerifyOrderCallback();
		HTTPQueue.getInstance("PAY").addItem(it);
	}

	@Override
	public void ntLogout() {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			public void run() {
				if(hasGuestLogined()) {
					sdkInstMap.get("ngguest").logout();
					return;
				}
				logout();
			}
		});
	}
	
	public void logoutDone(final int code) {
		// The GAS token is cleared before notifying, even when no listener is set.
		setPropStr("UNISDK_JF_GAS_TOKEN", "");
		if(logoutListener != null) {
			if(getPropInt("LOGOUT_CALLER_THREAD", 1) == 2) {
				runOnGLThread(new Runnable() {
					public void run() {
						logoutListener.logoutDone(code);
					}
				});
				return;
			}
			logoutListener.logoutDone(code);
		}
		else {
			UniSdkUtils.e(UNISDKTAG, "OnLogoutDoneListener not set");
		}
		
		
	}
	
	public void onReceivedNotificationDone() {
		UniSdkUtils.d(UNISDKTAG, "onReceivedNotificationDone");
		if(receiveMsgListener == null) {
			UniSdkUtils.d(UNISDKTAG, "receiveMsgListener null");
			return;
		}
		if(getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
            runOnGLThread(new Runnable() {
                public void run() {
                    receiveMsgListener.onReceivedNotification();
                }
            });
            return;
		}
		((Activity)myCtx).runOnUiThread(new Runnable() {
			public void run() {
				receiveMsgListener.onReceivedNotification();
			}
		});
	}
	
	public void onEnterGameDone(final String gameData, final String extra) {
		UniSdkUtils.d(UNISDKTAG, "onEnterGameDone");
		if(receiveMsgListener == null) {
			UniSdkUtils.e(UNISDKTAG, "receiveMsgListener null");
			return;
		}
		if(getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					receiveMsgListener.onEnterGame(gameData, extra);
				}
			});
			return;
		}
		((Activity)myCtx).runOnUiThread(new Runnable() {
			public void run() {
				receiveMsgListener.onEnterGame(gameData, extra);
			}
		});
	}
	public void continueDone() {
		if(continueListener == null) {
			UniSdkUtils.e(UNISDKTAG, "continueListener not set");
			return;
		}
		if(getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					continueListener.continueGame();
				}
			});
			return;
		}
		continueListener.continueGame();
	}
	
	public void leaveSdk(final int flag) {
		if(leaveSdkListener == null) {
			UniSdkUtils.e(UNISDKTAG, "OnLeaveSdkListener not set");
			return;
		}
		if(getPropInt("LEAVE_SDK_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					UniSdkUtils.i(UNISDKTAG, "leave sdk : current thread:" + Thread.currentThread().getId());
					leaveSdkListener.leaveSdk(flag);
				}
			});
			return;
		}
		UniSdkUtils.i(UNISDKTAG, "leave sdk : current thread:" + Thread.currentThread().getId());
		leaveSdkListener.leaveSdk(flag);
	}
	public void openExitViewFailed() {
		if(exitListener == null) {
			UniSdkUtils.e(UNISDKTAG, "exitViewListener not set");
			return;
		}
		if(getPropInt("EXIT_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					exitListener.onOpenExitViewFailed();
				}
			});
			return;
		}
		exitListener.onOpenExitViewFailed();
	}
	public void exitDone() {
		if(exitListener == null) {
			UniSdkUtils.e(UNISDKTAG, "exitViewListener not set");
			return;
		}

		if(getPropInt("EXIT_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					exitListener.exitApp();
				}
			});
			return;
		}
		exitListener.exitApp();
	}

	@Override
	public void exit() {
		// Queues are closed before children exit; resetFields then resets the children again
		// before clearing the map.
		HTTPQueue.getInstance("UniSDK").close();
		HTTPQueue.getInstance("PAY").close();
		for(String key : sdkInstMap.keySet()) {
			sdkInstMap.get(key).exit();
		}
		resetFields();
	}

	protected void resetFields() {
		hasInit = false;
		glThreadReady = false;
		uiThreadId = 0;
		myCtx = null;
		loginListener = null;
		orderListener = null;
		logoutListener = null;
		leaveSdkListener = null;
		continueListener = null;
		exitListener = null;
		controllerListener = null;
		queryFriendListener = null;
		querySkuDetailsListener = null;
		shareListener = null;
		pushListener = null;
		queryRankListener = null;
		questListener = null;
		verifyListener = null;
		extendFuncListener = null;
		glSurfaceView = null;
		// Clearing runnableQueue drops any GL runnables not yet run.
		if(runnableQueue != null) {
			runnableQueue.clear();
		}
		if(configValues != null) {
			configValues.clear();
		}
		if(hashtableCache != null) {
			hashtableCache.clear();
		}
		if(propMap != null) {
			propMap.clear();
		}
		if(sdkInstMap != null) {
			// Children are reset before the map is cleared, since they can no longer be reached
			// afterwards.
			for(String key : sdkInstMap.keySet()) {
				sdkInstMap.get(key).resetFields();
			}
			sdkInstMap.clear();
		}
	}
}
