package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.netease.ntunisdk.base.deeplink.DeepLinkHandler;
import com.netease.ntunisdk.base.deeplink.DeepLinkRouter;
import com.netease.ntunisdk.base.feature.FeatureMd5Listener;
import com.netease.ntunisdk.base.utils.ChannelUtils;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.DeviceDataCenter;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.HashUtil;
import com.netease.ntunisdk.base.utils.NetConnectivity;
import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.StrUtil;
import com.netease.ntunisdk.base.utils.WgetDoneCallback;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {

	/**
	 * Name of the SharedPreferences flag for the first launch; initSdkByIndex uses the same text
	 * to send the open log once and then stores false under it.
	 */
	protected static final String UNISDK_FIRST_OPEN = "UniSDK_FirstOpen";

	/**
	 * Name of the HTTP queue used for detect data, device info, pay/open logs and client logs;
	 * ntInit gives it httpCallback, while orders and login requests use the separate "PAY" queue.
	 */
	public static final String HTTP_QUEUE_UNISDK = "UniSDK";

	/**
	 * Key prefixes in the "UniSDKServer" preferences, each followed by a role id: queryMpayResult,
	 * ntVerifyOrder and VerifyOrderCallback build the same keys from literals, so the values must
	 * stay in step with those strings.
	 */
	protected static final String ORDERS_CREATED_PREFIX = "OrdersCreated_";

	protected static final String ORDERS_ENCRYPTED_PREFIX = "OrdersEncrypted_";

	/**
	 * Seven days in seconds: 7 × 24 × 60 × 60 = 604800.
	 */
	protected static final long ORDER_TTL = 7 * 24 * 60 * 60;

	protected static String IMEI = null;

	/**
	 * Values of the UNISDK_SERVER_MODE property; queryMpayResult and its callback compare the
	 * property with the literal 1, which turns on the locally stored, encrypted order records.
	 */
	protected static final int SDK_MODE_GAMESERVER = 0;
	protected static final int SDK_MODE_NO_GAMESERVER = 1;

	/**
	 * Hint text appended to the alert that initSdkByIndex shows when JF_GAMEID or JF_LOG_KEY is
	 * still empty after init.
	 */
	private static String payHintText = "为支持未接入计费系统的游戏的支付对账, UniSDK会上传首次打开游戏日志和充值成功日志到计费 \n"
			+ "游戏需要在母包里面SdkMgr.init()之后，SdkMgr.getInst().ntInit()之前调用下面的接口： \n"
			+ "SdkMgr.getInst().setPropStr(ConstProp.JF_GAMEID, \"从计费Jelly获取的gameid\"); \n"
			+ "SdkMgr.getInst().setPropStr(ConstProp.JF_LOG_KEY, \"从计费Jelly获取的log_key\"); \n";
	/**
	 * Shared by all instances because it is static; ntVerifyOrder uses it as a request counter
	 * that goes 1, 2, ... 999 and then back to 0, formatted into the privateparam echo value.
	 */
	private static int initFlags = 0;

	/**
	 * DRPF return codes; DRPF checks its input in this order and returns the first code that
	 * applies, 0 only when project, source and type are all present.
	 */
	public static final int DRPF_SUCCESS = 0;
	public static final int DRPF_ERR_NO_PROJECT = 1;
	public static final int DRPF_ERR_NO_SOURCE = 2;
	public static final int DRPF_ERR_NO_TYPE = 3;
	public static final int DRPF_ERR_JSON = 4;
	public static final int DRPF_ERR_INVALID_INPUT_JSON = 5;

	/**
	 * Context handed in by setCtx and copied to every child; most entry points cast it to Activity
	 * for runOnUiThread, so those calls need an Activity, and resetFields sets it back to null.
	 */
	protected Context myCtx = null;

	/**
	 * Listener fields: each set*Listener method stores its listener here and records the thread
	 * mode in a property; the matching *Done or *Finished method reads both and logs an error when
	 * the listener is missing.
	 */
	private OnStartupListener startupListener = null;
	private OnLoginDoneListener loginListener = null;
	/**
	 * Receives results of logins started by scanning a code on the web side;
	 * webLoginByCodeScannerDone reports to it, apart from the main loginListener.
	 */
	private OnLoginDoneListener secondLoginListener = null;
	private OnOrderCheckListener orderListener = null;
	/**
	 * Second order listener set by setWebOrderByCodeScannerListener; checkOrderDone calls it
	 * before orderListener, and both use ORDER_CALLER_THREAD, so the later setter decides the
	 * thread for both.
	 */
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
	private OnShowViewListener showViewListener = null;
	private OnConnectListener connectListener = null;
	private OnVerifyListener verifyListener = null;
	private OnCodeScannerListener codeScannerListener = null;
	private OnQRCodeListener qrCodeListener = null;
	private OnExtendFuncListener extendFuncListener = null;
	
	/**
	 * Created lazily by ntGameLoginSuccess when an "allysdk" child exists; while it reports ally
	 * pay as enabled, createOrder, ntCheckOrder, dispatchCheckOrder, getPayChannel and
	 * getPayChannelByPid force the pay channel to "allysdk". Every use checks for null first,
	 * since it stays null until then.
	 */
	private PayChannelManager payChannelManager;

	/**
	 * Id of the UI thread, captured asynchronously in setCtx when the context is an Activity; it
	 * only appears in the log written by checkOrderOnUiThread.
	 */
	protected long uiThreadId = 0;

	/**
	 * GL surface state: runOnGLThread hands work to glSurfaceView while glThreadReady is true and
	 * otherwise buffers it in runnableQueue, which surfaceChanged drains once the surface is
	 * ready.
	 */
	private GLSurfaceView glSurfaceView = null;
	private BlockingQueue<Runnable> runnableQueue = new LinkedBlockingQueue<Runnable>();
	private boolean glThreadReady = false;
	/**
	 * Despite its name, holds order ids passed to dispatchCheckOrder, each mapped to the time it
	 * was first seen, so a second check with the same id is refused; resetFields clears it.
	 */
	private Map<String, String> propMap = new HashMap<String, String>();
	/**
	 * Keyed by channel name; lookups such as get("ngguest"), get("allysdk"), get("protocol") and
	 * get(payChannel) depend on that.
	 */
	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>(); // 渠道实例
	protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>(); // 登录渠道实例
	/**
	 * Channel names whose init has been started by initSdkByIndex; lifecycle handlers skip any
	 * instance that sets CALL_LIFECYCLE_AFTER_INIT until its channel appears here.
	 */
	private List<String> initedChannels = new ArrayList<String>();
	/**
	 * Extra charging parameters filled through setJFPayMap; getJfPaylMap returns this map itself,
	 * and createOrder copies it before merging the children's maps into the request body.
	 */
	private Map<String, String> jfPayMap = new HashMap<>();
	
	/**
	 * Extra login parameters filled through setJFSauth; buildSauthQuery appends each entry as
	 * "&key=urlencoded value" and getJFSauthJson adds each as a JSON field.
	 */
	private Map<String, String> cachedStrMap = new HashMap<String, String>();
	
	/**
	 * Start and end timestamps in milliseconds; getDetectData subtracts matching pairs to report
	 * time_cost for init, login and pay.
	 */
	private long ntInitStartTime;
	private long ntInitEndTime;
	private long loginStartTime;
	private long loginDoneTime;  
	private long checkOrderTime;
	private long checkStartTime;
	/**
	 * Pay channel name used in place of g_10086 or mm_10086 when isCmccPayChannel holds; ntInit
	 * seeds it from DEFAULT_CMCC_PAYTYPE and queryCmccPaytype may replace it later from a worker
	 * thread.
	 */
	private String cmccPayType;

	private OnProtocolFinishListener protocolFinishListener = null;
	
	/**
	 * Gate for extendFuncCall: while false, calls are buffered in pendingExtendFuncCalls;
	 * flushPendingExtendFuncs sets it to true and replays the buffer in order.
	 */
	private boolean extendFuncReady = false;
	/**
	 * Guarded by synchronizing on the list itself, since extendFuncCall can be reached from worker
	 * or GL threads while the UI thread flushes.
	 */
	private List<String> pendingExtendFuncCalls = new ArrayList<>();
	
	/**
	 * setCtx runs from this constructor and calls getChannel and getSDKVersion before subclass
	 * field initialisers have run, so overrides of those methods must not depend on subclass
	 * instance fields.
	 */
	public SdkBase(Context myCtx) {
		this.setCtx(myCtx);
	}

	/**
	 * Posts r to the GL thread when the surface is ready; before that r waits in runnableQueue in
	 * arrival order and runs only after a later surfaceChanged drains the queue.
	 */
	protected void runOnGLThread(Runnable r) {
		if (glThreadReady) {
			glSurfaceView.queueEvent(r);
		} else {
			runnableQueue.add(r);
		}
	}

	/**
	 * Moves every buffered runnable to the GL thread in order and then empties the queue; nothing
	 * happens if surfaceCreated has not yet marked the GL thread ready.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (glThreadReady) {
			Iterator<Runnable> iter = runnableQueue.iterator();
			while (iter.hasNext()) {
				glSurfaceView.queueEvent(iter.next());
			}
			runnableQueue.clear();
		}
	}

	/**
	 * Result handler for the "UniSDK" queue: it returns true only when the result is empty and
	 * false for every other reply, whether the transParam is DRPF, DETECT, SDC, a log URL or
	 * anything else.
	 */
	private HTTPCallback httpCallback = new HTTPCallback() {
		@Override
		public final boolean processResult(String result, String transParam) {
			UniSdkUtils.i("UniSDK Base", String.format("processResult result=%s, transParam=%s", result, transParam));
			if (TextUtils.isEmpty(result)) {
				return true;
			}
			if ("DRPF".equals(transParam)) {
				return false;
			}
			if ("DETECT".equals(transParam)) {
				return false;
			}
			if ("SDC".equals(transParam)) {
				return false;
			}
			if ("JF_PAY_LOG_URL".equals(transParam)) {
				return false;
			}
			if ("JF_CLIENT_LOG_URL".equals(transParam)) {

			}
			return false;
		}
	};
	
	/**
	 * Backing store for getPropStr and setPropStr. Because it is a Hashtable, which cannot hold
	 * null values, setPropStr removes the key when given null instead of storing it.
	 */
	Hashtable<String, String> configValues = new Hashtable<String, String>();
	/**
	 * Set to true once this instance's own init reports back in initSdkByIndex; hasInitAlready
	 * reads it so a repeated ntInit returns early, and resetFields sets it to false again.
	 */
	protected boolean hasInit = false;
	private Hashtable<String, String> hashtableCache = new Hashtable<String, String>();

	/**
	 * Reports the init result to the game first, then replays a deep link recorded at launch
	 * through extendFuncCall; if flushPendingExtendFuncs has not yet run, that call is buffered
	 * until the next ntLogin or handleOnResume.
	 */
	static void onInitStepFinished(SdkBase base, OnFinishInitListener listener, int code) {
		listener.finishInit(code);
		String deepLink = base.getPropStr("DEEP_LINK_FROM_LAUNCH");
		UniSdkUtils.i("UniSDK Base", "deeplinkCallbackFromLaunch: " + deepLink);
		if (!TextUtils.isEmpty(deepLink)) {
			base.extendFuncCall(deepLink);
		}
	}

	/**
	 * Asks the /createorder endpoint for an order before the pay channel is involved. With no URL
	 * configured it fails the order at once with status 3. Otherwise it fills the OrderInfo gaps
	 * from properties, builds a sorted form body and queues a synchronous POST on the "PAY" queue,
	 * whose CreateOrderCallback either dispatches the order or fails it.
	 */
	static void createOrder(SdkBase base, OrderInfo info) {
		UniSdkUtils.i("UniSDK Base", "createOrder");
		String url = base.getPropStr("UNISDK_CREATEORDER_URL");
		if (TextUtils.isEmpty(url)) {
			UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_CREATEORDER_URL is empty");
			info.setOrderStatus(3);
			info.setOrderErrReason("create order fail");
			base.checkOrderDone(info);
			return;
		}
		String uin = base.getPropStr("UIN");
		// Account id falls back to GAS3_UID when UIN is empty or "0"; for example UIN "0" with
		// GAS3_UID "u7" gives uid "u7".
		String uid = TextUtils.isEmpty(uin) || "0".equals(uin) ? base.getPropStr("GAS3_UID") : uin;
		String roleId = base.getPropStr("USERINFO_UID");
		String hostId = base.getPropStr("USERINFO_HOSTID");
		String roleName = base.getPropStr("USERINFO_NAME");
		String grade = base.getPropStr("USERINFO_GRADE");
		String extInfo = base.getPropStr("UNISDK_EXT_INFO");
		// getPropInt defaults to -1, so an unset or non-numeric USERINFO_AID becomes the string
		// "-1".
		String aid = "" + base.getPropInt("USERINFO_AID", -1);
		String qrCodeParams = info.getQrCodeParams();
		// 网页支付时，角色信息取自扫码参数
		if (info.isWebPayment() && !TextUtils.isEmpty(qrCodeParams)) {
			// For web payment the role fields come only from the scanned parameters, so a key
			// missing there becomes "" through optString; aid changes only when the scanned value
			// is nonzero, so USERINFO_AID 0 keeps the local aid.
			UniSdkUtils.d("UniSDK Base", "qrCodeParams=" + qrCodeParams);
			try {
				JSONObject params = new JSONObject(qrCodeParams);
				uid = params.optString("UIN");
				roleId = params.optString("USERINFO_UID");
				hostId = params.optString("USERINFO_HOSTID");
				roleName = params.optString("USERINFO_NAME");
				if (params.optInt("USERINFO_AID", 0) != 0) {
					aid = String.valueOf(params.optInt("USERINFO_AID", -1));
				}
				grade = params.optString("USERINFO_GRADE");
				extInfo = params.optString("UNISDK_EXT_INFO");
			} catch (JSONException e) {
				e.printStackTrace();
				UniSdkUtils.d("UniSDK Base", "数据qrCodeParams json解析错误");
			}
		}
		// Values already on the OrderInfo win over both property and scanned values, and empty
		// OrderInfo fields are filled from them, so the body and the OrderInfo agree; the user
		// name slot carries the role id.
		if (TextUtils.isEmpty(info.getUid())) {
			info.setUid(uid);
		} else {
			uid = info.getUid();
		}
		if (TextUtils.isEmpty(info.getAid())) {
			info.setAid(aid);
		} else {
			aid = info.getAid();
		}
		if (TextUtils.isEmpty(info.getServerId())) {
			info.setServerId(hostId);
		} else {
			hostId = info.getServerId();
		}
		if (TextUtils.isEmpty(info.getUserName())) {
			info.setUserName(roleId);
		} else {
			roleId = info.getUserName();
		}
		if (TextUtils.isEmpty(info.getJfExtInfo())) {
			info.setJfExtInfo(extInfo);
		} else {
			extInfo = info.getJfExtInfo();
		}
		// TreeMap keeps the body keys sorted, so the same order always produces the same field
		// order when the body is encoded and signed with the RSA key.
		Map<String, String> bodyPairs = new TreeMap<>();
		// Starts from the channel mapped to the product id, which is "" for an unknown product;
		// ally pay overrides it and writes "allysdk" back into the order as well.
		String payChannel = base.getPayChannelByPid(info.getProductId());
		PayChannelManager manager = base.payChannelManager;
		if (manager != null && manager.allyPayEnabled()) {
			payChannel = "allysdk";
			info.setOrderChannel("allysdk");
		}
		UniSdkUtils.d("UniSDK Base", "paychannel=" + payChannel);
		bodyPairs.put("paychannel", payChannel);
		bodyPairs.put("uid", uid);
		bodyPairs.put("loginchannel", getSdkMgrChannel());
		bodyPairs.put("platform", base.getPlatform());
		bodyPairs.put("appchannel", base.getAppChannel());
		bodyPairs.put("bid", info.getProductId());
		bodyPairs.put("count", "" + info.getCount());
		bodyPairs.put("aid", aid);
		bodyPairs.put("ip", UniSdkUtils.getLocalIpAddress(base.myCtx));
		bodyPairs.put("sdkversion", base.getSDKVersion(payChannel));
		bodyPairs.put("udid", base.getUdid());
		bodyPairs.put("roleid", roleId);
		bodyPairs.put("deviceid", base.getPropStr("DEVICE_ID"));
		bodyPairs.put("serverid", hostId);
		bodyPairs.put("rolename", roleName);
		bodyPairs.put("rolelevel", grade);
		bodyPairs.put("macaddr", UniSdkUtils.getMacAddress(base.myCtx));
		bodyPairs.put("devname", UniSdkUtils.getMobileModel());
		bodyPairs.put("devversion", UniSdkUtils.getMobileVersion());
		bodyPairs.put("rooted", UniSdkUtils.isDeviceRooted() ? "1" : "0");
		// Seconds since the epoch, cast to int.
		bodyPairs.put("timestamp", "" + (int) (System.currentTimeMillis() / 1000L));
		String jfExtInfo = info.getJfExtInfo();
		// jfExtInfo was filled from extInfo above, so the UNISDK_SERVER_PRIVATEPARAM property is
		// used only when both the order and UNISDK_EXT_INFO (or the scanned ext info) are empty.
		bodyPairs.put("privateparam",
				TextUtils.isEmpty(jfExtInfo) ? base.getPropStr("UNISDK_SERVER_PRIVATEPARAM") : jfExtInfo);
		bodyPairs.put("extparam", base.getPropStr("UNISDK_SERVER_EXTPARAM"));
		bodyPairs.put("ext_info", extInfo);
		// For web payment the source fields come from SOURCE_APP_CHANNEL and SOURCE_PLATFORM,
		// which ntInit records from this instance; otherwise they repeat appchannel and platform.
		// Null values are sent as "".
		String sourceAppChannel = base.getAppChannel();
		String sourcePlatform = base.getPlatform();
		if (info.isWebPayment()) {
			sourceAppChannel = base.getPropStr("SOURCE_APP_CHANNEL");
			sourcePlatform = base.getPropStr("SOURCE_PLATFORM");
		}
		bodyPairs.put("source_app_channel", TextUtils.isEmpty(sourceAppChannel) ? "" : sourceAppChannel);
		bodyPairs.put("source_platform", TextUtils.isEmpty(sourcePlatform) ? "" : sourcePlatform);
		// Some pay channels need extra fields read from the manager instance's properties; each
		// branch adds them only for its own channel name.
		if ("wo_app".equals(payChannel)) {
			UniSdkUtils.i("UniSDK Base", "extra pair for wo_app");
			bodyPairs.put("feename", info.getProductName());
			String sdkPid = info.getSdkPids().get(payChannel);
			if (!TextUtils.isEmpty(sdkPid) && sdkPid.contains(",")) {
				// Only the part before the first comma of the configured product id is sent, for
				// example "1001,2002" gives serviceid "1001"; an id without a comma adds no
				// serviceid.
				bodyPairs.put("serviceid", sdkPid.split(",")[0]);
			}
			bodyPairs.put("channelid", payChannel);
			bodyPairs.put("appversion", UniSdkUtils.getAppVersionName(base.myCtx));
			bodyPairs.put("imei", UniSdkUtils.getMobileIMEI(base.myCtx));
		} else if ("youxiqun_sdk".equals(payChannel)) {
			bodyPairs.put("sessionid", SdkMgr.getInst().getPropStr("SESSION"));
		} else if ("myapp".equals(payChannel)) {
			bodyPairs.put("sessionid", SdkMgr.getInst().getPropStr("SESSION"));
			bodyPairs.put("logintype", SdkMgr.getInst().getPropStr("LOGIN_TYPE"));
			bodyPairs.put("paytoken", SdkMgr.getInst().getPropStr("PAY_TOKEN"));
			bodyPairs.put("pf", SdkMgr.getInst().getPropStr("PF"));
			bodyPairs.put("pfkey", SdkMgr.getInst().getPropStr("PFKEY"));
		} else if ("yixin".equals(payChannel)) {
			bodyPairs.put("sessionid", SdkMgr.getInst().getPropStr("SESSION"));
			bodyPairs.put("channelversion", SdkMgr.getInst().getPropStr("APP_VERSION"));
			UniSdkUtils.i("UniSDK Base", "yixin channelversion=" + SdkMgr.getInst().getPropStr("APP_VERSION"));
		} else if ("zqgame".equals(payChannel)) {
			bodyPairs.put("sessionid", SdkMgr.getInst().getPropStr("CPID"));
			bodyPairs.put("rolename", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
		}
		// 合并各渠道实例提供的计费参数
		Map<String, String> ownPayParams = base.getJfPaylMap(info);
		Map<String, String> extraPayParams = ownPayParams == null ? null : new HashMap<>(ownPayParams);
		// Merges charging params: the base's own map first, then each channel instance's map on
		// top. A copy of the first non-null map is filled in, so the channels' own maps keep only
		// their own keys from order to order. HashMap key order is unspecified, so
		// when two channels give the same key, which one wins is not fixed.
		for (String channel : base.sdkInstMap.keySet()) {
			Map<String, String> channelPayParams = base.sdkInstMap.get(channel).getJfPaylMap(info);
			if (extraPayParams != null) {
				if (channelPayParams != null) {
					extraPayParams.putAll(channelPayParams);
				}
				continue;
			}
			extraPayParams = channelPayParams == null ? null : new HashMap<>(channelPayParams);
		}
		// Merged parameters are written last, so a channel key such as "uid" overwrites the value
		// computed above.
		if (extraPayParams != null && !extraPayParams.isEmpty()) {
			for (String key : extraPayParams.keySet()) {
				bodyPairs.put(key, extraPayParams.get(key));
			}
		}
		UniSdkUtils.d("UniSDK Base", String.format("/createorder url=%s, bodyPairs=%s", url, bodyPairs));
		// Sent once (leftRetry 0) and synchronously, with the RSA key from UNISDK_SERVER_KEY; the
		// transParam lets the reply be told apart on the shared "PAY" queue.
		HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "POST";
		item.url = url;
		item.bSync = true;
		item.leftRetry = 0;
		item.setBody(bodyPairs);
		item.keyRSA = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
		item.transParam = "UNISDK_CREATEORDER_URL";
		item.callback = new CreateOrderCallback(base, info);
		HTTPQueue.getInstance("PAY").addItem(item);
	}

	/**
	 * Applies the login result the server returned as base64 JSON: non-empty fields go to the
	 * manager instance's properties, and the real-name block becomes a status pushed to the game.
	 * A client log records the step whether or not decoding worked.
	 */
	static void applyLoginJson(SdkBase base) {
		String loginJsonB64 = base.getPropStr("UNISDK_LOGIN_JSON");
		UniSdkUtils.d("UniSDK Base", "loginJsonB64 length = " + (loginJsonB64 == null ? 0 : loginJsonB64.length()));
		try {
			if (!TextUtils.isEmpty(loginJsonB64)) {
				int realnameStatus = 0;
				// Flag 0 is Base64.DEFAULT; a value that is not valid base64 makes decode throw
				// IllegalArgumentException, which neither catch below handles.
				String loginJson = new String(Base64.decode(loginJsonB64, 0), "UTF-8");
				if (!TextUtils.isEmpty(loginJson)) {
					JSONObject login = new JSONObject(loginJson);
					String aid = login.optString("aid");
					String sdkUid = login.optString("sdkuid");
					String gasToken = login.optString("gas_token");
					JSONObject realnameMsg = login.optJSONObject("realname_msg");
					String username = login.optString("username");
					if (!TextUtils.isEmpty(username)) {
						// setPropStr derives UIN from FULL_UIN by cutting at the last '@', and
						// sdkuid, when present, then overwrites UIN.
						SdkMgr.getInst().setPropStr("FULL_UIN", username);
					}
					UniSdkUtils.d("UniSDK Base", "aid = " + aid + ", uid = " + sdkUid);
					if (!TextUtils.isEmpty(aid)) {
						SdkMgr.getInst().setPropStr("USERINFO_AID", aid);
					}
					if (!TextUtils.isEmpty(sdkUid)) {
						SdkMgr.getInst().setPropStr("UIN", sdkUid);
					}
					if (!TextUtils.isEmpty(gasToken)) {
						SdkMgr.getInst().setPropStr("UNISDK_JF_GAS_TOKEN", gasToken);
					}
					if (realnameMsg != null) {
						UniSdkUtils.d("UniSDK Base", "realnameMsg = " + realnameMsg.toString());
						String status = realnameMsg.optString("realname_status");
						String isAdult = realnameMsg.optString("is_adult");
						// 实名状态: 0 未实名, 1 未成年, 2 成年, 3 已实名但成年状态未知, -99 无法识别
						if ("1".equals(status)) {
							if ("0".equals(isAdult)) {
								realnameStatus = 1;
							} else if ("1".equals(isAdult)) {
								realnameStatus = 2;
							} else {
								realnameStatus = 3;
							}
						} else if (!"0".equals(status)) {
							realnameStatus = -99;
						}
						// Only non-negative results are stored in REAL_NAME_VERIFIED and sent as a
						// getRealnameStatus call, so status "0" still reports 0 while an unknown
						// status reports nothing.
						if (realnameStatus >= 0) {
							SdkMgr.getInst().setPropInt("REAL_NAME_VERIFIED", realnameStatus);
							JSONObject call = new JSONObject();
							try {
								call.put("methodId", "getRealnameStatus");
								call.put("status", realnameStatus);
								base.extendFuncCall(call.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The client log keeps the raw base64 value, and putOpt leaves the key out when the
		// property is null.
		JSONObject extraJson = new JSONObject();
		try {
			extraJson.putOpt("UNISDK_LOGIN_JSON", loginJsonB64);
			extraJson.putOpt("step", "ntGameLoginSuccess_sauthCallback");
		} catch (JSONException e) {
			UniSdkUtils.d("UniSDK Base", "extraJson:" + e.getMessage());
		}
		base.saveClientLog(null, extraJson.toString());
	}

	/**
	 * Posts a device record (model, ids, game id and any optional advertising ids that are
	 * non-empty) as JSON to the data-collect endpoint on the "UniSDK" queue with transParam "SDC".
	 */
	static void uploadDeviceInfo(SdkBase base) {
		JSONObject deviceInfo = new JSONObject();
		try {
			deviceInfo.put("project", "unisdk");
			deviceInfo.put("source", "unisdk");
			deviceInfo.put("type", "device_info");
			deviceInfo.put("device_model", UniSdkUtils.getMobileModel());
			deviceInfo.put("udid", SdkMgr.getInst().getUdid());
			deviceInfo.put("imei", UniSdkUtils.getMobileIMEI(base.myCtx));
			deviceInfo.put("idfa", UniSdkUtils.getMobileIMSI(base.myCtx));
			deviceInfo.put("game_project", SdkMgr.getInst().getPropStr("JF_GAMEID"));
			deviceInfo.putOpt("unisdk_deviceid", SdkMgr.getInst().getPropStr("UNISDK_DEVICE_ID"));
			String oaid = UniSdkUtils.getOAID(base.myCtx);
			if (!TextUtils.isEmpty(oaid)) {
				deviceInfo.putOpt("oaid", oaid);
			}
			String msaOaid = SdkMgr.getInst().getPropStr("MSA_OAID");
			if (!TextUtils.isEmpty(msaOaid)) {
				deviceInfo.putOpt("msa_oaid", msaOaid);
			}
			String vaid = SdkMgr.getInst().getPropStr("VAID");
			if (!TextUtils.isEmpty(vaid)) {
				deviceInfo.putOpt("vaid", vaid);
			}
			String aaid = SdkMgr.getInst().getPropStr("AAID");
			if (!TextUtils.isEmpty(aaid)) {
				deviceInfo.putOpt("aaid", aaid);
			}
		} catch (JSONException e) {
			UniSdkUtils.w("UniSDK Base", "device_info parse error");
			e.printStackTrace();
		}
		// EB equal to 1 selects the overseas endpoint; any other value, including the default -1,
		// selects the other one.
		String url = SdkMgr.getInst().getPropInt("EB", -1) == 1 ? "https://datacollect-overseas.example"
				: "https://datacollect.example";
		HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "POST";
		item.url = url;
		item.bSync = true;
		item.setBody(deviceInfo.toString());
		item.transParam = "SDC";
		// Lets the queue resend anything it still holds before this item is added; detect, log and
		// DRPF uploads follow the same order.
		HTTPQueue.getInstance("UniSDK").checkResend();
		HTTPQueue.getInstance("UniSDK").addItem(item);
	}

    /**
     * Marks the GL thread as ready; runnables already buffered stay queued until the next
     * surfaceChanged drains them.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        glThreadReady = true;
    }

    /**
     * Later runOnGLThread calls are buffered again until the surface comes back.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        glThreadReady = false;
    }


    /**
     * Sets the context on this instance and its children, then reads up to three asset files into
     * configValues: ntunisdk_config (or ntunisdk.cfg), ntunisdk_common_data, and the channel's
     * "<channel>_data". It then applies deep link parameters and version properties, starts the
     * device id lookup, and makes sure APP_CHANNEL has a value. Because doConfigVal never
     * overwrites a set key, the earlier file wins for keys that appear in more than one.
     */
    public void setCtx(Context ctx) {
        this.myCtx = ctx;

        for (String sdkName : sdkInstMap.keySet()) {
            SdkBase item = sdkInstMap.get(sdkName);
            if (item != null)
                item.myCtx = ctx;
        }

        for (String sdkName : loginSdkInstMap.keySet()) {
            SdkBase item = loginSdkInstMap.get(sdkName);
            if (item != null)
                item.myCtx = ctx;
        }

        // Propagation to children happens first, so children created with another context share
        // this one afterwards.
        AssetManager amgr = myCtx.getAssets();
        InputStream is = null;

        String filename = "ntunisdk_config";
        try {
            is = amgr.open(filename, AssetManager.ACCESS_BUFFER);
        } catch (Exception e) {
            UniSdkUtils.i("UniSDK Base", "fail to read " + filename + ", try ntunisdk.cfg");
        }

        String config_str = null;
        // a missing stream or an empty file is skipped without further checks
        boolean checkConfig = false;
        try {
            if (is == null) {
                filename = "ntunisdk.cfg";
                is = amgr.open(filename, AssetManager.ACCESS_BUFFER);
            }

            if (is == null) {
                UniSdkUtils.d("UniSDK Base", "ntunisdk_config/ntunisdk.cfg null");
            } else {
                // available() is used as the full size and a single read fills the buffer; an
                // empty file leaves checkConfig false and is skipped without logging.
                int size = is.available();
                if (size != 0) {
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    config_str = new String(buffer, "UTF-8");
                    checkConfig = true;
                }
            }
        } catch (IOException e) {
            UniSdkUtils.i("UniSDK Base", "ntunisdk_config/ntunisdk.cfg config not found");
            // A read failure still logs through the branch below, where a null config_str prints
            // "is null".
            checkConfig = true;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ee) {
                }
            }
        }
        if (checkConfig) {
            if (config_str == null) {
                UniSdkUtils.d("UniSDK Base", filename + " is null");
            } else {
                UniSdkUtils.d("UniSDK Base", config_str);
                // Full-width colon and curly double quotes (U+FF1A, U+201C, U+201D) are logged as
                // an error because they break the JSON; parsing is still attempted.
                if (config_str.contains("\uff1a")
                        || config_str.contains("\u201c")
                        || config_str.contains("\u201d")) {
                    UniSdkUtils.e("UniSDK Base", filename + "包含中文特殊字符");
                }
                JSONTokener jsonParser = new JSONTokener(config_str);
                try {
                    JSONObject node = (JSONObject) jsonParser.nextValue();
                    // Only the EB and NO_ANDROIDID flags are read from this file, without
                    // StrUtil.validate.
                    doConfigVal(node, "EB", false);
                    doConfigVal(node, "NO_ANDROIDID", false);
                } catch (JSONException e) {
                    UniSdkUtils.i("UniSDK Base", "ntunisdk_config/ntunisdk.cfg config parse to json error");
                }
            }
        }

        config_str = null;
        checkConfig = false;
        is = null;
        try {
            filename = "ntunisdk_common_data";
            is = myCtx.getAssets().open(filename, AssetManager.ACCESS_BUFFER);
            if (is == null) {
                UniSdkUtils.d("UniSDK Base", filename + " null");
            } else {
                int size = is.available();
                if (size != 0) {
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    config_str = new String(buffer, "UTF-8");
                    checkConfig = true;
                }
            }
        } catch (IOException e) {
            UniSdkUtils.i("UniSDK Base", filename + " config not found");
            checkConfig = true;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ee) {
                }
            }
        }
        if (checkConfig) {
            if (config_str == null) {
                UniSdkUtils.d("UniSDK Base", filename + " is null");
            } else {
                UniSdkUtils.d("UniSDK Base", config_str);
                if (config_str.contains("\uff1a")
                        || config_str.contains("\u201c")
                        || config_str.contains("\u201d")) {
                    UniSdkUtils.e("UniSDK Base", filename + "包含中文特殊字符");
                }
                JSONTokener jsonParser = new JSONTokener(config_str);
                try {
                    JSONObject node = (JSONObject) jsonParser.nextValue();

                    // APP_CHANNEL is taken from ChannelUtils.readAppChannel when that returns
                    // something; the file value is used only when it returns nothing, and neither
                    // applies once APP_CHANNEL is set.
                    if (TextUtils.isEmpty(getAppChannel())) {
                        String channel = ChannelUtils.readAppChannel(myCtx);
                        if (!TextUtils.isEmpty(channel)) {
                            configValues.put("APP_CHANNEL", channel);
                        } else {
                            doConfigVal(node, "APP_CHANNEL", false);
                        }
                    }

                    // These keys pass through StrUtil.validate; because this file is read before
                    // the channel data file, its JF_* and *_GAMEID values win over the same keys
                    // there.
                    doConfigVal(node, "JF_GAMEID");
                    doConfigVal(node, "XM_GAMEID");
                    doConfigVal(node, "YY_GAMEID");
                    doConfigVal(node, "DEBUG_MODE");
                    doConfigVal(node, "DEBUG_LOG");
                    doConfigVal(node, "UNISDK_LOG_STATUS");

                    doConfigVal(node, "JF_LOG_KEY");
                    doConfigVal(node, "JF_OPEN_LOG_URL");
                    doConfigVal(node, "JF_PAY_LOG_URL");
                    doConfigVal(node, "JF_CLIENT_LOG_URL");
                    doConfigVal(node, "JF_OVERSEA_OPEN_LOG_URL");
                    doConfigVal(node, "JF_OVERSEA_PAY_LOG_URL");
                    doConfigVal(node, "JF_OVERSEA_CLIENT_LOG_URL");
                    doConfigVal(node, "UNISDK_JF_GAS3");
                    doConfigVal(node, "UNISDK_JF_GAS3_WEB");
                    doConfigVal(node, "UNISDK_JF_GAS3_URL");

                } catch (JSONException e) {
                    UniSdkUtils.i("UniSDK Base", "ntunisdk_common_data config parse to json error");
                }
            }
        }

        // Example: a channel named "abc" reads the asset "abc_data".
        String data_file = getChannel() + "_data";
        // Starts true so that a read failure still reaches the empty-content log below; a null
        // stream or an empty file turns it off.
        checkConfig = true;
        is = null;
        try {
            is = myCtx.getAssets().open(data_file, AssetManager.ACCESS_BUFFER);
            if (is == null) {
                UniSdkUtils.d("UniSDK Base", data_file + " open fail");
                config_str = null;
                checkConfig = false;
            } else {
                int size = is.available();
                if (size == 0) {
                    UniSdkUtils.w("UniSDK Base", data_file + " is empty");
                    config_str = null;
                    checkConfig = false;
                } else {
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    config_str = new String(buffer, "UTF-8");
                }
            }
        } catch (IOException e) {
            UniSdkUtils.i("UniSDK Base", data_file + " read exception");
            config_str = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ee) {
                }
            }
        }

        if (checkConfig) {
            if (TextUtils.isEmpty(config_str)) {
                UniSdkUtils.d("UniSDK Base", data_file + " is empty");
            } else {
                // 尝试base64解码
                try {
                    // The file may be stored base64-encoded; if StrUtil.isBase64 accepts it, the
                    // decoded text replaces it, and a decode failure is only printed, leaving the
                    // raw text to be parsed.
                    if (StrUtil.isBase64(config_str)) {
                        config_str = new String(Base64.decode(config_str, Base64.DEFAULT), "UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (config_str.contains("\uff1a")
                        || config_str.contains("\u201c")
                        || config_str.contains("\u201d")) {
                    UniSdkUtils.e("UniSDK Base", data_file + "包含中文特殊字符");
                }
                JSONTokener jsonParser = new JSONTokener(config_str);
                try {
                    JSONObject node = (JSONObject) jsonParser.nextValue();
                    // The server key is read first and passed to StrUtil.setKey before the many
                    // doConfigVal calls below that run StrUtil.validate.
                    doConfigVal(node, "UNISDK_SERVER_KEY", false);
                    StrUtil.setKey(getPropStr("UNISDK_SERVER_KEY"));
                    doConfigVal(node, "GAMEID", false);
                    doConfigVal(node, "APP_KEY");
                    doConfigVal(node, "APP_SECRET");
                    doConfigVal(node, "APPID");
                    doConfigVal(node, "APP_NAME", false);
                    doConfigVal(node, "APP_LOCATION");
                    doConfigVal(node, "APP_VERSION", false);
                    doConfigVal(node, "SCR_ORIENTATION", false);
                    doConfigVal(node, "CPID");
                    doConfigVal(node, "CP_KEY");
                    doConfigVal(node, "SERVER_ID");
                    doConfigVal(node, "PAY_CB_URL", false);
                    doConfigVal(node, "RSA_PRIVATE");
                    doConfigVal(node, "RSA_PUBLIC");
                    doConfigVal(node, "SDK_UPDATE_CHECK_STRICT");
                    doConfigVal(node, "BUOY_PRIVATEKEY");
                    doConfigVal(node, "USER_ID");
                    doConfigVal(node, "PACKET_ID");
                    doConfigVal(node, "EXCHANGE_RATE");
                    doConfigVal(node, "EXCHANGE_UNIT");
                    doConfigVal(node, "CHANNEL_ID");
                    doConfigVal(node, "SPLASH");
                    doConfigVal(node, "SPLASH_TIME");
                    doConfigVal(node, "SPLASH_COLOR");
                    doConfigVal(node, "SPLASH_SECOND");
                    doConfigVal(node, "DEBUG_MODE");
                    doConfigVal(node, "DEBUG_LOG");

                    // Same APP_CHANNEL rule as for the common data file; it only applies if
                    // neither earlier source set it.
                    if (TextUtils.isEmpty(getAppChannel())) {
                        String channel = ChannelUtils.readAppChannel(myCtx);
                        if (!TextUtils.isEmpty(channel)) {
                            configValues.put("APP_CHANNEL", channel);
                        } else {
                            doConfigVal(node, "APP_CHANNEL", false);
                        }
                    }

                    doConfigVal(node, "LAUNCHER_NAME");

                    doConfigVal(node, "APPSFLYER_DEV_KEY");
                    doConfigVal(node, "ADVERTISER_APPID");
                    doConfigVal(node, "TIMELINE_KEY");
                    doConfigVal(node, "PLATFORM_KEY");
                    doConfigVal(node, "GAME_REGION");
                    doConfigVal(node, "CN");
                    doConfigVal(node, "AS");
                    doConfigVal(node, "US");
                    doConfigVal(node, "SA");
                    doConfigVal(node, "GAME_ENGINE");
                    doConfigVal(node, "CC_SHOW_FPS_SETTING");
                    doConfigVal(node, "CC_DEFAULT_FPS");
                    doConfigVal(node, "PAYTYPE");
                    doConfigVal(node, "PAYCODE");
                    doConfigVal(node, "MONTHTYPE");
                    doConfigVal(node, "LIANYUN");
                    doConfigVal(node, "SINGLE_CB", false);
                    doConfigVal(node, "DK_APPID");
                    doConfigVal(node, "DK_APP_KEY");
                    doConfigVal(node, "SHARE_QQ_API");
                    doConfigVal(node, "SHARE_WEIBO_API");
                    doConfigVal(node, "SHARE_WEIXIN_API");
                    doConfigVal(node, "SHARE_YIXIN_API");
                    doConfigVal(node, "ENABLE_EXLOGIN_GUEST");
                    doConfigVal(node, "ENABLE_EXLOGIN_WEIBO");
                    doConfigVal(node, "ENABLE_EXLOGIN_MOBILE");
                    doConfigVal(node, "ENABLE_EXLOGIN_GOOGLEPLUS");
                    doConfigVal(node, "DATA_REPORT_MODE");
                    doConfigVal(node, "GAME_NAME", false);
                    doConfigVal(node, "RETRIEVE_USER");
                    doConfigVal(node, "DOMAIN");
                    doConfigVal(node, "QQ_APPID");
                    doConfigVal(node, "QQ_APP_KEY");
                    doConfigVal(node, "WX_APPID");
                    doConfigVal(node, "WX_APP_KEY");
                    doConfigVal(node, "WEIBO_SSO_APP_KEY");
                    doConfigVal(node, "WEIBO_SSO_URL", false);
                    doConfigVal(node, "OFFER_ID");
                    doConfigVal(node, "VERIFY_MODE");
                    doConfigVal(node, "REQUEST_UNISDK_SERVER");
                    doConfigVal(node, "UNISDK_CREATEORDER_URL");
                    doConfigVal(node, "UNISDK_QUERYORDER_URL");
                    doConfigVal(node, "UNISDK_CONSUMEORDER_URL");
                    doConfigVal(node, "LANGUAGE_CODE");
                    doConfigVal(node, "COUNTRY_CODE");
                    doConfigVal(node, "PURCHASE_REG_SERVER");
                    doConfigVal(node, "SPLASH_TYPE");
                    doConfigVal(node, "REQUEST_CMCC_PAYTYPE");
                    doConfigVal(node, "DEFAULT_CMCC_PAYTYPE");
                    doConfigVal(node, "GAME_VERSION");
                    doConfigVal(node, "DERIVE_CHANNEL");
                    doConfigVal(node, "CMCC_PAYTYPE_URL");

                    doConfigVal(node, "UNISDK_LOG_STATUS");
                    doConfigVal(node, "JF_LOG_KEY");
                    doConfigVal(node, "JF_OPEN_LOG_URL");
                    doConfigVal(node, "JF_PAY_LOG_URL");
                    doConfigVal(node, "JF_CLIENT_LOG_URL");
                    doConfigVal(node, "JF_OVERSEA_OPEN_LOG_URL");
                    doConfigVal(node, "JF_OVERSEA_PAY_LOG_URL");
                    doConfigVal(node, "JF_OVERSEA_CLIENT_LOG_URL");
                    doConfigVal(node, "JF_GAMEID");
                    doConfigVal(node, "XM_GAMEID");
                    doConfigVal(node, "YY_GAMEID");
                    doConfigVal(node, "HAS_PAY_CB");

                    doConfigVal(node, "NEED_PLAY_GAME_SERVICE");

                    doConfigVal(node, "UNISDK_SERVER_URL", false);

                    doConfigVal(node, "ENABLE_UNISDK_GUEST_DISCONNECT");

                    doConfigVal(node, "ENABLE_UNISDK_GUEST_UI");

                    doConfigVal(node, "FLOATBTN_CLOSED");

                    doConfigVal(node, "FLOAT_BTN_POS");

                    doConfigVal(node, "UPDATE_CHECK_URL", false);
                    doConfigVal(node, "UPDATE_DOWNLOAD_URL", false);

                    doConfigVal(node, "UNISDK_SERVER_MODE");
                    doConfigVal(node, "UNISDK_SERVER_EXTPARAM");
                    doConfigVal(node, "UNISDK_EXT_INFO");
                    doConfigVal(node, "CODE_SCANNER_PAY_URL");
                    doConfigVal(node, "ENABLE_TV");
                    doConfigVal(node, "EXTERNAL_OP_LIST");
                    doConfigVal(node, "REMOVE_PERMISSION_LIST");

                    doConfigVal(node, "UNISDK_JF_GAS3");
                    doConfigVal(node, "UNISDK_JF_GAS3_WEB");
                    doConfigVal(node, "UNISDK_JF_GAS3_URL");

                    doConfigVal(node, "SKIN_TYPE");

                    doConfigVal(node, "USR_NAME", false);

                    doConfigVal(node, "OVERSEA_CHANNEL");

                    // Hook that lets a subclass read its own extra keys from the same parsed JSON
                    // node.
                    doSepcialConfigVal(node);

                } catch (JSONException e) {
                    UniSdkUtils.i("UniSDK Base", getChannel() + "_data config parse to json error");
                }
            }
        }

        // Unlike doConfigVal, putAll overwrites existing keys, so deep link parameters replace
        // values read from the files.
        configValues.putAll(DeepLinkHandler.getDeepLinkParams());

        // Both the base and common version keys get SdkMgr's base version.
        configValues.put("unisdk_sdk_version_base", SdkMgr.getBaseVersion());
        configValues.put("unisdk_sdk_version_common", SdkMgr.getBaseVersion());
        // Example: channel "abc" with version "1.2" stores unisdk_sdk_version_abc = "1.2" here and
        // on the manager instance; a channel with an empty version skips this, and any Throwable
        // is ignored.
        if (!TextUtils.isEmpty(getSDKVersion())) {
            try {
                String prop = "unisdk_sdk_version_" + getChannel();
                configValues.put(prop, getSDKVersion());
                if (SdkMgr.getInst() != null) {
                    SdkMgr.getInst().setPropStr(prop, getSDKVersion());
                }
            } catch (Throwable ignored) {
            }
        }

        // The device token lookup runs on its own thread with a Looper prepared there; its result,
        // or "unknown", later overwrites DEVICE_ID and UDID, so whichever of this write and the
        // Activity branch below runs last decides DEVICE_ID.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                String deviceId = UniSdkUtils.getDeviceToken(myCtx);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = "unknown";
                }
                UniSdkUtils.d("UniSDK Base", "done, got deviceId, val=" + deviceId);
                setPropStr("DEVICE_ID", deviceId);
                setPropStr("UDID", deviceId);
            }
        }).start();

        // get uithread
        if (myCtx instanceof Activity) {
            // Runs on the calling thread; getPropStr("UDID") is computed live and does not read
            // the UDID entry written here.
            String deviceId = UniSdkUtils.getGaid(myCtx, this);
            UniSdkUtils.e("toGetGaid", deviceId + "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "unknown";
            }
            setPropStr("DEVICE_ID", deviceId);
            setPropStr("UDID", deviceId);
            final Activity activity = (Activity) myCtx;
            // uiThreadId is filled in only when the posted runnable runs, so it reads 0 until
            // then.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uiThreadId = Thread.currentThread().getId();
                }
            });
        }
        // Last fallback for APP_CHANNEL: the distro id from the bundled asset, else "", so after
        // setCtx the key is never null.
        if (getAppChannel() == null || "".equals(getAppChannel())) {
            String destroId = readDistroId();
            if (destroId != null && !"".equals(destroId)) {
                configValues.put("APP_CHANNEL", destroId);
            } else {
                configValues.put("APP_CHANNEL", "");
            }
        }
    }

	// Reads "distro_id" from the bundled distribution config asset
	private String readDistroId() {
		// Reads the whole asset line by line and returns its "distro_id" field when the end is
		// reached; a missing asset, invalid JSON or missing field falls through to return null.
		String distroId = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(myCtx.getAssets()
					.open("com.netease.apk_distro/config.json")));
			StringBuilder sb = new StringBuilder();
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					return new JSONObject(sb.toString()).getString("distro_id");
				}
				sb.append(line);
			}
		} catch (IOException | JSONException e) {
			// missing or malformed config: no distro id
		}
		return distroId;
	}

	/**
	 * Decides whether the CMCC pay type replaces g_10086/mm_10086. True when REQUEST_CMCC_PAYTYPE
	 * is on, the SIM is CCTYPE_CMCC and both mm_10086 and g_10086 are present as child or own
	 * channel; also true whenever the own channel is "9game". For example, a CCTYPE_CMCC SIM with
	 * only mm_10086 gives false.
	 */
	private boolean isCmccPayChannel() {
		UniSdkUtils.d("UniSDK Base", "hasFeature(ConstProp.REQUEST_CMCC_PAYTYPE)="
				+ hasFeature("REQUEST_CMCC_PAYTYPE"));
		UniSdkUtils.d("UniSDK Base", "getCCTypeByImsi()=" + getCCTypeByImsi());
		UniSdkUtils.d("UniSDK Base", "contain_mm=" + sdkInstMap.containsKey("mm_10086"));
		UniSdkUtils.d("UniSDK Base", "contain_g=" + sdkInstMap.containsKey("g_10086"));
		boolean hasMm = sdkInstMap.containsKey("mm_10086") || this.getChannel().equals("mm_10086");
		boolean hasG = sdkInstMap.containsKey("g_10086") || this.getChannel().equals("g_10086");
		return (SdkMgr.getInst().hasFeature("REQUEST_CMCC_PAYTYPE")
				&& getCCTypeByImsi().equals("CCTYPE_CMCC") && hasMm && hasG)
				|| this.getChannel().equals("9game");
	}

	/**
	 * putAll replaces an existing child registered under the same channel name.
	 */
	final void addSdkInstances(Map<String, SdkBase> map) {
		if (map != null) {
			sdkInstMap.putAll(map);
		}
	}

	/**
	 * Returns the live map, so callers see and can change the registry itself.
	 */
	public Map<String, SdkBase> getSdkInstMap() {
		return sdkInstMap;
	}

	public Map<String, SdkBase> getLoginSdkInstMap() {
		return loginSdkInstMap;
	}

	final void addLoginSdkInstances(Map<String, SdkBase> map) {
		if (map != null) {
			loginSdkInstMap.putAll(map);
		}
	}

	/**
	 * Comes from getPropStr("UDID"), which is computed live by UniSdkUtils.getDeviceUDID;
	 * "unknown" replaces an empty result.
	 */
	@Override
	public String getUdid() {
		return getPropStr("UDID", "unknown");
	}

	/**
	 * Reads from the manager instance, not this one: YY_GAMEID first, JF_GAMEID when YY_GAMEID is
	 * empty.
	 */
	public String getInnerGameId() {
		String strId;
		strId = SdkMgr.getInst().getPropStr("YY_GAMEID");
		if (TextUtils.isEmpty(strId)) {
			strId = SdkMgr.getInst().getPropStr("JF_GAMEID");
		}
		return strId;
	}

	/**
	 * Shorthand that passes the value through StrUtil.validate.
	 */
	protected void doConfigVal(JSONObject json, String tag) {
		doConfigVal(json, tag, true);
	}

	/**
	 * Copies one key from a config node, only if the node has it and the property is still null; a
	 * value set earlier, by an earlier file or by the game, is kept. APP_CHANNEL goes straight
	 * into configValues without setPropStr's logging and alias handling.
	 */
	protected void doConfigVal(JSONObject json, String tag, boolean doValidate) {
		if (!json.has(tag)) {
			return;
		}

		String v = null;
		try {
			v = json.getString(tag);
		} catch (JSONException e) {
			UniSdkUtils.d("UniSDK Base", "no tag:" + tag);
		}

		// A failed getString leaves v null, so the key is skipped silently apart from the debug
		// log.
		if (v != null && (getPropStr(tag) == null)) {
			UniSdkUtils.d("UniSDK Base", "doConfigVal: " + tag + "--->" + v);
			if (doValidate) {
				v = StrUtil.validate(v);
			}
			if ("APP_CHANNEL".equalsIgnoreCase(tag)) {
				configValues.put("APP_CHANNEL", v);
			} else {
				setPropStr(tag, v);
			}
		}
	}

	/**
	 * Unlike most setters it is not pushed to the children; the login callback always goes through
	 * this instance's notifyLoginDone.
	 */
	@Override
	public void setLoginListener(OnLoginDoneListener listener, int callerThread) {
		loginListener = listener;
		setPropInt("LOGIN_CALLER_THREAD", callerThread);
	}

	/**
	 * Pushes the listener to the login children, then stores it with its thread mode in
	 * WEB_LOGIN_CALLER_THREAD.
	 */
	public void setWebLoginByCodeScannerListener(OnLoginDoneListener listener, int callerThread) {
		for (String k : loginSdkInstMap.keySet()) {
			SdkBase sdk = loginSdkInstMap.get(k);
			sdk.setWebLoginByCodeScannerListener(listener, callerThread);
		}
		secondLoginListener = listener;
		setPropInt("WEB_LOGIN_CALLER_THREAD", callerThread);
	}

	/**
	 * Shares ORDER_CALLER_THREAD with setOrderListener, so the listener set last decides the
	 * thread for both order callbacks.
	 */
	public void setWebOrderByCodeScannerListener(OnOrderCheckListener listener, int callerThread) {
		for (String k : sdkInstMap.keySet()) {
			SdkBase sdk = sdkInstMap.get(k);
			sdk.setWebOrderByCodeScannerListener(listener, callerThread);
		}
		for (String k : loginSdkInstMap.keySet()) {
			SdkBase sdk = loginSdkInstMap.get(k);
			sdk.setWebOrderByCodeScannerListener(listener, callerThread);
		}
		orderCheckListener = listener;
		setPropInt("ORDER_CALLER_THREAD", callerThread);
	}

	/**
	 * Writes LOGIN_CALLER_THREAD, the same property setLoginListener uses; startupDone,
	 * onClickSplashDone and getNoticeMsgDone read CONTINUE_CALLER_THREAD instead.
	 */
	@Override
	public void setStartupListener(OnStartupListener listener, int callerThread) {
		for (String k : loginSdkInstMap.keySet()) {
			SdkBase sdk = loginSdkInstMap.get(k);
			sdk.setStartupListener(listener, callerThread);
		}
		startupListener = listener;
		setPropInt("LOGIN_CALLER_THREAD", callerThread);
	}

	/**
	 * Delivered on the GL thread when CONTINUE_CALLER_THREAD is 2, otherwise synchronously on the
	 * calling thread.
	 */
	public void startupDone() {
		if (startupListener == null) {
			UniSdkUtils.e("UniSDK Base", "startupListener not set");
			return;
		}

		if (getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					startupListener.startupDone();
				}
			});
		} else {
			startupListener.startupDone();
		}
	}

	/**
	 * Reached from the second splash in initSdkByIndex; same thread rule as startupDone.
	 */
	public void onClickSplashDone() {
		if (startupListener == null) {
			UniSdkUtils.e("UniSDK Base", "startupListener not set");
			return;
		}
		if (getPropInt("CONTINUE_CALLER_THREAD", 1) == 2) {
			runOnGLThread(new Runnable() {
				public void run() {
					startupListener.onClickSplash();
				}
			});
		} else {
			startupListener.onClickSplash();
		}
	}

	/**
	 * Pushes the listener to the login children only; logoutDone reads LOGOUT_CALLER_THREAD.
	 */
	@Override
	public void setLogoutListener(OnLogoutDoneListener listener, int callerThread) {
		for (String k : loginSdkInstMap.keySet()) {
			SdkBase sdk = loginSdkInstMap.get(k);
			sdk.setLogoutListener(listener, callerThread);
		}
		logoutListener = listener;
		setPropInt("LOGOUT_CALLER_THREAD", callerThread);
	}

	public void setLeaveSdkListener(OnLeaveSdkListener listener, int callerThread) {
		for (String k : loginSdkInstMap.keySet()) {
			SdkBase sdk = loginSdkInstMap.get(k);
			sdk.setLeaveSdkListener(listener, callerThread);
		}
		leaveSdkListener = listener;
		setPropInt("LEAVE_SDK_CALLER_THREAD", callerThread);
	}

	/**
	 * Pushed to both pay and login children, so whichever instance finishes the order reports to
	 * the same listener.
	 */
	@Override
	public void setOrderListener(OnOrderCheckListener listener, int callerThread) {
		for (String k : sdkInstMap.keySet()) {
			SdkBase sdk = sdkInstMap.get(k);
			sdk.setOrderListener(listener, callerThread);
		}
		for (String k : loginSdkInstMap.keySet()) {
			SdkBase sdk = loginSdkInstMap.get(k);
			sdk.setOrderListener(listener, callerThread);
		}
		orderListener = listener;
		setPropInt("ORDER_CALLER_THREAD", callerThread);
	}

	@Override
	public void setContinueListener(OnContinueListener listener, int callerThread) {
		for (String k : loginSdkInstMap.keySet()) {
			SdkBase sdk = loginSdkInstMap.get(k);
			sdk.setContinueListener(listener, callerThread);
		}
		continueListener = listener;
		setPropInt("CONTINUE_CALLER_THREAD", callerThread);
	}

	/**
	 * Writes CONTINUE_CALLER_THREAD, shared with the continue and startup callbacks, so the last
	 * of these setters decides their thread.
	 */
	@Override
	public void setReceiveMsgListener(OnReceiveMsgListener listener, int callerThread) {
		for (String k : loginSdkInstMap.keySet()) {
			SdkBase sdk = loginSdkInstMap.get(k);
			sdk.setReceiveMsgListener(listener, callerThread);
		}
		receiveMsgListener = listener;
		setPropInt("CONTINUE_CALLER_THREAD", callerThread);
	}

	/**
	 * Pushed to both pay and login children; exitDone and openExitViewFailed read
	 * EXIT_CALLER_THREAD.
	 */
	@Override
	public void setExitListener(OnExitListener listener, int callerThread) {
		for (String k : sdkInstMap.keySet()) {
			SdkBase sdk = sdkInstMap.get(k);
			sdk.setExitListener(listener, callerThread);
		}
		for (String k : loginSdkInstMap.keySet()) {
			SdkBase sdk = loginSdkInstMap.get(k);
			sdk.setExitListener(listener, callerThread);
		}
		exitListener = listener;
		setPropInt("EXIT_CALLER_THREAD", callerThread);
	}

	/**
	 * Default reports success (0) at once; channels that support web code-scanner login override
	 * it.
	 */
	public void webLoginByCodeScanner() {
		webLoginByCodeScannerDone(0);
	}

	@Override
	public void ntLogin() {
		UniSdkUtils.d("UniSDK Base", "ntLogin");
		// Replays buffered extendFuncCall requests on children and then on this instance before
		// login starts, so callbacks queued during init reach the game first.
		for (String k : sdkInstMap.keySet()) {
			SdkBase sdk = sdkInstMap.get(k);
			sdk.flushPendingExtendFuncs();
		}
		for (String k : loginSdkInstMap.keySet()) {
			SdkBase sdk = loginSdkInstMap.get(k);
			sdk.flushPendingExtendFuncs();
		}
		flushPendingExtendFuncs();

		// Despite its name this holds the calling thread's id; the log inside compares it with the
		// UI thread's.
		final long uiId = Thread.currentThread().getId();
		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				UniSdkUtils.d("UniSDK Base", "cur thread:" + uiId + ",ui thread:" + Thread.currentThread().getId());
				loginStartTime = System.currentTimeMillis();
				// A guest session is handed to the "ngguest" child's login; otherwise this
				// instance's login runs. loginStartTime is reset on the UI thread right before
				// either.
				if (hasGuestLogined()) {
					sdkInstMap.get("ngguest").login();
				} else {
					login();
				}
			}
		});
	}

	// Builds the sauth query string from the current login state
	private String buildSauthQuery() {
		// Builds the URL query string for the login check. The JF_GAMEID alert does not stop the
		// build. Only session, sdk_version, ip, aim_info and cached values are URL-encoded; the
		// rest, including client_login_sn, go in raw. A null session or version becomes the text
		// "null".
		StringBuilder sb = new StringBuilder();
		String jfGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
		if (TextUtils.isEmpty(jfGameId)) {
			StrUtil.showAlertDialog((Activity) myCtx, "", "请在assets\\xxx_data中配置JF_GAMEID");
		}
		String propSession = getPropStr("SESSION");
		String propSdkVer = getSDKVersion(getChannel());
		try {
			// The username field joins UIN, platform and channel, in that order, into a host-style
			// name.
			sb.append(String.format("gameid=%s&login_channel=%s&app_channel=%s"
										+"&platform=%s&username=%s@%s.%s.win.gamehost.example"
										+"&udid=%s&sessionid=%s&sdk_version=%s",
					jfGameId, getChannel(), getAppChannel(),
					getPlatform(), getPropStr("UIN"), getPlatform(), getChannel(),
					getUdid(), (propSession == null) ? "null" : URLEncoder.encode(propSession, "UTF-8"),
					(propSdkVer != null) ? URLEncoder.encode(propSdkVer, "UTF-8") : "null"
							));
			String ip = getPropStr("LOCAL_IP", "127.0.0.1");
			sb.append("&ip=" + URLEncoder.encode(ip, "UTF-8"));
			String aimInfo = getPropStr("JF_AIM_INFO");
			if (!TextUtils.isEmpty(aimInfo)) {
				sb.append("&aim_info=");
				sb.append(URLEncoder.encode(aimInfo, "UTF-8"));
			}
			// Example: cached entry {"extra": "a b"} appends "&extra=a+b".
			Set<String> keys = cachedStrMap.keySet();
			for (String key : keys) {
				sb.append("&");
				sb.append(key);
				sb.append("=");
				sb.append(URLEncoder.encode(cachedStrMap.get(key), "UTF-8"));
			}
			// is_unisdk_guest is added only for a guest; getJFSauthJson instead always sends 0 or
			// 1.
			if (hasGuestLogined()) {
				sb.append("&is_unisdk_guest=1");
			}

			sb.append("&client_login_sn=");
			sb.append(SdkMgr.getInst().getPropStr("CLIENT_LOGIN_SN"));

			String pri_sac = getPropStr("PRI_SAC");
			String pri_sp = getPropStr("PRI_SP");
			sb.append("&source_app_channel=");
			sb.append(TextUtils.isEmpty(pri_sac) ? "" : pri_sac);
			sb.append("&source_platform=");
			sb.append(TextUtils.isEmpty(pri_sp) ? "" : pri_sp);

		} catch (UnsupportedEncodingException e) {
			UniSdkUtils.d("UniSDK Base", "UnsupportedEncodingException" + e.getMessage());
		}

		UniSdkUtils.d("UniSDK Base", "SAUTH_STR:" + sb.toString());

		return sb.toString();
	}

	/**
	 * JSON form of the same login check. org.json's put removes a key whose value is null, so an
	 * unset session, aim_info or UIN is left out here where buildSauthQuery writes "null" or skips
	 * it.
	 */
	private String getJFSauthJson() {
		String gameId = getPropStr("JF_GAMEID");
		if (TextUtils.isEmpty(gameId)) {
			StrUtil.showAlertDialog((Activity) myCtx, "", "请在assets\\xxx_data中配置JF_GAMEID");
		}
		String session = getPropStr("SESSION");
		String sdkVersion = getSDKVersion(getChannel());

		JSONObject sauthJson = new JSONObject();
		try {
			sauthJson.put("gameid", gameId);
			sauthJson.put("login_channel", getChannel());
			sauthJson.put("app_channel", getAppChannel());
			sauthJson.put("platform", getPlatform());
			sauthJson.put("sdkuid", getPropStr("UIN"));
			sauthJson.put("udid", getUdid());
			sauthJson.put("sessionid", session);
			sauthJson.put("sdk_version", sdkVersion);

			int isUnisdkGuest = (hasGuestLogined() ? 1 : 0);
			sauthJson.putOpt("is_unisdk_guest", isUnisdkGuest);
			String ip = getPropStr("LOCAL_IP", "127.0.0.1");
			sauthJson.put("ip", ip);
			String aimInfo = getPropStr("JF_AIM_INFO");
			// A missing JF_AIM_INFO drops the key rather than sending null.
			sauthJson.put("aim_info", aimInfo);

			String pri_sac = getPropStr("PRI_SAC");
			String pri_sp = getPropStr("PRI_SP");
			sauthJson.put("source_app_channel", TextUtils.isEmpty(pri_sac) ? "" : pri_sac);
			sauthJson.put("source_platform", TextUtils.isEmpty(pri_sp) ? "" : pri_sp);

			// Cached entries are written after the fixed fields, so a cached key such as "ip"
			// replaces the value above.
			for (String key : cachedStrMap.keySet()) {
				sauthJson.put(key, cachedStrMap.get(key));
			}

			sauthJson.put("client_login_sn", SdkMgr.getInst().getPropStr("CLIENT_LOGIN_SN"));

		} catch (JSONException e) {
			UniSdkUtils.e("UniSDK Base", "sauthJson JSONException:" + e.getMessage());
			e.printStackTrace();
		}

		UniSdkUtils.d("UniSDK Base", "SAUTH_JSON:" + sauthJson.toString());
		return sauthJson.toString();
	}

	/**
	 * Entry point for a finished channel login. Any ret other than 1 clears the gas token. If
	 * UNISDK_JF_GET_SDKUID is 1, ret is 0, 13 or 130, and UIN is empty or "0", it first asks
	 * get_sdkuid for the account id and calls handleLoginResult from that request's callback;
	 * otherwise handleLoginResult runs at once with ret.
	 */
	public void loginDone(int ret) {
		String url;
		if (1 != ret) {
			setPropStr("UNISDK_JF_GAS_TOKEN", "");
		}

		if (1 == getPropInt("UNISDK_JF_GET_SDKUID", 0)
				&&
			 (0 == ret || 13 == ret
				|| 130 == ret)) {
			// get_sdkuid 获得SDKUID，保证旧游戏可用
			if ("0".equalsIgnoreCase(getPropStr("UIN"))
					|| TextUtils.isEmpty(getPropStr("UIN"))) {
				String strGas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
				if (!TextUtils.isEmpty(strGas3Url)) {
					// The path is appended with or without a slash depending on the base: base "X"
					// and base "X/" both give "X/get_sdkuid".
					url = (new StringBuilder(strGas3Url)).append(
							strGas3Url.endsWith("/") ? "get_sdkuid" : "/get_sdkuid").toString();
				} else {
					url = "";
				}
				if (TextUtils.isEmpty(url)) {
					UniSdkUtils.e("UniSDK Base", "get_sdkuid url empty");
					// With no base URL this returns before handleLoginResult, so no login callback
					// or client log follows from this call.
					return;
				}
				// The JSON is stored and read back through getPropStr, which adds step, step2 and
				// any gas token, so the body carries those fields.
				setPropStr("SAUTH_JSON", getJFSauthJson());
				HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
				item.method = "POST";
				item.url = url;
				item.bSync = true;
				item.leftRetry = 0;
				final String bodyJson = getPropStr("SAUTH_JSON");
				item.setBody(bodyJson);
				item.transParam = "UNISDK_JF_GET_SDKUID";
				final int finalRet = ret;
				// Whatever the reply, the callback continues with the original ret; only a reply
				// with err 0 and a non-empty sdkuid other than "0" replaces UIN.
				item.callback = new HTTPQueue.ReqCallback() {
					@Override
					public void handle(HTTPQueue.QueueItem item) {
						boolean httpOk = item.isHttpResponseOK();
						UniSdkUtils.d("UniSDK Base", "get_sdkuid: " + (httpOk ? item.responseData : "fail") + ",httpcode:"
								+ item.httpCode);
						if (httpOk) {
							try {
								JSONObject jo = new JSONObject(item.responseData);
								if (item.transParam.equals("UNISDK_JF_GET_SDKUID")) {
									if (jo.has("err")) {
										int errCode = jo.getInt("err");
										if (errCode == 0) {
											String sdkuid = jo.getString("sdkuid");
											if (!TextUtils.isEmpty(sdkuid) && !"0".equals(sdkuid)) {
												setPropStr("UIN", sdkuid);
												UniSdkUtils.d("UniSDK Base", "get_sdkuid OK, SDKUID=" + sdkuid);
											} else {
												UniSdkUtils.d("UniSDK Base", "get_sdkuid err, SDKUID from get_sdkuid api empty");
											}
										} else {
											UniSdkUtils.d("UniSDK Base", "get_sdkuid err code " + errCode);
										}
									}
								}
							} catch (Exception e) {
								UniSdkUtils.e("UniSDK Base", e.getMessage());
							}
						} else {
							UniSdkUtils.e("UniSDK Base", "get_sdkuid item httpCode:" + item.httpCode);
						}

						handleLoginResult(finalRet);
					}
				};
				// With a JF_LOG_KEY the request carries an HMAC-SHA256 signature over method, URL
				// and body in X-Client-Sign; a signing failure still sends the request, with empty
				// headers.
				String accKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
				if (!TextUtils.isEmpty(accKey)) {
					Map<String, String> headers = new HashMap<String, String>();
					try {
						String sign = Crypto.hmacSHA256Signature(accKey,
								Crypto.getSignSrc(item.method, url, bodyJson));
						headers.put("X-Client-Sign", sign);
					} catch (Exception e) {
						UniSdkUtils.d("UniSDK Base", "hmacSHA256Signature exception:" + e.getMessage());
					}
					item.setHeaders(headers);
				} else {
					UniSdkUtils.e("UniSDK Base", "JF_CLIENT_KEY empty");
				}
				HTTPQueue.getInstance("PAY").addItem(item);
				return;
			}
		}
		handleLoginResult(ret);
	}

	protected void genClientLoginSn()
	{
		// The source is device UDID, milliseconds, a 9-digit zero-padded random number (42 becomes
		// "000000042"), UIN and SESSION joined by '_'; its MD5 is stored as CLIENT_LOGIN_SN on the
		// manager instance.
		String strRand = UniSdkUtils.getDeviceUDID(myCtx) + "_" + System.currentTimeMillis()
			+ "_" + String.format("%09d", (new Random()).nextInt(1000000000))
			+ "_" + getPropStr("UIN") + "_" + getPropStr("SESSION");
		String strHash = HashUtil.calculateStrHash("MD5", strRand);
		SdkMgr.getInst().setPropStr("CLIENT_LOGIN_SN", strHash);
	}
	private void handleLoginResult(int ret) {
		// ret 0 sends no detect record, 13 sends condition 38 and any other value condition 8,
		// each with the time since loginStartTime.
		loginDoneTime = System.currentTimeMillis();
		if (ret != 0) {
			if (ret == 13) {
				uploadDetectData(getDetectData(38, ret, ""));
			} else {
				uploadDetectData(getDetectData(8, ret, ""));
			}
		}
		// The serial number must exist before the query and JSON are built below, since both read
		// CLIENT_LOGIN_SN.
		genClientLoginSn();

		// Web login state is re-based on the new account, and WEB_LOGIN_STATUS is reset to "0"
		// until a web login reports success.
		setPropStr("WEB_UID", getPropStr("UIN"));
		setPropStr("WEB_SESSION", getPropStr("SESSION"));
		SdkMgr.getInst().setPropStr("WEB_LOGIN_STATUS", "0");

		setPropStr("LOGIN_CHANNEL", getChannel());

		setPropStr("SAUTH_STR", buildSauthQuery());
		setPropStr("SAUTH_JSON", getJFSauthJson());

		// With ENABLE_CLIENT_SAUTH at 1 and ret 0, 13 or 130, the server exchanges the login for a
		// session. Every failure on the way (no base URL, bad JSON, no key, signing error, bad
		// reply) reports code 10 instead of ret.
		if (1 == getPropInt("ENABLE_CLIENT_SAUTH", 0)
				&& (0 == ret || 13 == ret || 130 == ret)) {
			String logMsg = "";
			// sauth 获得SDKSession
			UniSdkUtils.d("UniSDK Base", "clientSauth");
			String strGas3Url = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
			if (!TextUtils.isEmpty(strGas3Url)) {
				UniSdkUtils.d("UniSDK Base", "UNISDK_JF_GAS3_URL:" + strGas3Url);

				String url = (new StringBuilder(strGas3Url)).append(
						strGas3Url.endsWith("/") ? "client_sauth" : "/client_sauth").toString();

				// Read through getPropStr, so the body also carries step, step2 and any gas token,
				// plus the hostid and ip added below.
				String bodyJson = SdkMgr.getInst().getPropStr("SAUTH_JSON");
				JSONObject jo = null;
				try {
					jo = new JSONObject(bodyJson);
					// hostid is sent as a number, 0 when USERINFO_HOSTID is unset or not numeric;
					// an empty LOCAL_IP is replaced by 127.0.0.1.
					jo.put("hostid", SdkMgr.getInst().getPropInt("USERINFO_HOSTID", 0));

					String local_ip = SdkMgr.getInst().getPropStr("LOCAL_IP");
					if (TextUtils.isEmpty(local_ip)) {
						local_ip = "127.0.0.1";
					}
					jo.put("ip", local_ip);
				} catch (Exception e) {
					UniSdkUtils.d("UniSDK Base", "sauthJson exception:" + e.getMessage());
				}

				if (jo != null) {
					HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
					item.method = "POST";
					item.url = url;
					item.bSync = true;
					item.leftRetry = 0;
					item.setBody(jo.toString());
					item.transParam = "UNISDK_CLIENT_SAUTH";
					final int finalRet = ret;
					// On err 0 the returned session and sdkuid replace SESSION and UIN when
					// non-empty (sdkuid also not "0"), then the original ret is reported; anything
					// else reports 10.
					item.callback = new HTTPQueue.ReqCallback() {
						@Override
						public void handle(HTTPQueue.QueueItem item) {
							String logMsg = "";
							boolean httpOk = item.isHttpResponseOK();
							UniSdkUtils.d("UniSDK Base", "clientSauth: " + (httpOk ? item.responseData : "fail") + ",httpcode:"
									+ item.httpCode);
							if (httpOk) {
								int errCode = -1;
								JSONObject jo = null;
								try {
									jo = new JSONObject(item.responseData);
									if (item.transParam.equals("UNISDK_CLIENT_SAUTH")) {
										if (jo != null && jo.has("err")) {
											errCode = jo.getInt("err");
											if (errCode == 0) {
												String propVal = jo.getString("session");
												if (!TextUtils.isEmpty(propVal)) {
													setPropStr("SESSION", propVal);
												}
												propVal = jo.getString("sdkuid");
												if (!TextUtils.isEmpty(propVal)
														&& !"0".equals(propVal)) {
													setPropStr("UIN", propVal);
												}
												notifyLoginDone(finalRet);
												return;
											} else {
												logMsg = "err code " + errCode;
											}
										} else {
											logMsg = "no valid result";
										}
									}
								} catch (Exception e) {
									logMsg = e.getMessage();
								}
							} else {
								logMsg = "item httpCode:" + item.httpCode;
							}
							UniSdkUtils.d("UniSDK Base", "clientSauth callback: " + logMsg);
							notifyLoginDone(10);
						}
					};
					// The request is queued only after the signature header is built; without
					// JF_LOG_KEY, or if signing throws, nothing is sent and code 10 is reported
					// below.
					String accKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
					if (!TextUtils.isEmpty(accKey)) {
						try {
							Map<String, String> headers = new HashMap<String, String>();
							String sign = Crypto.hmacSHA256Signature(accKey,
									Crypto.getSignSrc(item.method, url, jo.toString()));
							headers.put("X-Client-Sign", sign);
							item.setHeaders(headers);

							HTTPQueue.getInstance("PAY").addItem(item);
							return;
						} catch (Exception e) {
							logMsg = "hmacSHA256Signature exception:" + e.getMessage();
						}

					} else {
						logMsg = "JF_CLIENT_KEY empty";
					}
				} else {
					logMsg = "clientSauth bodyJson is empty";
				}

			} else {
				logMsg = "UNISDK_JF_GAS3_URL is empty";
			}
			UniSdkUtils.d("UniSDK Base", logMsg);
			notifyLoginDone(10);
		} else {
			notifyLoginDone(ret);
		}
	}
	private static final String tag = "UniSDK Base";

	/**
	 * Calls the game's login listener on the GL thread when LOGIN_CALLER_THREAD is 2, otherwise
	 * synchronously on the current thread, whatever the log text says. A client log with the
	 * SAUTH_JSON and code follows in every case, even with no listener.
	 */
	private void notifyLoginDone(final int code) {
		if (loginListener != null) {
			int loginCallerThread = getPropInt("LOGIN_CALLER_THREAD", 1);

			if (loginCallerThread == 2) {
				runOnGLThread(new Runnable() {
					@Override
					public final void run() {
						UniSdkUtils.i(tag,
								"runOnGLThread, loginDone: code=" + code + ", current thread=" + Thread.currentThread().getId());

						loginListener.loginDone(code);
					}
				});
			} else {
				UniSdkUtils.i(tag,
						"runOnUIThread, loginDone: code=" + code + ", current thread=" + Thread.currentThread().getId());

				loginListener.loginDone(code);
			}
		} else {
			UniSdkUtils.e(tag, "OnLoginDoneListener not set");
		}

		// 记录回调游戏 回调登录成功消息
		JSONObject extraJson = new JSONObject();
		try {
			if (!TextUtils.isEmpty(getPropStr("SAUTH_JSON"))) {
				// SAUTH_JSON is parsed back into an object so the log nests it rather than
				// embedding a string; a parse failure drops the whole extra block except what was
				// added before.
				extraJson.putOpt("SAUTH_JSON", new org.json.JSONObject(getPropStr("SAUTH_JSON")));
			}
			extraJson.putOpt("step", "loginDone_base");
			extraJson.putOpt("unisdk_code", "" + code);
		} catch (JSONException e) {
			UniSdkUtils.d(tag, "extraJson:" + e.getMessage());
		}
		saveClientLog(null, extraJson.toString());
	}

	// 回调webLoginByCodeScannerDone
	protected void webLoginByCodeScannerDone(int code) {
		// loginStartTime is reset before the listener check, so it changes even when no web
		// listener is set.
		loginStartTime = System.currentTimeMillis();
		if (secondLoginListener == null) {
			UniSdkUtils.e(tag, "OnWebLoginDoneListener not set");
			return;
		}
		// 设置web端登录的状态
		if (code == 0) {
			// Only code 0 marks the web login as done; handleLoginResult resets the status to "0"
			// on the next main login.
			SdkMgr.getInst().setPropStr("WEB_LOGIN_STATUS", "1");
		}

		// WEB_LOGIN_CALLER_THREAD 2 uses the GL thread; any other value calls synchronously on the
		// current thread.
		int loginCallerThread = getPropInt("WEB_LOGIN_CALLER_THREAD", 1);
		if (loginCallerThread == 2) {
			runOnGLThread(new Runnable() {
				@Override
				public final void run() {
					UniSdkUtils.i(tag,
							"runOnGLThread, web loginDone: code=" + code + ", current thread=" + Thread.currentThread().getId());

					secondLoginListener.loginDone(code);
				}
			});
		} else {
			UniSdkUtils.i(tag,
					"runOnUIThread, web loginDone: code=" + code + ", current thread=" + Thread.currentThread().getId());

			secondLoginListener.loginDone(code);
		}
	}

	@Override
	public void ntQueryInventory() {
		// 强制在ui线程执行
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				// Children run before this instance, in the map's iteration order.
				for (String channel : sdkInstMap.keySet()) {
					sdkInstMap.get(channel).queryInventory4PromoCodes();
				}
				queryInventory4PromoCodes();
			}
		});
	}

	@Override
	public void ntCheckOrder(final OrderInfo info) {
		// For in-game orders, empty role, server, account, aid and ext fields are filled from the
		// current properties; web orders keep what the scanned parameters give them.
		if (!info.isWebPayment()) {
			if (TextUtils.isEmpty(info.getUserName()) && !TextUtils.isEmpty(getPropStr("USERINFO_UID"))) {
				info.setUserName(getPropStr("USERINFO_UID"));
			}
			if (TextUtils.isEmpty(info.getServerId()) && !TextUtils.isEmpty(getPropStr("USERINFO_HOSTID"))) {
				info.setServerId(getPropStr("USERINFO_HOSTID"));
			}
			if (TextUtils.isEmpty(info.getUid()) && !TextUtils.isEmpty(getPropStr("UIN"))) {
				info.setUid(getPropStr("UIN"));
			}
			if (TextUtils.isEmpty(info.getAid()) && !TextUtils.isEmpty(getPropStr("USERINFO_AID"))) {
				info.setAid(getPropStr("USERINFO_AID"));
			}
			if (TextUtils.isEmpty(info.getJfExtInfo()) && !TextUtils.isEmpty(getPropStr("UNISDK_EXT_INFO"))) {
				info.setJfExtInfo(getPropStr("UNISDK_EXT_INFO"));
			}
		}

		// 如果开启ally支付，修改info中的orderChannel
		if (payChannelManager != null && payChannelManager.allyPayEnabled()) {
			info.setOrderChannel("allysdk");
		}

		JSONObject extraJson = new JSONObject();
		try {
			extraJson.putOpt("step", "ntCheckOrder_call");
		} catch (JSONException e) {
			UniSdkUtils.d(tag, "extraJson:" + e.getMessage());
		}
		saveClientLog(info, extraJson.toString());
		checkOrderOnUiThread(info, true);
	}

	/**
	 * Runs the order checks on the UI thread in this order: guest refusal; pay disabled, which
	 * fails with status 168; unknown product with gas3 configured, which loads the products once
	 * and retries with allowJfGas false; unknown product not in a cart, which fails with status 7.
	 * A known order then goes to JfGas, to createOrder, or to dispatchCheckOrder.
	 */
	private void checkOrderOnUiThread(final OrderInfo info, final boolean allowJfGas) {
		final long curTheadId = Thread.currentThread().getId();
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				UniSdkUtils.d(tag, "cur thread:" + curTheadId + ",ui thread:" + uiThreadId);
				// A guest gets a guestNotAllow callback instead of an order result.
				if (rejectIfGuestLogined("ntCheckOrder")) {
					return;
				}
				if (payChannelManager != null && payChannelManager.payDisabled()) {
					UniSdkUtils.e(tag, "get_ff_channel error");
					info.setOrderStatus(168);
					checkOrderDone(info);
					return;
				}

				// allowJfGas prevents a loop: the retry after the product query passes false, so a
				// still-unknown product falls to the status 7 failure instead of querying again.
				if (!OrderInfo.hasProduct(info) && allowJfGas &&
						(SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3") || SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB"))) {
					// 如果没有商品，并且配了gas3，但没发起gas3的查询商品，则先发起gas3的查询商品
					final JfGas jfGas = new JfGas(SdkBase.this);
					jfGas.queryProduct(new JfGas.QueryProductCallback() {
						@Override
						public void callbackResult() {
							// 回调回来之后，再调用自身，走下一步流程
							checkOrderOnUiThread(info, false);
						}
					});
					return;
				}
				if ((!OrderInfo.hasProduct(info)) && !info.isCartOrder()) {

					String errMsg = "道具编号 " + info.getProductId()
							+ " 不存在，使用gas3的游戏，请检查jelly上面是否已经配置好商品以及UNISDK_JF_GAS3_URL是否设置正确；" +
							"使用gas2的游戏，请先通过regProduct注册商品";

					UniSdkUtils.e(tag, errMsg);

					info.setOrderStatus(7);
					info.setOrderErrReason(errMsg);
					checkOrderDone(info);
					return;
				}

				if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3") ||
						(info.isWebPayment() && SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB"))) {
					// Uses the manager instance rather than this one, so a check started on a
					// child still runs gas3 through the manager's state.
					JfGas jfGas = new JfGas((SdkBase) SdkMgr.getInst());
					jfGas.checkOrder(info);
					return;
				}

				// Web payments always get a server order first; so do all orders when
				// REQUEST_UNISDK_SERVER is on. CreateOrderCallback then calls dispatchCheckOrder
				// with the server's order id.
				if (info.isWebPayment() || hasFeature("REQUEST_UNISDK_SERVER")) {
					createOrder(SdkBase.this, info);
				} else {
					dispatchCheckOrder(info);
				}
			}
		});
	}

	/**
	 * 派发支付请求到具体SdkBase
	 */
	final void dispatchCheckOrder(final OrderInfo info) {
		((Activity) myCtx).runOnUiThread(new Runnable() {

			@Override
			public final void run() {
				// The id is recorded before the empty and length checks, so a repeated id,
				// including a second empty one, is refused as "repeated orderId" with no status
				// set. Ids live for the instance's lifetime, so retrying a failed order needs a
				// new id.
				if (propMap.containsKey(info.getOrderId())) {
					UniSdkUtils.e(tag, "repeated orderId");
					info.setOrderErrReason("repeated orderId");
					checkOrderDone(info);
					return;
				} else {
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
					propMap.put(info.getOrderId(), format.format(new Date()));
				}

				// Empty ids and ids over 64 characters fail with status 8.
				if (TextUtils.isEmpty(info.getOrderId())) {
					info.setOrderStatus(8);
					info.setOrderErrReason("订单号为空");
					checkOrderDone(info);
					return;
				}
				if (!isValidOrderId(info.getOrderId())) {
					info.setOrderStatus(8);
					info.setOrderErrReason("订单号超长");
					checkOrderDone(info);
					return;
				}

				// 支付渠道
				String payChannel = info.getCurOrderChannel();
				if (TextUtils.isEmpty(payChannel)) {
					payChannel = info.getOrderChannel();
					// getOrderChannel is assumed non-null here, as equals is called on it.
					if (isCmccPayChannel() && (payChannel.equals("g_10086") || payChannel.equals("mm_10086"))) {
						payChannel = cmccPayType;
					}
				}

				// 如果开启ally支付，强制为ally支付
				if (payChannelManager != null && payChannelManager.allyPayEnabled()) {
					payChannel = "allysdk";
					// 把修改后的payChannel置回info
					info.setOrderChannel("allysdk");
				}

				if (TextUtils.isEmpty(payChannel)) {
					payChannel = getChannel();
					UniSdkUtils.w(tag, "payChannel is null, use login channel: " + payChannel);
				}

				// 备份相关的属性
				String tmpHostid = SdkMgr.getInst().getPropStr("USERINFO_HOSTID");
				String tmpHostname = SdkMgr.getInst().getPropStr("USERINFO_HOSTNAME");
				String tmpBalance = SdkMgr.getInst().getPropStr("USERINFO_BALANCE");
				String tmpOrg = SdkMgr.getInst().getPropStr("USERINFO_ORG");
				String tmpUID = SdkMgr.getInst().getPropStr("USERINFO_UID");
				String tmpName = SdkMgr.getInst().getPropStr("USERINFO_NAME");
				String tmpVip = SdkMgr.getInst().getPropStr("USERINFO_VIP");
				String tmpGrade = SdkMgr.getInst().getPropStr("USERINFO_GRADE");
				String tmpGameUId = SdkMgr.getInst().getPropStr("GAME_UID");
				String qrCodeParams = info.getQrCodeParams();
				// web支付时用qrCodeParams中的用户信息替换相关属性
				if (info.isWebPayment() && !TextUtils.isEmpty(qrCodeParams)) {
					UniSdkUtils.d(tag, "qrCodeParams=" + qrCodeParams);
					try {
						JSONObject qrCode = new JSONObject(qrCodeParams);
						String hostid = qrCode.optString("USERINFO_HOSTID");
						String hostname = qrCode.optString("USERINFO_HOSTNAME");
						String balance = qrCode.optString("USERINFO_BALANCE");
						String org = qrCode.optString("USERINFO_ORG");
						String uid = qrCode.optString("USERINFO_UID");
						String name = qrCode.optString("USERINFO_NAME");
						String vip = qrCode.optString("USERINFO_VIP");
						String grade = qrCode.optString("USERINFO_GRADE");
						String gameUId = qrCode.optString("GAME_UID");
						SdkMgr.getInst().setPropStr("USERINFO_HOSTID", hostid);
						if (!TextUtils.isEmpty(hostname)) {
							SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", hostname);
						} else {
							// An empty scanned host name is stored as "nil"; the other scanned
							// fields are stored as given, "" when missing.
							SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", "nil");
						}
						SdkMgr.getInst().setPropStr("USERINFO_BALANCE", balance);
						SdkMgr.getInst().setPropStr("USERINFO_ORG", org);
						SdkMgr.getInst().setPropStr("USERINFO_UID", uid);
						SdkMgr.getInst().setPropStr("USERINFO_NAME", name);
						SdkMgr.getInst().setPropStr("USERINFO_VIP", vip);
						SdkMgr.getInst().setPropStr("USERINFO_GRADE", grade);
						SdkMgr.getInst().setPropStr("GAME_UID", gameUId);
					} catch (JSONException e) {
						e.printStackTrace();
						UniSdkUtils.d(tag, "数据qrCodeParams json解析错误");
					}
				}

				UniSdkUtils.i(tag, "try ntCheckOrder, pid=" + info.getProductId() + ", payChannel=" + payChannel
						+ ", orderId=" + info.getOrderId());
				// Start of the pay time that getDetectData reports as time_cost once
				// checkOrderDone records payDoneTime.
				payStartTime = System.currentTimeMillis();

				JSONObject extraJson = new JSONObject();
				try {
					extraJson.putOpt("step", "checkOrder_call");
				} catch (JSONException e) {
					UniSdkUtils.d(tag, "extraJson:" + e.getMessage());
				}
				saveClientLog(info, extraJson.toString());
				// An order for this instance's own channel runs here; one for another channel goes
				// to that child, or back here with a warning when no child is registered under
				// that name.
				if (payChannel.equals(getChannel())) {
					checkOrder(info);
				} else {
					SdkBase base = sdkInstMap.get(payChannel);
					if (base == null) {
						UniSdkUtils.w(tag, "orderChannel SdkBase is null, use login channel: " + getChannel());
						checkOrder(info);
					} else {
						base.checkOrder(info);
					}
				}
				// 还原相关的属性
				SdkMgr.getInst().setPropStr("USERINFO_HOSTID", tmpHostid);
				SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", tmpHostname);
				SdkMgr.getInst().setPropStr("USERINFO_BALANCE", tmpBalance);
				SdkMgr.getInst().setPropStr("USERINFO_ORG", tmpOrg);
				SdkMgr.getInst().setPropStr("USERINFO_UID", tmpUID);
				SdkMgr.getInst().setPropStr("USERINFO_NAME", tmpName);
				SdkMgr.getInst().setPropStr("USERINFO_VIP", tmpVip);
				SdkMgr.getInst().setPropStr("USERINFO_GRADE", tmpGrade);
				SdkMgr.getInst().setPropStr("GAME_UID", tmpGameUId);
			}
		});
	}

	static String getSdkMgrChannel() {
		// Channel of the manager instance, which createOrder and queryMpayResult report as the
		// login channel whichever instance builds the request.
		GamerInterface mgr = SdkMgr.getInst();
		return mgr.getChannel();
	}

	/**
	 * 根据传入的map查找到对应的payChannel
	 */

	public String choosePayChannel(Map<String, String> map) {
		// Picks a pay channel from a product's channel map. An empty map or no children gives the
		// login channel. Otherwise the map's keys are tried in their iteration order, and the
		// first registered child wins, except that a telecom channel needs to be the only telecom
		// instance, to match the SIM, or to have HAS_3N set. With no match the login channel is
		// returned.
		String defaultChannel = getChannel();
		UniSdkUtils.i(tag, "defaultChannel: " + defaultChannel);

		if (map == null || map.size() == 0) {
			UniSdkUtils.i(tag, "sdkPids is null, use  defaultPayChannel: " + defaultChannel);
			return defaultChannel;
		}

		if (sdkInstMap.isEmpty()) {
			UniSdkUtils.i(tag, "sdkInstMap is empty, use  defaultPayChannel: " + defaultChannel);
			return defaultChannel;
		}

		// Counts telecom channels among the children plus the own channel; with exactly one, any
		// telecom key in the map is accepted.
		int telecomInstCnt = 0;
		for (String key : sdkInstMap.keySet()) {
			if (isTelecomChannel(key)) {
				telecomInstCnt++;
			}
		}
		if (isTelecomChannel(getChannel())) {
			telecomInstCnt++;
		}
		UniSdkUtils.i(tag, "telecomInstCnt: " + telecomInstCnt);

		// Example: keys wo_app and x, both registered, two telecom instances, SIM not matching
		// wo_app and no HAS_3N: wo_app is skipped and x is returned, if wo_app comes first.
		for (String key : map.keySet()) {
			SdkBase sdkBase = sdkInstMap.get(key);
			if (sdkBase == null) {
				// no sdk instance for this channel, skip
				continue;
			}

			if (isTelecomChannel(key)) {
				if (telecomInstCnt == 1 || isValidTelecomChannel(key) || sdkBase.getPropInt("HAS_3N", 0) == 1) {
					UniSdkUtils.i(tag, "choose payChannel: " + key);
					return key;
				}
			} else {
				UniSdkUtils.i(tag, "choose payChannel: " + key);
				return key;
			}
		}

		UniSdkUtils.i(tag, "sdkInstMap dont match, use  defaultPayChannel: " + defaultChannel);
		return defaultChannel;
	}

	@Override
	public String getChannelByImsi() {
		// Maps the SIM's carrier type to a default channel name, or CHANNEL_UNKNOW.
		String ccType = getCCTypeByImsi();
		if (ccType.equals("CCTYPE_CMCC")) {
			return "mm_10086";
		} else if (ccType.equals("CCTYPE_CUCC")) {
			return "wo_app";
		} else if (ccType.equals("CCTYPE_CTCC")) {
			return "play_telecom";
		} else {
			return "CHANNEL_UNKNOW";
		}
	}

	@Override
	public String getChannelByImsiEx() {
		// Same as getChannelByImsi except for CCTYPE_CMCC SIMs: the CMCC pay type when
		// isCmccPayChannel holds, otherwise mm_10086 if present, then g_10086 if present, and
		// mm_10086 when neither is.
		String ccType = getCCTypeByImsi();
		if (ccType.equals("CCTYPE_CMCC")) {
			if (isCmccPayChannel()) {
				return cmccPayType;
			} else {
				// 优先选择已有的移动渠道，都没有时默认mm_10086
				if (sdkInstMap.containsKey("mm_10086") || getChannel().equals("mm_10086")) {
					return "mm_10086";
				} else if (sdkInstMap.containsKey("g_10086") || getChannel().equals("g_10086")) {
					return "g_10086";
				} else {
					return "mm_10086";
				}
			}
		} else if (ccType.equals("CCTYPE_CUCC")) {
			return "wo_app";
		} else if (ccType.equals("CCTYPE_CTCC")) {
			return "play_telecom";
		} else {
			return "CHANNEL_UNKNOW";
		}
	}

	@Override
	@SuppressWarnings("ConstantConditions")
	public String getCCTypeByImsi() {
		// Compares the IMSI's leading five digits against fixed prefixes for three carrier types;
		// a null IMSI or any other prefix gives CCTYPE_UNKNOW.
		String imsi = UniSdkUtils.getMobileIMSI(myCtx);

		if (imsi == null) {
			return "CCTYPE_UNKNOW";
		}

		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
			return "CCTYPE_CMCC";
		} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
			return "CCTYPE_CUCC";
		} else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
			return "CCTYPE_CTCC";
		} else {
			return "CCTYPE_UNKNOW";
		}
	}

	@Override
	public void ntSetFloatBtnVisible(final boolean visible) {
		// A null context casts to null, which the check below catches; a non-Activity context
		// would throw ClassCastException first.
		Activity activity = (Activity) myCtx;
		if (activity == null) {
			UniSdkUtils.e(tag, "ntSetFloatBtnVisible myCtx is null");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				for (String channel : sdkInstMap.keySet()) {
					sdkInstMap.get(channel).setFloatBtnVisible(visible);
				}
				setFloatBtnVisible(visible);
			}
		});
	}

	private static final String UNISDKTAG = "UniSDK Base";
	
	public void checkOrderDone(final OrderInfo o) {
		// Common end of every order check. It records the pay time and a client log, then needs
		// orderListener: without one it returns before any detect upload or server query. Status
		// 1, 2 or 10 count as paid, sending detect condition 39 and the pay log; any other status
		// sends condition 9 with the error reason.
		payDoneTime = System.currentTimeMillis();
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
		// Follow-up depends on setup: gas3 (or gas3 web for web orders) asks JfGas for the result;
		// otherwise web orders, or all orders when REQUEST_UNISDK_SERVER is on, go through
		// queryMpayResult.
		if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3")
				|| (o.isWebPayment() && SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB"))) {
			new JfGas((SdkBase)SdkMgr.getInst()).queryOrderResult(o);
		} else if(o.isWebPayment() || SdkMgr.getInst().hasFeature("REQUEST_UNISDK_SERVER")) {
			queryMpayResult(o);
		}
		// The web-order listener, when set, is told first; both listeners get the same OrderInfo
		// object.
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
	 * Reports an order's state to /queryorder. It needs an order id and a URL. The request carries
	 * account, role, channel, state and timestamp plus any extra fields from the instances. Server
	 * mode 1 also stores encrypted records of the order, and a 200 reply triggers verification
	 * (mode 1) and consumption.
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
		// Resolved through the manager instance; an unknown product gives "".
		String channel = SdkMgr.getInst().getPayChannelByPid(o.getProductId());
		Map<String, String> bodyPairs = new TreeMap<String, String>();	
		String USERINFO_UID  = SdkMgr.getInst().getPropStr("UIN");
        // Same account fallback as createOrder: UIN, else GAS3_UID when UIN is empty or "0".
        if(TextUtils.isEmpty(USERINFO_UID) || "0".equals(USERINFO_UID)){
            USERINFO_UID = getPropStr("GAS3_UID");
        }
        String login_roleID = SdkMgr.getInst().getPropStr("USERINFO_UID");
        String qrParams = o.getQrCodeParams();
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

        // Values on the order win, and empty order fields are filled from the properties, as in
        // createOrder.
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
		// For channels whose name contains the matched text, the order's etc data is sent
		// base64-encoded as the receipt, together with its signature.
		if(channel.contains("google_play")){
			bodyPairs.put("receipt", Base64.encodeToString(o.getOrderEtc().getBytes(), Base64.DEFAULT));
			bodyPairs.put("sign", o.getSignature());
		}
		
		// No copy is made here, unlike createOrder: the first non-null map returned is itself
		// filled with the later instances' entries.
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
			// Mode 1 steps: require the server key, make a fresh AES key and send it as sdkkey,
			// add "roleid,sn" to the role's created-order set, RSA-encrypt the new key together
			// with the previous encrypted record, then AES-encrypt roleid, sn and timestamp under
			// the "roleid,sn" key. Example: role "r1" and sn "s9" use the key "r1,s9".
			if(TextUtils.isEmpty(sServerKey)) {
				UniSdkUtils.e(UNISDKTAG, "ConstProp.UNISDK_SERVER_KEY is empty");
				return;
			}
			bodyPairs.put("sdkmode", "" + sdkMode);
			String sAesKey = Crypto.genAESKey();
			bodyPairs.put("sdkkey", sAesKey);
			String sRoleidSn = login_roleID + "," + sSn;
			// The created-order set is stored as base64 JSON; an empty or unreadable value leaves
			// an empty set, to which this order is added.
			String sOrdersCreated = getSharedPrefUniSDKServer().getString("OrdersCreated_" + login_roleID, "");
			Map<String, Object> temp = new TreeMap<>();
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
			// The previous encrypted record goes in under "encrypted", so each new record wraps
			// the one before it; the first order of a role has nothing to wrap.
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
			
			// All three entries are written in one commit, so the created set, the encrypted
			// record and the per-order record change together.
			SharedPreferences.Editor editor = getSharedPrefUniSDKServer().edit();
			editor.putString("OrdersCreated_" + login_roleID, sOrdersCreated);
			editor.putString("OrdersEncrypted_" + login_roleID, sOrderRSA);
			editor.putString(sRoleidSn, sOrdreAes);
			editor.commit();
		}
		
		// The log copy leaves out sdkkey so the AES key is not written to the log.
		Map<String, String> logPairs = new TreeMap<String, String>(bodyPairs);
		logPairs.remove("sdkkey");
		UniSdkUtils.d(UNISDKTAG, String.format("/queryorder url=%s, bodyPairs=%s", url, logPairs));
		HTTPQueue.QueueItem it  = HTTPQueue.NewQueueItem();
		it.method = "POST";
		it.url = url;
		it.bSync = true;
		// Queued with leftRetry 50, where createOrder and saveClientLog use 0, and RSA-keyed like
		// createOrder.
		it.leftRetry = 50;
		it.setBody(bodyPairs);
		it.keyRSA = sServerKey;
		it.transParam = "UNISDK_QUERYORDER_URL";
		// Returns true for an empty reply, a code other than 200, or unparsable JSON. On 200 it
		// verifies (mode 1), consumes the order and returns false.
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
		// USERINFO_UID is the role id here, the same value queryMpayResult used when it saved the
		// records.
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
		// Orders whose per-order record is already gone are left out; if none remain nothing is
		// sent.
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
		// Example: counter value 7 gives "<milliseconds>_007"; the same string goes in the body
		// and in transParam so the callback can compare them.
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
		// The gas token is cleared before the listener check, so it is cleared even when no logout
		// listener is set.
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
	
	/**
	 * Unlike continueDone, the default mode posts to the UI thread rather than calling
	 * synchronously.
	 */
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
	
	/**
	 * Same thread rule as onReceivedNotificationDone, both reading CONTINUE_CALLER_THREAD.
	 */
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
	/**
	 * CONTINUE_CALLER_THREAD 2 uses the GL thread; otherwise the listener runs synchronously on
	 * the current thread.
	 */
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
	
	/**
	 * Tells the game the player left the channel's UI; LEAVE_SDK_CALLER_THREAD 2 uses the GL
	 * thread, otherwise the current thread.
	 */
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
	/**
	 * Both exit callbacks read EXIT_CALLER_THREAD; 2 uses the GL thread, otherwise the current
	 * thread.
	 */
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
		HTTPQueue.getInstance("UniSDK").close();
		HTTPQueue.getInstance("PAY").close();
		for(String key : sdkInstMap.keySet()) {
			sdkInstMap.get(key).exit();
		}
		resetFields();
	}

	protected void resetFields() {
		// Resets init and GL state, the context, many listeners and the stores, then resets and
		// removes the pay children. Fields not touched here keep their values, among them
		// startupListener, secondLoginListener, receiveMsgListener, loginSdkInstMap,
		// initedChannels and extendFuncReady.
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
			for(String key : sdkInstMap.keySet()) {
				sdkInstMap.get(key).resetFields();
			}
			sdkInstMap.clear();
		}
	}
	/**
	 * Log tag; PLATFORM_NAME is the value getPropStr returns for SDC_LOG_OS_NAME.
	 */
	protected final static String TAG = "UniSDK Base";
    private static final String PLATFORM_NAME = "android";

    @Override
    public void ntOpenManager() {
        // hasFeature also looks at the children, so the manager opens when any instance has it;
        // this instance is preferred, else the first child with a nonzero FEATURE_HAS_MANAGER.
        if (rejectIfGuestLogined("ntOpenManager")) return;

        if(this.hasFeature("FEATURE_HAS_MANAGER")) {
            ((Activity)myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    if (getPropInt("FEATURE_HAS_MANAGER", 0) != 0) {
                        openManager();
                    } else {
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
        // Children are chosen with hasFeature, which also looks at their own children, while this
        // instance checks only its own property.
        if (rejectIfGuestLogined("ntSwitchAccount")) return;

        if (this.hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
            ((Activity)myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    if (getPropInt("FEATURE_HAS_SWITCH_ACCOUNT", 0) != 0) {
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
        // Same selection as ntSwitchAccount: own property first, else the first child whose
        // hasFeature reports FEATURE_HAS_NEARBY.
        if(hasFeature("FEATURE_HAS_NEARBY")) {
            ((Activity)myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    if (getPropInt("FEATURE_HAS_NEARBY", 0) != 0) {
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
        // Own property first, else the first child whose own FEATURE_HAS_PAUSE_VIEW is nonzero.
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
        // "unknown_device" when DEVICE_ID has never been set; the device id thread in setCtx
        // stores "unknown" when its lookup fails, so that value can also appear.
        String udid = getPropStr("DEVICE_ID");
        return udid == null ? "unknown_device": udid;
    }
////////////////////////////////////////////////////////////////////////////////////////////////
    // property
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private static String convertKey(String key) {
        // Maps alias keys onto stored keys so getPropStr and setPropStr share one entry per alias.
        // Examples: "UID" becomes "UIN", "JF_CLIENT_KEY" becomes "JF_LOG_KEY", "MODE_FOO" becomes
        // "FEATURE_FOO" (replace changes every "MODE_" in the key), "NT_FOO" becomes "FOO". The
        // *_FF_* and JF_CLIENT_KEY checks ignore case; the rest match exactly.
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
            key = key.replace("MODE_", "FEATURE_");
        } else if(key != null && key.startsWith("NT_")){
            key = key.substring(3);
        }
        return key;
    }
    @Override
    public String getPropStr(String key) {
        key = convertKey(key);
        // SDC_LOG_* keys are always computed live and never read from configValues. Unknown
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
        // SAUTH_STR is returned with step, step2 and a URL-encoded gas token appended at read
        // time, so the stored value never contains them; callers that store and re-read it get the
        // additions.
        if("SAUTH_STR".equals(key) && configValues.containsKey(key)){
        	String params = configValues.get(key);
        	String step = UniSdkUtils.getStep(myCtx, 0);
        	params += "&step=" + step;
        	step = UniSdkUtils.getStep(myCtx, 1);
        	params += "&" + "step2=" + step;
        	if(configValues.containsKey("UNISDK_JF_GAS_TOKEN")) {
        		String gas_token = configValues.get("UNISDK_JF_GAS_TOKEN");
        		if(!TextUtils.isEmpty(gas_token)){
        			String encoded = gas_token;
					try {
						encoded = URLEncoder.encode(gas_token, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						UniSdkUtils.d(TAG, "UnsupportedEncodingException" + e.getMessage());
					}
					params += "&gas_token=" + encoded;
        		}
        	}
            return params;
        } else if("SAUTH_JSON".equals(key) && configValues.containsKey(key)) {
        	String json;
        	String gas_token = configValues.get("UNISDK_JF_GAS_TOKEN");
        	String[] kstr;
        	String[] vstr;
        	if(!TextUtils.isEmpty(gas_token)){
        		 kstr = new String[]{"step", "step2", "gas_token"};
        		 vstr = new String[]{UniSdkUtils.getStep(myCtx, 0), UniSdkUtils.getStep(myCtx, 1), gas_token};
        		 json = StrUtil.getAppendedJsonStr(configValues.get(key), kstr, vstr);
        	} else {
	            kstr = new String[]{"step", "step2"};
	            vstr = new String[]{UniSdkUtils.getStep(myCtx, 0), UniSdkUtils.getStep(myCtx, 1)};
	            json = StrUtil.getAppendedJsonStr(configValues.get(key), kstr, vstr);
        	}
            return json;
        }
        else if("DCTOOL_DEVICEINFO".equals(key)){

            // Built fresh on every read from live device data: network, memory total and idle,
            // CPU, device id, model, OS and transid.
            JSONObject json = new JSONObject();
            String net_type="";
            net_type = UniSdkUtils.ntGetNetworktype(myCtx);
            String[] MemArr= UniSdkUtils.getRamMemory(myCtx);
            String cpuModel = UniSdkUtils.ntGetCpuName();
            String cpuClockSpeed=UniSdkUtils.getCurCpuFreq();
            String dvcId=UniSdkUtils.getDeviceUDID(myCtx);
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
            // UDID, UNISDK_DEVICE_ID and OAID are always computed live, so values stored under
            // these keys with setPropStr are never returned here.
            return UniSdkUtils.getDeviceUDID(myCtx);
        } else if("UNISDK_DEVICE_ID".equals(key)) {
            return UniSdkUtils.getUnisdkDeviceId(myCtx);
        } else if("OAID".equals(key)) {
            return UniSdkUtils.getOAID(myCtx);
        } else if(configValues.containsKey(key)){
            return configValues.get(key);
        }
        else if ("TRANS_ID".equals(key)){
            return UniSdkUtils.getTransid(myCtx);
        }
        return null;
    }
    @Override
    public String getPropStr(String key, String defValue) {
        // Example: a stored "" returns defValue, just like a missing key.
        String v = getPropStr(key);
        if (TextUtils.isEmpty(v)) {
            return defValue;
        }
        return v;
    }
    

    @Override
    public void setPropStr(String key, String value) {
        key = convertKey(key);
        UniSdkUtils.d(TAG, "key:" + key + ",val:" + value);
        if(value == null){
            configValues.remove(key);
        } else {
            if("FULL_UIN".equals(key)) {
                setPropStr("UIN", value.substring(0, value.lastIndexOf("@")));
            }
            this.configValues.put(key, value);
            // GAS3_UID keeps the last non-empty UIN even after resetCommonProp removes UIN, which
            // is what the GAS3_UID fallback in createOrder and queryMpayResult relies on.
            if(!"".equals(value) && "UIN".equals(key)) {
                this.configValues.put("GAS3_UID", value);
            }
        }
        // Only for the game id "g18" each USERINFO_AID change, including removal, is recorded in a
        // client log, with "empty" in place of an empty value.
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
        // Example: "12" gives 12; "abc" or "" gives defValue; a missing key gives defValue.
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
        // Marks the player as logged out and removes UIN and SESSION, so getPropStr returns null
        // for them; GAS3_UID stays.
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
        // A guest session counts as logged in even when LOGIN_STAT is 0.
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
        // The view is pushed to the children first, and each instance registers itself as a
        // surface callback, so each one tracks GL readiness and its own queue.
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
        // Logs on every call, and getPropStr is called twice.
        UniSdkUtils.i(TAG, "APP_CHANNEL:" + getPropStr("APP_CHANNEL"));
        return getPropStr("APP_CHANNEL");
    }

    @Override
    public String getPayChannel() {
        if (payChannelManager != null && payChannelManager.allyPayEnabled()) {
            return "allysdk";
        }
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
        if (!OrderInfo.hasProduct(pid)) {
            return "";
        }
        OrderInfo info = new OrderInfo(pid);
        String orderChannel = info.getOrderChannel();
        if (isCmccPayChannel() && (orderChannel.equals("g_10086") || orderChannel.equals("mm_10086"))) {
            orderChannel = cmccPayType;
        }
        return orderChannel;
    }
    
    @Override
    public void ntOpenExitView() {
        // Preference order: this instance's own flag, then the child for the SIM's carrier channel
        // (falling back to g_10086 for mm_10086), then the first child with FEATURE_EXIT_VIEW.
        if(hasFeature("FEATURE_EXIT_VIEW")) {
            ((Activity)myCtx).runOnUiThread(new Runnable() {
                public void run() {
                    if(getPropInt("FEATURE_EXIT_VIEW", 0) != 0){
                        openExitView();
                    } else {
                        String imsiStr = getChannelByImsi();
                        SdkBase sdkByImsi = sdkInstMap.get(imsiStr);
                        if(sdkByImsi == null && "mm_10086".equals(imsiStr)){
                            sdkByImsi = sdkInstMap.get("g_10086");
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
        // Lifecycle fan-out used by every handleOn* method: pay children, login children, then
        // this instance. An instance that sets CALL_LIFECYCLE_AFTER_INIT is skipped until its
        // channel is in initedChannels. A ConcurrentModificationException ends the pass silently,
        // skipping the rest.
        try{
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
        // Same fan-out as handleOnStart; the web view proxy is paused after the try block, so it
        // pauses even when the pass ends early.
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
    /**
     * Pay timing for detect data: set when dispatchCheckOrder routes an order and when
     * checkOrderDone runs.
     */
    private long payStartTime;
    private long payDoneTime;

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
            // Here the own-instance check returns instead of skipping, with the same effect of not
            // calling this instance's hook.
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
            // Each instance that resumes also replays its buffered extendFuncCall requests, so
            // buffered callbacks reach the game on the first resume even if ntLogin never ran.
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

            if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) == 0 || initedChannels.contains(getChannel())) {
                sdkOnResume();
                flushPendingExtendFuncs();
            }
        } catch (final ConcurrentModificationException e) {
        }

        // Outside the try block, so the web view proxy resumes even if the pass ended early.
        WebViewProxy.getInstance().onResume();
    }

    // runs the queued extendFuncCall requests once
    private void flushPendingExtendFuncs(){
        // The flag is set before the replay so extendFuncCall delivers each replayed request
        // directly instead of buffering it again; this is the only place it becomes true, so the
        // replay happens once per instance.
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
        // Same fan-out and skip rules as handleOnStop.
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
        // Activity results reach every eligible instance, not only the one that started the
        // activity.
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
    @Override
    public boolean handleOnKeyDown(final int keyCode, final KeyEvent event) {
        // Only this instance is asked; children never see key events through this path.
        if (getPropInt("CALL_LIFECYCLE_AFTER_INIT", 0) != 0) {
            if (!initedChannels.contains(getChannel())) {
                return false;
            }
        }

        return sdkOnKeyDown(keyCode, event);
    }

    @Override
    public void ntInit(final OnFinishInitListener onInitListener) {
        // Sends detect condition 60 on every call, even when init has already finished and the
        // call returns below.
        ntInitStartTime = System.currentTimeMillis();

        //log detect
        uploadDetectData(getDetectData(60, 0, ""));

        if (hasInitAlready()) {
            UniSdkUtils.i("UniSDK Base", "ntInit already");
            return;
        }

        {
            // Utility setup and checks run before any channel init.
            UniSdkUtils.setupBeforeInit();
            UniSdkUtils.checkBeforeInit();
        }

        if (Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }

        // Records the primary app channel and platform under both SOURCE_* and PRI_* keys;
        // createOrder, buildSauthQuery and getJFSauthJson read them.
        String sac = getAppChannel();
        String sp = getPlatform();
        UniSdkUtils.d("UniSDK Base", "sac = " + sac + ", sp = " + sp);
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

                boolean ngDeviceIsOpen = false;
                boolean ngDeviceIsPostInfoInInit = false;

                HashMap<String, Boolean> sdkSwitcherMap = SDKSwitcher.getInstance().getSDKSwitcherMap();
                if (sdkSwitcherMap != null) {
                    UniSdkUtils.i("UniSDK Base", "switcherMap =" + sdkSwitcherMap.toString());
                    // Switches missing from the map stay false.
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

        // Both queues must be ready before any child init can enqueue requests; only the "UniSDK"
        // queue gets a shared result handler.
        HTTPQueue.getInstance("UniSDK").init(myCtx, httpCallback);
        HTTPQueue.getInstance("PAY").init(myCtx, null);

        UniSdkUtils.d("UniSDK Base", "needCheckChannelRemote()=" + isCmccPayChannel());
        // When the CMCC pay type applies, it starts from DEFAULT_CMCC_PAYTYPE (default "mm_10086")
        // and a remote query may replace it later.
        if (isCmccPayChannel()) {
        	cmccPayType = getPropStr("DEFAULT_CMCC_PAYTYPE", "mm_10086");
        	queryCmccPaytype();
        }

        // 判断登录SDK，若存在，优先初始化
        initSdkByIndex(0, onInitListener);

        // reflective integrity check via Checker.getRandom
        Context ctx = this.myCtx;
        // Looks up a static two-argument method by reflection and calls it with 0 and with 1;
        // equal nonzero results are logged as an error. Any Throwable, including a missing class
        // or method, is only logged as a warning, so init goes on either way.
        try {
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
     * Inits instances one at a time: indices below the login child count pick login children, the
     * next ones pick pay children, and an index past both inits this instance. Example with 1
     * login and 2 pay children: 0 login child, 1 and 2 pay children, 3 self. Each child's callback
     * moves to the next index only for code 0 or 2.
     */
    private void initSdkByIndex(final int index, final OnFinishInitListener listener) {
        if (index >= (sdkInstMap.size() + loginSdkInstMap.size())) {
            // DEBUG_MODE 1 turns debug mode on; any other value turns it off.
            if (1 == this.getPropInt("DEBUG_MODE", 0)) {
                this.setDebugMode(true);
            } else {
                this.setDebugMode(false);
            }

            // SPLASH_SECOND 1 shows a second splash after a successful init (code 0 or 2); the
            // splash click reaches the game through onClickSplashDone.
            int isSplash = SdkMgr.getInst().getPropInt("SPLASH_SECOND", 0);
            UniSdkUtils.d("UniSDK Base", "ConstProp.SPLASH_SECOND:" + isSplash);
            if (1 == isSplash) {
                this.init(new OnFinishInitListener() {
                    @Override
                    public void finishInit(int code) {
                        ntInitEndTime = System.currentTimeMillis();
                        UniSdkUtils.d("UniSDK Base", " ntInit code: "+code);

                        {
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

                        // hasInit is set before the game hears the result, so a repeated ntInit
                        // from inside the listener returns early.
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


            // The own channel is marked inited as soon as init is called, before it reports back,
            // so lifecycle events can reach it during its init.
            initedChannels.add(this.getChannel());

            if (myCtx != null) {
                // Shows a setup alert when JF_GAMEID, or else JF_LOG_KEY, is missing; init itself
                // is not stopped.
                if (TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_GAMEID"))) {
                    StrUtil.showAlertDialog((Activity) myCtx, "", "no JF_GAMEID \n" + payHintText);
                } else {
                    if (TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_LOG_KEY"))) {
                        StrUtil.showAlertDialog((Activity) myCtx, "", "no JF_LOG_KEY \n" + payHintText);
                    }
                }
            }

            // The open log is attempted on the first launch only; the flag is cleared even when
            // saveLogToJFOnOpen returns early for missing settings, so that launch's log is not
            // retried.
            if (myCtx != null && getSharedPref().getBoolean("UniSDK_FirstOpen", true)) {
                saveLogToJFOnOpen(); // 首次启动保存
                getSharedPref().edit().putBoolean("UniSDK_FirstOpen", false).commit();
            }

            // check features
            {
                // Example: JF_GAMEID "g1", channel "abc" and version "1.0" fetch the md5 of
                // "g1.abc.1.0.json" under the feature base, and FeatureMd5Listener handles the
                // result.
                String featurebase = SdkMgr.getInst().getPropInt("EB", -1) == 1
                        ? "https://update.sdk-global.example/feature/"
                        : "https://update.sdk-main.example/feature/";
                String fverStr = getSDKVersion();

                String furl = featurebase + String.format("%s.%s.%s.json", SdkMgr.getInst().getPropStr("JF_GAMEID"), getChannel(), fverStr);
                String murl = furl + ".md5";


                UniSdkUtils.d("UniSDK FeatureUpdate", "feature md5 url:" + murl);
                NetUtil.wgetIncludeNewLine(murl, new FeatureMd5Listener(SdkBase.this, furl, false));
            }


            return;
        }

        SdkBase theSdk = null;
        if (index < loginSdkInstMap.size()) {
            // Picks by position in keySet().toArray(), whose order HashMap does not define; it
            // stays stable only while the map is not changed during init.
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
                // Codes 0 and 2 both count as success; any other code stops the chain and reports
                // 1 to the game, so later instances are never initialised.
                if (code == 0 || code == 2) {
                    initSdkByIndex(index + 1, listener);
                } else {
                    onInitStepFinished(SdkBase.this, listener, 1);
                }
            }
        });

        // Added as soon as init is called, before the child reports back.
        initedChannels.add(theSdk.getChannel());
    }
    protected boolean hasInitAlready() {
        // True once this instance's init has reported back, until resetFields clears it.
        if (hasInit) {
            return true;
        }
        return false;
    }

    public String getDetectData(int condition, int code, String reason) {
        // Builds one detect record, or returns null when any instance has NOT_ENABLE_DETECT. Time
        // cost: conditions 7 and 37 use the init span, 8 and 38 the login span, 9 and 39 the pay
        // span; 8 and 9 also add error_log, e.g. condition 8 code 5 gives "SDK Login failed. STATE
        // : 5". Condition 60 omits time_cost.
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
            // product is XM_GAMEID when set, otherwise JF_GAMEID.
            detectObj.put("product", TextUtils.isEmpty(xmGameId) ? SdkMgr.getInst().getPropStr("JF_GAMEID") : xmGameId);
            detectObj.put("push_time", "" + System.currentTimeMillis() / 1000L);
            detectObj.put("data_source", "unisdk");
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
        // A null record, which getDetectData returns when detect is off, is skipped here with a
        // warning.
        if (TextUtils.isEmpty(jsonStr)) {
            UniSdkUtils.w("UniSDK Base", "detect jsonStr is empty");
            return;
        }
        // Static, so it reads EB from the manager instance and uses the shared "UniSDK" queue
        // whichever instance calls it.
        String detectUrl = SdkMgr.getInst().getPropInt("EB", -1) == 1
                ? "https://detect.sdk-global.example/client/mobile_upload"
                : "https://detect.sdk-main.example/client/mobile_upload";
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = detectUrl;
        item.bSync = true;
        item.setBody(jsonStr);
        item.transParam = "DETECT";
        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    /**
     * Stores under the same key space as setPropStr, including its aliases and side effects.
     */
    @Override
    public void setUserInfo(String key, String value) {
        setPropStr(key, value);
    }

    @Override
    public String getUserInfo(String key) {
        return getPropStr(key);
    }
	
	@Override
	public void ntUpLoadUserInfo() {
		UniSdkUtils.d("UniSDK Base", "ntUpLoadUserInfo");
		// Both a null context and a guest session return without calling anything; otherwise
		// children upload before this instance.
		if (myCtx == null) {
			return;
		}
        if (rejectIfGuestLogined("ntUpLoadUserInfo")) {
            return;
        }

		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				for(String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).upLoadUserInfo();
				}
				upLoadUserInfo();
			}
		});
	}

	@Override
	public void ntAntiAddiction(final String reason) {
        // Guest sessions are refused with a guestNotAllow callback; otherwise only this instance's
        // hook runs.
        if (rejectIfGuestLogined("ntAntiAddiction")) {
            return;
        }

		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				antiAddiction(reason);
			}
		});
	}

	@Override
	public void ntDoSdkRealNameRegister() {
        if (rejectIfGuestLogined("ntDoSdkRealNameRegister")) {
            return;
        }
		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				doSdkRealNameRegister();
			}
		});
	}

	@Override
	public void ntGuestBind() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				if (hasGuestLogined()) {
					sdkInstMap.get("ngguest").guestBind();
					return;
				}
				guestBind();
			}
		});
	}

	@Override
	public void setQueryFriendListener(QueryFriendListener listener, int callerThread) {
		// Pushed to both pay and login children; all friend, invite and daren callbacks read
		// FRIEND_CALLER_THREAD.
		for(String key : sdkInstMap.keySet()) {
			sdkInstMap.get(key).setQueryFriendListener(listener, callerThread);
		}

		for(String key : loginSdkInstMap.keySet()) {
			loginSdkInstMap.get(key).setQueryFriendListener(listener, callerThread);
		}

		queryFriendListener = listener;
		setPropInt("FRIEND_CALLER_THREAD", callerThread);
	}

	@Override
	public void ntApplyFriend(final String friendId) {
        if (rejectIfGuestLogined("ntApplyFriend")) {
            return;
        }
		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				applyFriend(friendId);
			}
		});
	}

	/**
	 * FRIEND_CALLER_THREAD 2 queues the callback for the GL thread; any other value posts it to
	 * the UI thread, never calling it synchronously.
	 */
	public void applyFriendFinished(final boolean success) {
		if (queryFriendListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}

		if (getPropInt("FRIEND_CALLER_THREAD", 0x01) == 0x02) {
			runOnGLThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onQueryFriendListFinished, current thread=" + Thread.currentThread().getId());
					queryFriendListener.onApplyFriendFinished(success);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onQueryFriendListFinished, current thread=" + Thread.currentThread().getId());
					queryFriendListener.onApplyFriendFinished(success);
				}
			});
		}
	}

	@Override
	public void ntQueryFriendList() {
        if (rejectIfGuestLogined("ntQueryFriendList")) {
            return;
        }
		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				queryFriendList();
			}
		});
	}

	@Override
	public void ntQueryFriendListInGame() {
        if (rejectIfGuestLogined("ntQueryFriendListInGame")) {
            return;
        }
		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				queryFriendListInGame();
			}
		});
	}

	/**
	 * Same thread rule as applyFriendFinished; the list object is passed through unchanged.
	 */
	public void queryFriendListInGameFinished(final List<AccountInfo> accounts) {
		if (queryFriendListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}

		if (getPropInt("FRIEND_CALLER_THREAD", 0x01) == 0x02) {
			runOnGLThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onQueryFriendListInGameFinished, current thread=" + Thread.currentThread().getId());
					queryFriendListener.onQueryFriendListInGameFinished(accounts);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onQueryFriendListInGameFinished, current thread=" + Thread.currentThread().getId());
					queryFriendListener.onQueryFriendListInGameFinished(accounts);
				}
			});
		}
	}

	public void queryFriendListFinished(final List<AccountInfo> accounts) {
		if (queryFriendListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}

		if (getPropInt("FRIEND_CALLER_THREAD", 0x01) == 0x02) {
			runOnGLThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onQueryFriendListFinished, current thread=" + Thread.currentThread().getId());
					queryFriendListener.onQueryFriendListFinished(accounts);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onQueryFriendListFinished, current thread=" + Thread.currentThread().getId());
					queryFriendListener.onQueryFriendListFinished(accounts);
				}
			});
		}
	}

	@Override
	public void ntQueryAvailablesInvitees() {
        if (rejectIfGuestLogined("ntQueryAvailablesInvitees")) {
            return;
        }
		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				queryAvailablesInvitees();
			}
		});
	}

	public void queryAvailablesInviteesFinished(final List<AccountInfo> accounts) {
		if (queryFriendListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}

		if (getPropInt("FRIEND_CALLER_THREAD", 0x01) == 0x02) {
			runOnGLThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onQueryAvailablesInviteesFinished, current thread=" + Thread.currentThread().getId());
					queryFriendListener.onQueryAvailablesInviteesFinished(accounts);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onQueryAvailablesInviteesFinished, current thread=" + Thread.currentThread().getId());
					queryFriendListener.onQueryAvailablesInviteesFinished(accounts);
				}
			});
		}
	}

	@Override
	public void ntQueryMyAccount() {
        if (rejectIfGuestLogined("ntQueryMyAccount")) {
            return;
        }
		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				queryMyAccount();
			}
		});
	}

	public void queryMyAccountFinished(final AccountInfo account) {
		if (queryFriendListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}

		if (getPropInt("FRIEND_CALLER_THREAD", 0x01) == 0x02) {
			runOnGLThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onQueryMyAccountFinished, current thread=" + Thread.currentThread().getId());
					queryFriendListener.onQueryMyAccountFinished(account);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onQueryMyAccountFinished, current thread=" + Thread.currentThread().getId());
					queryFriendListener.onQueryMyAccountFinished(account);
				}
			});
		}
	}

	/**
	 * Pushed to both maps; rank and achievement callbacks read RANK_CALLER_THREAD.
	 */
	@Override
	public void setQueryRankListener(QueryRankListener listener, int callerThread) {
		for(String key : sdkInstMap.keySet()) {
			sdkInstMap.get(key).setQueryRankListener(listener, callerThread);
		}

		for(String key : loginSdkInstMap.keySet()) {
			loginSdkInstMap.get(key).setQueryRankListener(listener, callerThread);
		}

		queryRankListener = listener;
		setPropInt("RANK_CALLER_THREAD", callerThread);
	}

	@Override
	public void ntQueryRank(final QueryRankInfo info) {
        if (rejectIfGuestLogined("ntQueryRank")) {
            return;
        }
		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				// Every pay child is asked to query the same rank before this instance, so several
				// children may each call queryRankFinished.
				for(String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).queryRank(info);
				}
				queryRank(info);
			}
		});
	}

	/**
	 * RANK_CALLER_THREAD 2 uses the GL thread, otherwise the UI thread.
	 */
	public void queryRankFinished(final List<AccountInfo> accounts) {
		if (queryRankListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryRankListener not set");
			return;
		}

		if (getPropInt("RANK_CALLER_THREAD", 0x01) == 0x02) {
			runOnGLThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "queryRankFinished, current thread=" + Thread.currentThread().getId());
					queryRankListener.onQueryRankFinished(accounts);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "queryRankFinished, current thread=" + Thread.currentThread().getId());
					queryRankListener.onQueryRankFinished(accounts);
				}
			});
		}
	}

	@Override
	public void ntUpdateRank(final String key, final double value) {
        if (rejectIfGuestLogined("ntUpdateRank")) {
            return;
        }
		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				for(String key1 : sdkInstMap.keySet()) {
					sdkInstMap.get(key1).updateRank(key, value);
				}
				updateRank(key, value);
			}
		});
	}

	public void updateRankFinished(final boolean success) {
		if (queryRankListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryRankListener not set");
			return;
		}

		if (getPropInt("RANK_CALLER_THREAD", 0x01) == 0x02) {
			runOnGLThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "updateRankFinished, current thread=" + Thread.currentThread().getId());
					queryRankListener.onUpdateRankFinished(success);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "updateRankFinished, current thread=" + Thread.currentThread().getId());
					queryRankListener.onUpdateRankFinished(success);
				}
			});
		}
	}

	/**
	 * Reports through the rank listener, under the same thread property as the rank callbacks.
	 */
	public void updateAchievementFinished(final boolean success) {
		if (queryRankListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryRankListener not set");
			return;
		}

		if (getPropInt("RANK_CALLER_THREAD", 0x01) == 0x02) {
			runOnGLThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "updateAchievementFinished, current thread=" + Thread.currentThread().getId());
					queryRankListener.onUpdateAchievement(success);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "updateAchievementFinished, current thread=" + Thread.currentThread().getId());
					queryRankListener.onUpdateAchievement(success);
				}
			});
		}
	}

	/**
	 * Quest callbacks read QUEST_CALLER_THREAD, set here for this instance and passed on to each
	 * child.
	 */
	@Override
	public void setQuestListener(OnQuestListener listener, int callerThread) {
		for(String key : sdkInstMap.keySet()) {
			sdkInstMap.get(key).setQuestListener(listener, callerThread);
		}
		
		for(String key : loginSdkInstMap.keySet()) {
			loginSdkInstMap.get(key).setQuestListener(listener, callerThread);
		}
		
		questListener = listener;
		setPropInt("QUEST_CALLER_THREAD", callerThread);
	}

	public void onQuestCompleted(final String questId) {
		if (questListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnQuestListener not set");
			return;
		}

		if (getPropInt("QUEST_CALLER_THREAD", 0x01) == 0x02) {
			runOnGLThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onQuestCompleted, current thread=" + Thread.currentThread().getId());
					questListener.onQuestCompleted(questId);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onQuestCompleted, current thread=" + Thread.currentThread().getId());
					questListener.onQuestCompleted(questId);
				}
			});
		}
	}

	@Override
	public void ntShare(final ShareInfo info) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				// Asks the pay children and then the login children for a preferred share channel;
				// the first non-empty answer wins and that instance shares. With none, ngshare
				// takes the listed platform codes, ngshare_compat takes everything when present,
				// and this instance's share is the last fallback.
				String channel = "";
				for (String key: sdkInstMap.keySet()) {
					channel = sdkInstMap.get(key).specialShareChannel(info);
					if (!TextUtils.isEmpty(channel)) {
						break;
					}
				}
				if (TextUtils.isEmpty(channel)) {
					for (SdkBase sdkBase: loginSdkInstMap.values()) {
						channel = sdkBase.specialShareChannel(info);
						if (!TextUtils.isEmpty(channel)) {
							break;
						}
					}
				}
				if(!TextUtils.isEmpty(channel)) {
					// A named channel that is in neither map makes the share do nothing.
					if(sdkInstMap.containsKey(channel)) {
						sdkInstMap.get(channel).share(info);
					} else if(loginSdkInstMap.containsKey(channel)) {
						loginSdkInstMap.get(channel).share(info);
					}
				} else {
					int platform = info.getShareChannel();
					UniSdkUtils.d("UniSDK Base", "ntShare platform:" + platform);
					if (!sdkInstMap.isEmpty() && sdkInstMap.containsKey("ngshare")
							&& (100 == platform
							|| 117 == platform
							|| 105 == platform
							|| 106 == platform
							|| 101 == platform
							|| 102 == platform
							|| 118 == platform
							|| 103 == platform
							|| 104 == platform)) {
						UniSdkUtils.d("UniSDK Base", "call ngshare");
						sdkInstMap.get("ngshare").share(info);
					} else if (!sdkInstMap.isEmpty() && sdkInstMap.containsKey("ngshare_compat")) {
						sdkInstMap.get("ngshare_compat").share(info);
					} else {
						share(info);
					}
				}
			}
		});
	}

	@Override
	public boolean ntCheckArgs(final ShareInfo info) {
		// Every pay child must accept the arguments; the first refusal returns false before this
		// instance is asked.
		UniSdkUtils.d("UniSDK Base", "call ntCheckArgs");
				for(String key : sdkInstMap.keySet()) {
					if(!sdkInstMap.get(key).checkArgs(info)) {
						return false;
					}
				}
				return checkArgs(info);
	}

	public void ntOpenGmView() {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				openGmView();
			}
		});
	}

	public boolean isValidOrderId(String orderId) {
		// Counts UTF-16 characters: 64 passes, 65 is refused; a null id would throw.
		return orderId.length() <= 64;
	}

	@Override
	public void ntGameLoginSuccess() {
		// On the UI thread: board hooks around a detect record (condition 38, code 0), a gas3
		// product query when configured, and one PayChannelManager created when an "allysdk" child
		// exists. Then gameLoginSuccess, queryInventory and anonymousLogin run on each pay child
		// and on this instance.
		if (myCtx == null) {
			UniSdkUtils.d("UniSDK Base", "call ntGameLoginSuccess, myCtx null");
			return;
		}
		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				boardNGAccountGuest();
				uploadDetectData(getDetectData(38, 0, ""));
				boardNGPayment();

				if (SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3") || SdkMgr.getInst().hasFeature("UNISDK_JF_GAS3_WEB")) {
					JfGas jfGas = new JfGas(SdkBase.this);
					jfGas.queryProduct(null);
				}
				// Created only once; later calls keep the first manager.
				if (sdkInstMap.get("allysdk") != null && payChannelManager == null) {
					payChannelManager = new PayChannelManager(SdkBase.this);
					payChannelManager.initAsync();
				}


				for(String key : sdkInstMap.keySet()) {
					SdkBase base = sdkInstMap.get(key);
					base.gameLoginSuccess();
					base.queryInventory();
					base.anonymousLogin();
				}
				gameLoginSuccess();
				queryInventory();
				anonymousLogin();
			}
		});
	}

	public PayChannelManager getPayChannelManager() {
		return this.payChannelManager;
	}

	@Override
	public void ntConsume(final OrderInfo info) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				// Consumes through the instance that owns the order's channel; an unregistered
				// channel falls back to this instance with a warning.
				String orderChannel = info.getOrderChannel();
				String loginChannel = getChannel();

				if (orderChannel.equals(loginChannel)) {
					consume(info);
				} else {
					SdkBase orderStoreSdk = sdkInstMap.get(orderChannel);
					if (orderStoreSdk != null) {
						orderStoreSdk.consume(info);
					} else {
						// fall back to the login channel when no SDK is registered for the order's channel
						UniSdkUtils.w("UniSDK Base", "orderChannel SdkBase is null, use login channel: " + getChannel() );
						consume(info);
					}

				}
			}
		});
	}

	@Override
	public void ntShowDaren() {
        if (rejectIfGuestLogined("ntShowDaren")) {
            return;
        }
		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				showDaren();
			}
		});
	}

	@Override
	public void ntIsDarenUpdated() {
        if (rejectIfGuestLogined("ntIsDarenUpdated")) {
            return;
        }
		if (myCtx == null) {
			return;
		}

		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				isDarenUpdated();
			}
		});
	}

	@Override
	public boolean ntHasNotification() {
		// Synchronous and own-instance only; children are not asked.
		return hasNotification();
	}

	/**
	 * Same thread rule as the other friend callbacks.
	 */
	public void isDarenUpdatedFinished(final boolean hasNotice) {
		if (queryFriendListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}

		if (getPropInt("FRIEND_CALLER_THREAD", 0x01) == 0x02) {
			runOnGLThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "isDarenUpdateFinished, current thread=" + Thread.currentThread().getId());
					queryFriendListener.onIsDarenUpdated(hasNotice);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				public void run() {
					UniSdkUtils.i("UniSDK Base", "isDarenUpdateFinished, current thread=" + Thread.currentThread().getId());
					queryFriendListener.onIsDarenUpdated(hasNotice);
				}
			});
		}
	}

	/**
	 * PUSH_CALLER_THREAD 2 uses the GL thread; 1 or any other value posts to the UI thread.
	 */
	public void cancelLocalPushFinished(final boolean succeed) {
		if(pushListener == null) {
			UniSdkUtils.e("UniSDK Base", "pushListener not set");
			return;
		}

		if(getPropInt("PUSH_CALLER_THREAD", 1) == 2) { // 1 on ui thread (default), 2 on gl thread
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onCancelLocalPushFinished, current thread=" + Thread.currentThread().getId());
					pushListener.onCancelLocalPushFinished(succeed);
				}
			});
		} else
		{
			((Activity)myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onCancelLocalPushFinished, current thread=" + Thread.currentThread().getId());
					pushListener.onCancelLocalPushFinished(succeed);
				}
			});
		}
	}

	/**
	 * SHARE_CALLER_THREAD 2 uses the GL thread, otherwise the UI thread.
	 */
	public void shareFinished(final boolean succeed) {
		if (this.shareListener == null) {
			UniSdkUtils.e("UniSDK Base", "shareListener not set");
			return;
		}

		if (getPropInt("SHARE_CALLER_THREAD", 1) == 2) { // 1 on ui thread (default), 2 on gl thread
			this.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"shareFinished, current thread="
									+ Thread.currentThread().getId());
					shareListener.onShareFinished(succeed);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"shareFinished, current thread="
									+ Thread.currentThread().getId());
					shareListener.onShareFinished(succeed);
				}
			});
		}
	}

	@Override
	public void setShareListener(OnShareListener listener, int threadMode) {

		// Children receive the listener but not the thread mode property, unlike setPushListener.
		for(String key : sdkInstMap.keySet())
		{
			SdkBase sdk=sdkInstMap.get(key);
			sdk.setShareListener(listener, threadMode);
		}
		for(String key : loginSdkInstMap.keySet())
		{
			SdkBase sdk=loginSdkInstMap.get(key);
			sdk.setShareListener(listener, threadMode);
		}

		shareListener = listener;
		setPropInt("SHARE_CALLER_THREAD", threadMode); // 1 on ui thread (default), 2 on gl thread
	}

	/**
	 * Same thread rule as cancelLocalPushFinished.
	 */
	public void sendPushNotificationFinished(final boolean succeed) {
		if(pushListener == null) {
			UniSdkUtils.e("UniSDK Base", "pushListener not set");
			return;
		}

		if(getPropInt("PUSH_CALLER_THREAD", 1) == 2) { // 1 on ui thread (default), 2 on gl thread
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onSendPushNotificationFinished, current thread=" + Thread.currentThread().getId());
					pushListener.onSendPushNotificationFinished(succeed);
				}
			});
		} else
		{
			((Activity)myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onSendPushNotificationFinished, current thread=" + Thread.currentThread().getId());
					pushListener.onSendPushNotificationFinished(succeed);
				}
			});
		}
	}

	/**
	 * The local notification id is passed through to the listener.
	 */
	public void sendLocalNotificationFinished(final int id) {
		if(pushListener == null) {
			UniSdkUtils.e("UniSDK Base", "pushListener not set");
			return;
		}

		if(getPropInt("PUSH_CALLER_THREAD", 1) == 2) { // 1 on ui thread (default), 2 on gl thread
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onSendLocalNotificationFinished, current thread=" + Thread.currentThread().getId());
					pushListener.onSendLocalNotificationFinished(id);
				}
			});
		} else
		{
			((Activity)myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onSendLocalNotificationFinished, current thread=" + Thread.currentThread().getId());
					pushListener.onSendLocalNotificationFinished(id);
				}
			});
		}
	}

	/**
	 * Same thread rule as the other push callbacks.
	 */
	public void getUserPushFinished(final boolean enable) {
		if(pushListener == null) {
			UniSdkUtils.e("UniSDK Base", "pushListener not set");
			return;
		}

		if(getPropInt("PUSH_CALLER_THREAD", 1) == 2) { // 1 on ui thread (default), 2 on gl thread
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onGetUserPushFinished, current thread=" + Thread.currentThread().getId());
					pushListener.onGetUserPushFinished(enable);
				}
			});
		} else
		{
			((Activity)myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onGetUserPushFinished, current thread=" + Thread.currentThread().getId());
					pushListener.onGetUserPushFinished(enable);
				}
			});
		}
	}

	/**
	 * Connection callbacks read PUSH_CALLER_THREAD, which setPushListener and setConnectListener
	 * both write, so the listener set last decides the thread for both.
	 */
	public void connectToChannelFinished(final int nRet) {
		if (this.connectListener == null) {
			UniSdkUtils.e("UniSDK Base", "connectListener not set");
			return;
		}

		if (getPropInt("PUSH_CALLER_THREAD", 1) == 2) { 
			// 1 on ui thread (default), 2 on gl thread
			this.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onConnectToChannelFinished, current thread="
									+ Thread.currentThread().getId());
					connectListener.onConnectToChannelFinished(nRet);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onConnectToChannelFinished, current thread="
									+ Thread.currentThread().getId());
					connectListener.onConnectToChannelFinished(nRet);
				}
			});
		}
	}

	/**
	 * Same thread rule as connectToChannelFinished.
	 */
	public void disConnectToChannelFinished(final int nRet) {
		if (this.connectListener == null) {
			UniSdkUtils.e("UniSDK Base", "connectListener not set");
			return;
		}

		if (getPropInt("PUSH_CALLER_THREAD", 1) == 2) { 
			// 1 on ui thread (default), 2 on gl thread
			this.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onDisConnectToChannelFinished, current thread="
									+ Thread.currentThread().getId());
					connectListener.onDisConnectToChannelFinished(nRet);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onDisConnectToChannelFinished, current thread="
									+ Thread.currentThread().getId());
					connectListener.onDisConnectToChannelFinished(nRet);
				}
			});
		}
	}

	/**
	 * Same thread rule as connectToChannelFinished; success is passed through.
	 */
	public void selectChannelOptionFinished(final boolean success) {
		if (this.connectListener == null) {
			UniSdkUtils.e("UniSDK Base", "connectListener not set");
			return;
		}

		if (getPropInt("PUSH_CALLER_THREAD", 1) == 2) { 
			// 1 on ui thread (default), 2 on gl thread
			this.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onDisConnectToChannelFinished, current thread="
									+ Thread.currentThread().getId());
					connectListener.onSelectChannelOptionFinished(success);
				}
			});
		} else {
			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base",
							"onDisConnectToChannelFinished, current thread="
									+ Thread.currentThread().getId());
					connectListener.onSelectChannelOptionFinished(success);
				}
			});
		}
	}

	/**
	 * method must match exactly one of "onRewarded()", "onOpened()", "onFailed()" or "onClosed()";
	 * any other string calls nothing. SHOW_VIEW_THREAD 2 uses the GL thread.
	 */
	public void showViewFinished(final String method) {
		if (this.showViewListener == null) {
			UniSdkUtils.e("UniSDK Base", "showViewListener not set");
			return;
		}

		if (getPropInt("SHOW_VIEW_THREAD", 1) == 2) { // 1 on ui thread (default), 2 on gl thread
			this.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "showViewFinished, current thread=" + Thread.currentThread().getId());
					if ("onRewarded()".equals(method))
						showViewListener.onRewarded();
					if ("onOpened()".equals(method))
						showViewListener.onOpened();
					if ("onFailed()".equals(method))
						showViewListener.onFailed();
					if ("onClosed()".equals(method))
						showViewListener.onClosed();
				}
			});
		} else {

			((Activity) myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "showViewListener, current thread=" + Thread.currentThread().getId());
					if ("onRewarded()".equals(method))
						showViewListener.onRewarded();
					if ("onOpened()".equals(method))
						showViewListener.onOpened();
					if ("onFailed()".equals(method))
						showViewListener.onFailed();
					if ("onClosed()".equals(method))
						showViewListener.onClosed();
				}
			});
		}
	}

	/**
	 * Same thread rule as the other push callbacks.
	 */
	public void setUserPushFinished(final boolean succeed) {
		if(pushListener == null) {
			UniSdkUtils.e("UniSDK Base", "pushListener not set");
			return;
		}

		if(getPropInt("PUSH_CALLER_THREAD", 1) == 2) { // 1 on ui thread (default), 2 on gl thread
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onSetUserPushFinished, current thread=" + Thread.currentThread().getId());
					pushListener.onSetUserPushFinished(succeed);
				}
			});
		} else
		{
			((Activity)myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "onSetUserPushFinished, current thread=" + Thread.currentThread().getId());
					pushListener.onSetUserPushFinished(succeed);
				}
			});
		}
	}

	@Override
	public void setPushListener(OnPushListener listener, int threadMode) {

		// The thread mode is also written into each pay child's properties so that their callbacks
		// use the same thread; login children only get the listener.
		for(String key : sdkInstMap.keySet())
		{
			SdkBase sdk=sdkInstMap.get(key);
			sdk.setPushListener(listener, threadMode);
			sdk.setPropInt("PUSH_CALLER_THREAD", threadMode); // 1 on ui thread (default), 2 on gl thread
		}
		for(String key : loginSdkInstMap.keySet())
		{
			SdkBase sdk=loginSdkInstMap.get(key);
			sdk.setPushListener(listener, threadMode);
		}

		pushListener = listener;
		setPropInt("PUSH_CALLER_THREAD", threadMode); // 1 on ui thread (default), 2 on gl thread
	}

	@Override
	public void setConnectListener(OnConnectListener listener, int threadMode) {

		// Writes PUSH_CALLER_THREAD on pay children and here, shared with the push listener.
		for(String key : sdkInstMap.keySet())
		{
			SdkBase sdk=sdkInstMap.get(key);
			sdk.setConnectListener(listener, threadMode);
			sdk.setPropInt("PUSH_CALLER_THREAD", threadMode); // 1 on ui thread (default), 2 on gl thread
		}
        for(String key : loginSdkInstMap.keySet())
        {
            SdkBase sdk=loginSdkInstMap.get(key);
            sdk.setConnectListener(listener, threadMode);
        }

		connectListener = listener;
		setPropInt("PUSH_CALLER_THREAD", threadMode); // 1 on ui thread (default), 2 on gl thread
	}

	@Override
	public void setShowViewListener(OnShowViewListener listener, int threadMode) {

		// SHOW_VIEW_THREAD is set on pay children and here; login children only get the listener.
		for(String key : sdkInstMap.keySet())
		{
			SdkBase sdk=sdkInstMap.get(key);
			sdk.setShowViewListener(listener, threadMode);
			sdk.setPropInt("SHOW_VIEW_THREAD", threadMode); // 1 on ui thread (default), 2 on gl thread
		}
        for(String key : loginSdkInstMap.keySet())
        {
            SdkBase sdk=loginSdkInstMap.get(key);
            sdk.setShowViewListener(listener, threadMode);
        }

		showViewListener = listener;
		setPropInt("SHOW_VIEW_THREAD", threadMode); // 1 on ui thread (default), 2 on gl thread
	}

	@Override
	public void handleOnWindowFocusChanged(boolean hasFocus)
	{
		// Same skip rule as the other lifecycle handlers, without the
		// ConcurrentModificationException guard.
		UniSdkUtils.d("UniSDK Base", "handleOnWindowFocusChanged...") ;
		for(String key : sdkInstMap.keySet())
		{
			SdkBase sdk=sdkInstMap.get(key);
			if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(sdk.getChannel()))
				continue;

			sdk.sdkOnWindowFocusChanged(hasFocus);
		}
		for(String key : loginSdkInstMap.keySet())
		{
			SdkBase sdk=loginSdkInstMap.get(key);
			if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(sdk.getChannel()))
				continue;

			sdk.sdkOnWindowFocusChanged(hasFocus);
		}

		if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(this.getChannel()))
			return;

		this.sdkOnWindowFocusChanged(hasFocus);
	}

	@Override
	public void handleOnConfigurationChanged(Configuration newConfig) {
		// After the instances, the web view proxy is always told about the new configuration.
		UniSdkUtils.d("UniSDK Base", "handleOnConfigurationChanged...") ;
		for(String key : sdkInstMap.keySet())
		{
			SdkBase sdk=sdkInstMap.get(key);
			if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(sdk.getChannel()))
				continue;

			sdk.sdkOnConfigurationChanged(newConfig);
		}
		for(String key : loginSdkInstMap.keySet())
		{
			SdkBase sdk=loginSdkInstMap.get(key);
			if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(sdk.getChannel()))
				continue;

			sdk.sdkOnConfigurationChanged(newConfig);
		}

		if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)==0|| initedChannels.contains(this.getChannel()))
			this.sdkOnConfigurationChanged(newConfig);

		WebViewProxy.getInstance().onConfigChange(newConfig);
	}

	@Override
	public void handleOnSaveInstanceState(Bundle outState) {
		// All eligible instances write into the same Bundle, so their keys must not collide.
		for(String key : sdkInstMap.keySet())
		{
			SdkBase sdk=sdkInstMap.get(key);
			if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(sdk.getChannel()))
				continue;

			sdk.sdkOnSaveInstanceState(outState);
		}
		for(String key : loginSdkInstMap.keySet())
		{
			SdkBase sdk=loginSdkInstMap.get(key);
			if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(sdk.getChannel()))
				continue;

			sdk.sdkOnSaveInstanceState(outState);
		}

		if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(this.getChannel()))
			return;

		sdkOnSaveInstanceState( outState);
	}

	public void handleOnRestoreInstanceState(Bundle savedInstanceState) {
		// Same skip rule as handleOnSaveInstanceState.
		for(String key : sdkInstMap.keySet())
		{
			SdkBase sdk=sdkInstMap.get(key);
			if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(sdk.getChannel()))
				continue;

			sdk.sdkOnRestoreInstanceState(savedInstanceState);
		}
		for(String key : loginSdkInstMap.keySet())
		{
			SdkBase sdk=loginSdkInstMap.get(key);
			if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(sdk.getChannel()))
				continue;

			sdk.sdkOnRestoreInstanceState(savedInstanceState);
		}

		if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(this.getChannel()))
			return;

		sdkOnRestoreInstanceState( savedInstanceState);
	}

	@Override
	public void handleOnNewIntent(Intent intent) {
		// Every eligible instance sees the same Intent.
		for(String key : sdkInstMap.keySet())
		{
			SdkBase sdk=sdkInstMap.get(key);
			if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(sdk.getChannel()))
				continue;

			sdk.sdkOnNewIntent(intent);
		}
		for(String key : loginSdkInstMap.keySet())
		{
			SdkBase sdk=loginSdkInstMap.get(key);
			if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(sdk.getChannel()))
				continue;

			sdk.sdkOnNewIntent(intent);
		}

		if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(this.getChannel()))
			return;

		sdkOnNewIntent(intent);
	}

	@Override
	public void handleOnLowMemory() {
		// Same skip rule as the other lifecycle handlers.
		for(String key : sdkInstMap.keySet())
		{
			SdkBase sdk=sdkInstMap.get(key);
			if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(sdk.getChannel()))
				continue;

			sdk.sdkOnLowMemory();
		}
		for(String key : loginSdkInstMap.keySet())
		{
			SdkBase sdk=loginSdkInstMap.get(key);
			if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(sdk.getChannel()))
				continue;

			sdk.sdkOnLowMemory();
		}

		if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(this.getChannel()))
			return;

		sdkOnLowMemory();
	}

	@Override
	public void handleOnCreate(Bundle savedInstanceState) {
		// Same skip rule; any instance with CALL_LIFECYCLE_AFTER_INIT set misses onCreate, since
		// it arrives before ntInit.
		for(String key : sdkInstMap.keySet())
		{
			SdkBase sdk=sdkInstMap.get(key);
			if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(sdk.getChannel()))
			{
				continue;
			}
			sdk.sdkOnCreate(savedInstanceState);
		}
		for(String key : loginSdkInstMap.keySet())
		{
			SdkBase sdk=loginSdkInstMap.get(key);
			if (sdk.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(sdk.getChannel()))
				continue;

			sdk.sdkOnCreate(savedInstanceState);
		}

		if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(this.getChannel()))
			return;

		sdkOnCreate( savedInstanceState);
	}

	@Override
	public void ntMoreGame()
	{
		// Unlike the open-view methods, every instance with the flag shows its more-games view,
		// not only the first.
		if (hasFeature("FEATURE_HAS_MOREGAME_BTN")==false)
			return;

		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for(String key : sdkInstMap.keySet())
				{
					SdkBase sdk=sdkInstMap.get(key);
					int propVal=sdk.getPropInt("FEATURE_HAS_MOREGAME_BTN", 0);
					if (propVal!=0)
						sdk.moreGame();
				}

				int propVal=getPropInt("FEATURE_HAS_MOREGAME_BTN", 0);
				if (propVal!=0)
					moreGame();
			}
		});
	}

	@Override
	public String getSDKVersion(String channel)
	{
		// Joins the versions of every instance whose channel matches, own first, with "+".
		// Example: own channel "a" at "1.0" and a child "a" at "2.0" give "1.0+2.0"; no match
		// gives "".
		StringBuilder sb= new StringBuilder();
		if (channel.equals(this.getChannel()))
		{
			sb.append(this.getSDKVersion());
		}

		for(String key : sdkInstMap.keySet())
		{
			SdkBase sdk=sdkInstMap.get(key);
			if (channel.equals(sdk.getChannel())) {
				if (sb.length()>0)
					sb.append("+");

				sb.append(sdk.getSDKVersion());
			}
		}

		return sb.toString();
	}

	@Override
	public void ntPrePay() {
		// Guest sessions are refused; otherwise only this instance's prePay runs.
		if (rejectIfGuestLogined("ntPrePay"))
			return;
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				prePay();
			}
		});
	}
	public void anonymousLogin() {
		// Base behaviour only restarts the login timer; ntGameLoginSuccess calls it on each
		// instance after the other hooks.
		loginStartTime=System.currentTimeMillis();
	}

	public boolean isLoginInst()
	{
		// True only for the instance SdkMgr returns.
		return this==SdkMgr.getInst();
	}

	public boolean isTelecomChannel(String channel)
	{
		// Five fixed channel names count as telecom channels.
		return "play_telecom".equals(channel) || "play".equals(channel)
				|| "mm_10086".equals(channel)|| "g_10086".equals(channel)
				|| "wo_app".equals(channel) ;
	}

	public boolean isValidTelecomChannel(String channel)
	{
		// True when the channel is the SIM's default channel; g_10086 also passes when the SIM
		// maps to mm_10086, since && binds before ||.
		if (isTelecomChannel(channel)==false)
			return false;

		String chnByImsi= this.getChannelByImsi();
		return channel.equals(chnByImsi) || "g_10086".equals(channel) && "mm_10086".equals(chnByImsi);
	}
	

	@Override
	public void setQuerySkuDetailsListener(OnQuerySkuDetailsListener listener, int callerThread) {
		// Pushed to both maps; querySkuDetailsDone reads ORDER_CALLER_THREAD, not the
		// QUERYSKUDETAILS_CALLER_THREAD stored here.
		for(String key : sdkInstMap.keySet()) {
    		sdkInstMap.get(key).setQuerySkuDetailsListener(listener, callerThread);
    	}
    	
    	for(String key : loginSdkInstMap.keySet()) {
    		loginSdkInstMap.get(key).setQuerySkuDetailsListener(listener, callerThread);
    	}
    	
		querySkuDetailsListener = listener;
		setPropInt("QUERYSKUDETAILS_CALLER_THREAD", callerThread);
	}
	
	/**
	 * ORDER_CALLER_THREAD 2 uses the GL thread; otherwise the listener runs synchronously on the
	 * current thread.
	 */
	protected void querySkuDetailsDone(final List<SkuDetailsInfo> skuDetails) {
		if (querySkuDetailsListener == null) {
			UniSdkUtils.e(TAG, "OnQuerySkuDetailsListener not set");
			return;
		}
		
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
		
		// Guest sessions are refused; otherwise every pay child and then this instance query the
		// same ids.
		if (rejectIfGuestLogined("ntQuerySkuDetails")) {
	    	return;
	    }
			
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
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
		// Pushed to both maps; every controller event below reads CONTROLLER_CALLER_THREAD.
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
	 * CONTROLLER_CALLER_THREAD 2 uses the GL thread; other values post to the UI thread, so events
	 * arrive later than they happen.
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

	/**
	 * Same thread rule as onKeyDown.
	 */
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

	/**
	 * Same thread rule as onKeyDown; the pressure value is passed through.
	 */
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

	/**
	 * Same thread rule as onKeyDown; x and y are passed through.
	 */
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

	/**
	 * Same thread rule as onKeyDown.
	 */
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

	/**
	 * Same thread rule as onKeyDown.
	 */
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
			// Starts the cloud compute service on every pay child, then on this instance.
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
			// Stops the service on every pay child, then on this instance.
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
		// -1 when CC_PERFORMANCE is unset or not numeric.
		return getPropInt("CC_PERFORMANCE", -1);
	}

	/**
	 * @brief get window state for cloud compute
	 * 
	 * @return	return window state, 0 if not set
	 */
	@Override
	public int getCCWindowState() {
		// 0 when CC_WINDOW_STATE is unset or not numeric.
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
			// Every pay child gets the URL before this instance.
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
			// Only this instance collects the event.
			@Override
			public void run() {
				collectEvent(jsonStr);
			}
		});
	}
	
	@Override
	public void ntShowBoard(final String activityName, final String flag, final String strJson) {
		((Activity) myCtx).runOnUiThread(new Runnable() {
			// Only this instance shows the board.
			@Override
			public void run() {
				showBoard(activityName, flag, strJson);
			}
		});
	}
	
	@Override
	public int DRPF(String strJson) {
		// Checks a log record and sends it. Invalid JSON returns 5; a missing or empty project,
		// source or type returns 1, 2 or 3, checked in that order. For example {"project":"p"}
		// returns 2. Success (0) means only that sending has started.
		UniSdkUtils.i(TAG, "DRPF");
		UniSdkUtils.i(TAG, "strJson=" + strJson);
		
		JSONObject jsonLog = null;
		try {
			jsonLog = new JSONObject(strJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jsonLog == null) {
			return DRPF_ERR_INVALID_INPUT_JSON;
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
			return DRPF_ERR_NO_PROJECT;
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
			return DRPF_ERR_NO_SOURCE;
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
			return DRPF_ERR_NO_TYPE;
		}
		
		
		// With a messengerKit child the record goes out through ntExtendFunc as a
		// MessengerPostData call, which reaches messengerKit on the UI thread; otherwise
		// DrpfRunnable posts it from a new thread.
		if (getSdkInstMap().containsKey("messengerKit")) {
			String drpf_headers = jsonLog.optString("drpf_headers");
			UniSdkUtils.d(TAG, "drpf_headers=" + drpf_headers);
			
			String jsonToSend = buildDrpfPayload(jsonLog, project, source, type);
			UniSdkUtils.d(TAG, "jsonToSend=" + jsonToSend);
			if (!TextUtils.isEmpty(jsonToSend)) {
				String url = SdkMgr.getInst().getPropStr("UNISDK_DRPF_URL");
				if (TextUtils.isEmpty(url)) {
					// With no configured URL the host is built from the project name;
					// hasFeature("EB") is true for any nonzero EB on any instance, where other
					// endpoints require EB to equal 1.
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
			// the record is assembled and sent off the calling thread
			new Thread(new DrpfRunnable(this, jsonLog, project, source, type)).start();
		}
		
		return DRPF_SUCCESS;
	}

	/**
	 * Fills the caller's JSON in place and returns its text, or "" if a put fails. Fields the
	 * caller set are kept, except os_name, transid, imei, is_root and is_emulator, which are
	 * always overwritten. Optional ids are added only when non-empty. project, source and type are
	 * only logged.
	 */
	final String buildDrpfPayload(JSONObject jsonLog, String project, String source, String type) {
		String strNewJson = "";
		
		// Uses the default locale and time zone, and the pattern ends with the numeric offset.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		String timeString = sdf.format(new Date());
		
		String ip = UniSdkUtils.getLocalIpAddress(myCtx);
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
				jsonLog.putOpt("unisdk_base_version", unisdk_base_version);
			}
			if (!jsonLog.has("network")) {
				jsonLog.put("network", network);
			}
			if (!jsonLog.has("unisdk_deviceid")) {
				jsonLog.putOpt("unisdk_deviceid", unisdkDeviceId);
			}
			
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
		
		// Guest sessions are refused; otherwise only this instance shows the view.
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
		// Guest sessions are refused; otherwise only this instance invites.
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
	 * FRIEND_CALLER_THREAD 2 uses the GL thread, otherwise the UI thread.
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
		// Guest sessions are refused; otherwise only this instance queries.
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
	 * Same thread rule as inviteFriendListFinished.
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
		// Guest sessions are refused; otherwise only this instance deletes.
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
	
	/**
	 * 发送push信息
	 * 
	 * @param tag_list push目标标签
	 */
	@Override
	public void ntSendPushNotification(final String msg, final List<String> tag_list) {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only this instance sends the push.
				sendPushNotification(msg, tag_list);
			}
		});
	}
	
	/**
	 * 发送local notification信息
	 */
	@Override
	public void ntSendLocalNotification(final String settings) {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only this instance schedules the local notification; its result comes back
				// through sendLocalNotificationFinished.
				sendLocalNotification(settings);
			}
		});
	}
	
	/**
	 * 取消指定id的local notification
	 */
	@Override
	public void ntCancelLocalNotification(final int notify_id) {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only this instance cancels the notification.
				cancelLocalNotification(notify_id);
			}
		});
	}
	
	@Override
	public void ntGetUsePushNotification() {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only this instance answers, through getUserPushFinished.
				getUsePushNotification();
			}
		});
	}
	
	@Override
	public void ntSetUsePushNotification(final boolean isOn) {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only this instance changes the setting.
				setUsePushNotification(isOn);
			}
		});
	}

	/**
	 * 消耗订单完成的回调动作
	 * 
	 * @param orderInfo 订单信息
	 */
	public void consumeOrderDone(final OrderInfo orderInfo) {
		// ORDER_CALLER_THREAD 2 uses the GL thread; otherwise the listener runs synchronously on
		// the current thread.
		if (orderListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnOrderCheckListener not set");
			return;
		}
		if(getPropInt("ORDER_CALLER_THREAD", 1) == 2){
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					orderListener.orderConsumeDone(orderInfo);
				}
			});
		} else {
			orderListener.orderConsumeDone(orderInfo);
		}
	}

	@Override
	public void ntConnectToChannel() {
		// The channel connection calls run synchronously on the caller's thread and only on this
		// instance.
		connectToChannel();
	}
	
	@Override
	public void ntDisConnectFromChannel() {
		disConnectFromChannel();
	}
	
	@Override
	public boolean ntHasChannelConnected() {
		// Synchronous; children are not asked.
		return hasChannelConnected();
	}
	
	@Override
	public String ntGetChannelID() {
		// null by default, since the base getChannelID returns null.
		return getChannelID();
	}
	
	@Override
	public void ntSelectChannelOption(int opt) {
		selectChannelOption(opt);
	}

	@Override
	public void ntSetZone(String zone) {
		setZone(zone);
	}
	
	@Override
	public void ntShowConversation() {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					// Every pay child shows its conversation view before this instance.
					sdkInstMap.get(key).showConversation();
				}
				showConversation();
			}
		});
	}
	
	@Override
	public void ntShowFAQs() {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).showFAQs();
				}
				showFAQs();
			}
		});
	}
	
	@Override
	public void ntSetUserIdentifier(final String identifier) {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).setUserIdentifier(identifier);
				}
				setUserIdentifier(identifier);
			}
		});
	}
	
	@Override
	public void ntGetAnnouncementInfo() {
		// A null context returns silently; otherwise pay children fetch before this instance.
		if (myCtx == null){
			return;
		}
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).getAnnouncementInfo();
				}
				getAnnouncementInfo();
			}
		});
	}
	
	@Override
	public void ntDisplayLeaderboard(final String leaderboardId) {
		// Guest sessions are refused; the other leaderboard, achievement, event and quest entry
		// points use the same guard and UI thread fan-out.
		if(SdkBase.this.rejectIfGuestLogined("ntDisplayLeaderboard")) return;
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).displayLeaderboard(leaderboardId);
				}
				displayLeaderboard(leaderboardId);
			}
		});
	}
	
	@Override
	public void ntDisplayAchievement() {
		if(SdkBase.this.rejectIfGuestLogined("ntDisplayAchievement")) return;
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
		
			// 当前实例的子实例（也就是注册的插件）也都要响应
			for (String key : sdkInstMap.keySet()) {
				sdkInstMap.get(key).displayAchievement();
			}
			displayAchievement();
			}
		});
	}
	
	@Override
	public void ntUpdateAchievement(final String achievementId, final int percentage) {
		if(SdkBase.this.rejectIfGuestLogined("ntUpdateAchievement")) return;
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).updateAchievement(achievementId, percentage);
				}
				updateAchievement(achievementId, percentage);
			}
		});
	}
	
	@Override
	public void ntUpdateEvent(final String eventId, final int stepCount) {
		if(SdkBase.this.rejectIfGuestLogined("ntUpdateEvent")) return;
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).updateEvent(eventId, stepCount);
				}
				updateEvent(eventId, stepCount);
			}
		});
	}
	
	@Override
	public void ntDisplayQuests(final int[] questsTime) {
		if(SdkBase.this.rejectIfGuestLogined("ntDisplayQuests")) return;
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).displayQuests(questsTime);
				}
				displayQuests(questsTime);
			}
		});
	}
	
	/**
	 * 通过SDK的二维码扫描
	 */
	@Override
	public void ntPresentQRCodeScanner() {
		// Guest sessions are refused; the scanner result comes back through codeScannerDone.
		if(SdkBase.this.rejectIfGuestLogined("ntPresentQRCodeScanner")) return;
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).presentQRCodeScanner();
				}
				presentQRCodeScanner();
			}
		});
	}
	
	/**
	 * 通过SDK的二维码扫描，同时能够指定二维码的类型
	 */
	@Override
	public void ntPresentQRCodeScanner(final String format_type, final int extra_param) {
		// Each instance gets both the plain and the typed scanner call, so an instance that
		// implements both opens two scanners.
		if(SdkBase.this.rejectIfGuestLogined("ntPresentQRCodeScanner")) return;
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					SdkBase sdk = sdkInstMap.get(key);
					sdk.presentQRCodeScanner();
					sdk.presentQRCodeScanner(format_type, extra_param);
				}
				presentQRCodeScanner();
				presentQRCodeScanner(format_type, extra_param);
			}
		});
	}
	
	/**
	 * 设置OnCodeScannerListener回调
	 */
	@Override
	public void setCodeScannerListener(OnCodeScannerListener listener, int caller_thread) {
		// Pushed to both maps; codeScannerDone reads CODESCANNER_CALLER_THREAD.
		for (String key : sdkInstMap.keySet()) {
			sdkInstMap.get(key).setCodeScannerListener(listener, caller_thread);
		}
		for (String key : loginSdkInstMap.keySet()) {
			loginSdkInstMap.get(key).setCodeScannerListener(listener, caller_thread);
		}
		codeScannerListener = listener;
		setPropInt("CODESCANNER_CALLER_THREAD", caller_thread);
	}

	/**
	 * 设置OnQRCodeListener回调
	 */
	@Override
	public void setQRCodeListener(OnQRCodeListener listener, int caller_thread) {
		// Pushed to both maps; createQRCodeDone reads QRCODE_CALLER_THREAD.
		for (String key : sdkInstMap.keySet()) {
			sdkInstMap.get(key).setQRCodeListener(listener, caller_thread);
		}
		for (String key : loginSdkInstMap.keySet()) {
			loginSdkInstMap.get(key).setQRCodeListener(listener, caller_thread);
		}
		qrCodeListener = listener;
		setPropInt("QRCODE_CALLER_THREAD", caller_thread);
	}
	
	/**
	 * 格式化扫描二维码的返回结果
	 */
	protected void codeScannerDone(final int code, final String msg) {
		// CODESCANNER_CALLER_THREAD 2 uses the GL thread, otherwise the UI thread.
		if (codeScannerListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnCodeScannerListener not set");
			return;
		}
		
		if(getPropInt("CODESCANNER_CALLER_THREAD", 1) == 2){
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "codeScannerDone, current thread=" + Thread.currentThread().getId());
					codeScannerListener.codeScannerFinish(code, msg);
				}
			});
		} else {
			((Activity)myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "codeScannerDone, current thread=" + Thread.currentThread().getId());
					codeScannerListener.codeScannerFinish(code, msg);
				}
			});
		}
	}
	
	/**
	 * 格式化生成二维码的返回结果
	 * @param content
	 */
	protected void createQRCodeDone(final String content) {
		// QRCODE_CALLER_THREAD 2 uses the GL thread, otherwise the UI thread.
		if (qrCodeListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnQRCodeListener not set");
			return;
		}
		
		if(getPropInt("QRCODE_CALLER_THREAD", 1) == 2){
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "createQRCodeDone, current thread=" + Thread.currentThread().getId());
					qrCodeListener.createQRCodeDone(content);
				}
			});
		} else {
			((Activity)myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "createQRCodeDone, current thread=" + Thread.currentThread().getId());
					qrCodeListener.createQRCodeDone(content);
				}
			});
		}
	}
	
	@Override
	public void ntGetNotice(final boolean bHideLogo) {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).getNotice(bHideLogo);
				}
				getNotice(bHideLogo);
			}
		});
	}
	
	public void getNoticeMsgDone(final String msg) {
		
		// Reports through the startup listener; CONTINUE_CALLER_THREAD 2 uses the GL thread,
		// otherwise the current thread.
		if (startupListener == null) {
			UniSdkUtils.e("UniSDK Base", "startupListener not set");
			return;
		}
		
		if(getPropInt("CONTINUE_CALLER_THREAD", 1) == 2){
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					startupListener.getNoticeMsgDone(msg);
				}
			});
		} else {
			startupListener.getNoticeMsgDone(msg);
		}
	}
	
	/**
	 * 统计自定义事件
	 */
	@Override
	public void ntTrackCustomEvent(final String eventId, final String eventLabel) {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//优先使用ngadvert
				if (!sdkInstMap.isEmpty() && sdkInstMap.containsKey("ngadvert")) {
					UniSdkUtils.d("UniSDK Base", "call ngadvert");
					sdkInstMap.get("ngadvert").trackCustomEvent(eventId, eventLabel);
					return;
				}
					
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).trackCustomEvent(eventId, eventLabel);
				}
				trackCustomEvent(eventId, eventLabel);
			}
		});
	}
	
	/**
	 * flush事件统计数据
	 */
	@Override
	public void ntFlushCustomEvents() {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).flushCustomEvents();
				}
				flushCustomEvents();
			}
		});
	}
	
	/**
	 * 发送用户profile
	 */
	@Override
	public void ntSendProfile(final String extinfo, final boolean completeLevel)
	{
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					// Every pay child sends the profile before this instance.
					sdkInstMap.get(key).sendProfile(extinfo, completeLevel);
				}
				sendProfile(extinfo, completeLevel);
			}
		});
	}
	
	/**
	 * 通过SDK的扩展功能api接口
	 * 
	 * @param funcName 扩展功能名，由SDK定义
	 * @param paramStr 扩展功能的参数，由SDK和调用者约定
	 */
	@Override
	public void ntUpdateApi(final String funcName, final String paramStr) {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Every pay child gets the call before this instance.
				for (String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).updateApi(funcName, paramStr);
				}
				updateApi(funcName, paramStr);
			}
		});
	}
	
	/**
	 * 主动查询渠道是否已登录某个渠道平台，渠道支持
	 * 
	 * @param platform_id 平台id
	 */
	@Override
	public boolean ntHasPlatform(final String platform_id) {
		// Synchronous; true as soon as one pay child reports the platform, else this instance's
		// answer.
		for (String key : sdkInstMap.keySet()) {
			if (sdkInstMap.get(key).hasPlatform(platform_id)) {
				return true;
			}
		}
		return hasPlatform(platform_id);
	}
	
	@Override
	public void ntCallbackSuccess(final String params) {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).callbackSuccess(params);
				}
				callbackSuccess(params);
			}
		});
	}

	@Override
	public void ntCallbackFail(final String params) {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).callbackFail(params);
				}
				callbackFail(params);
			}
		});
	}
	
	@Override
	public void ntOpenWebView(final String url) {
		// Runs on the caller's thread; the proxy gets the context as it is.
		UniSdkUtils.d("UniSDK Base", "ntOpenWebView:" + url);
		WebViewProxy.getInstance().openWebView(myCtx, url);
	}

	@Override
	public void ntCloseWebView() {
		UniSdkUtils.d("UniSDK Base", "ntCloseWebView");
		WebViewProxy.getInstance().closeWebView();
	}
	
	@Override
	public void setWebViewListener(OnWebViewListener listener, int caller_thread) {
		// Only the proxy gets the listener; children are not told, and WEBVIEW_CALLER_THREAD is
		// only stored.
		WebViewProxy.getInstance().setWebViewListener(listener);
		setPropInt("WEBVIEW_CALLER_THREAD", caller_thread);
	}
	
	/**
	 * 手机号/邮箱验证。
	 * 
	 * @param type 验证类型
	 */
	@Override
	public void ntVerifyMobile(final int type) {
		// Guest sessions are refused; otherwise pay children, login children and this instance all
		// start verification.
		if(SdkBase.this.rejectIfGuestLogined("ntVerifyMobile")) return;
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).verifyMobile(type);
				}
				for (String key : loginSdkInstMap.keySet()) {
					loginSdkInstMap.get(key).verifyMobile(type);
				}
				verifyMobile(type);
			}
		});
	}
	
	/**
	 * 设置OnVerifyListener回调
	 */
	@Override
	public void setVerifyListener(OnVerifyListener listener, int caller_thread) {
		// Pushed to both maps; verifyDone reads VERIFY_CALLER_THREAD.
		for (String key : sdkInstMap.keySet()) {
			sdkInstMap.get(key).setVerifyListener(listener, caller_thread);
		}
		for (String key : loginSdkInstMap.keySet()) {
			loginSdkInstMap.get(key).setVerifyListener(listener, caller_thread);
		}
		verifyListener = listener;
		setPropInt("VERIFY_CALLER_THREAD", caller_thread);
	}
	
	/**
	 * 格式化验证操作的返回结果
	 * @param success
	 * @param errcode
	 * @param errmsg
	 */
	public void verifyDone(final boolean success, final int errcode, final String errmsg) {
		// success picks onSuccess or onFailure with the same code and message;
		// VERIFY_CALLER_THREAD 2 uses the GL thread, otherwise the UI thread.
		if (verifyListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnVerifyListener not set");
			return;
		}
		
		if(getPropInt("VERIFY_CALLER_THREAD", 1) == 2){
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "verifyDone, current thread=" + Thread.currentThread().getId());
					if (success)
						verifyListener.onSuccess(errcode, errmsg);
					else
						verifyListener.onFailure(errcode, errmsg);
				}
			});
		} else {
			((Activity)myCtx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UniSdkUtils.i("UniSDK Base", "verifyDone, current thread=" + Thread.currentThread().getId());
					if (success)
						verifyListener.onSuccess(errcode, errmsg);
					else
						verifyListener.onFailure(errcode, errmsg);
				}
			});
		}
	}

	/**
	 * 关闭启动画面的动画效果
	 */
	@Override
	public void ntCloseFlash(){
		((Activity)myCtx).runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Closes the startup flash on the UI thread.
				StartupDialog.ntCloseFlash();
			}
		});
	}
	
	/**
	 * 查询移动支付方式，失败时使用本地缓存的值
	 */
	public void queryCmccPaytype() {
		// Fetches the CMCC pay type on a worker thread. Without a URL, a failed reply or any code
		// other than S_OK, the value saved in the "UNISDK" preferences is used, or the current
		// value when none is saved. A reply that is not JSON leaves cmccPayType unchanged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String gameId = getPropStr("JF_GAMEID");
				String gameVersion = getPropStr("GAME_VERSION");
				String channelTag = getPropStr("DERIVE_CHANNEL");
				String url = getPropStr("CMCC_PAYTYPE_URL");
				final SharedPreferences settings = myCtx.getSharedPreferences("UNISDK", Context.MODE_PRIVATE);
				if (TextUtils.isEmpty(url)) {
					UniSdkUtils.e("UniSDK Base", "CMCC_PAYTYPE_URL is null");
					cmccPayType = settings.getString("CMCC_PAYTYPE", cmccPayType);
					UniSdkUtils.d("UniSDK Base", "cmcc_paytype:" + cmccPayType);
					return;
				}
				// Parameters are inserted as they are, without URL encoding; an unset value
				// appears as "null".
				String paramUrl = String.format( url+"?"+"gameTag=%s&gameVersion=%s&channelTag=%s", gameId, gameVersion, channelTag);
				UniSdkUtils.d("UniSDK Base", paramUrl);
				NetUtil.wget(paramUrl, new WgetDoneCallback() {
					@Override
					public void ProcessResult(String response) {
						try {
							if (!TextUtils.isEmpty(response)) {
								JSONObject jsonobj = new JSONObject(response);
								String code = jsonobj.getString("code");
								 if ("S_OK".equals(code)) {
									 cmccPayType = jsonobj.getString("data");
									 SharedPreferences.Editor editor = settings.edit();
									 editor.putString("CMCC_PAYTYPE", cmccPayType);
									 editor.commit();
								 } else {
									 cmccPayType = settings.getString("CMCC_PAYTYPE", cmccPayType);
								 }
							} else {
								cmccPayType = settings.getString("CMCC_PAYTYPE", cmccPayType);
							}
							UniSdkUtils.d("UniSDK Base", "cmcc_paytype:" + cmccPayType);
						} catch (JSONException e) {
							e.printStackTrace();
							UniSdkUtils.e("UniSDK Base", "queryCmccPaytype parse json error");
						}
					}
				});
			}
		}).start();
	}

    /**
     * Builds the paid-order log. Without APP_CHANNEL it shows an alert and sends nothing. Both
     * amounts are price × count, for example 6 × 2 gives "12" (or "12.0" for a decimal price
     * type). The URL is JF_OVERSEA_PAY_LOG_URL, else JF_PAY_LOG_URL, else the default chosen by
     * EB.
     */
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

        final String defaultUrl = SdkMgr.getInst().getPropInt("EB", -1) == 1 ? "https://applog-overseas.example/client/sdk/pay_log" : "https://applog.example/client/sdk/pay_log";
        final String payUrl = !TextUtils.isEmpty(g.getPropStr("JF_PAY_LOG_URL")) ? g.getPropStr("JF_PAY_LOG_URL") : defaultUrl;
        final String url = !TextUtils.isEmpty(g.getPropStr("JF_OVERSEA_PAY_LOG_URL")) ? g.getPropStr("JF_OVERSEA_PAY_LOG_URL") : payUrl;
        this.saveLogToJF(jsonSettings, url);
    }
    
    /**
     * Builds the first-launch log with null amounts; the pay channel is the pay children's joined
     * names, or the login channel when there are none. Like the pay log it needs APP_CHANNEL, and
     * its URL order is oversea open URL, open URL, default.
     */
    public void saveLogToJFOnOpen() {
        GamerInterface g = SdkMgr.getInst();

        /* JF_GAMEID */
        Map<String, Object> jsonSettings = new TreeMap<>();
        jsonSettings.put("gameid", g.getPropStr("JF_GAMEID"));

        /* pay_channel */
        String payChannel = g.getPayChannel();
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
        final String url = !TextUtils.isEmpty(g.getPropStr("JF_OVERSEA_OPEN_LOG_URL")) ? g.getPropStr("JF_OVERSEA_OPEN_LOG_URL") : openUrl;
        this.saveLogToJF(jsonSettings, url);
    }
    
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
        item.leftRetry = 50;
        item.setBody(bodyPairs);
        item.transParam = "JF_PAY_LOG_URL";
        HTTPQueue.getInstance("UniSDK").checkResend();
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    public void saveClientLog(OrderInfo orderInfo, String infoStr) {
        // UNISDK_LOG_STATUS 0 turns client logs off; it defaults to 1. The URL is the oversea
        // client URL, else the client URL, else the default chosen by EB.
        if (0 == SdkMgr.getInst().getPropInt("UNISDK_LOG_STATUS", 1)) {
            return;
        }
        String defaultUrl = SdkMgr.getInst().getPropInt("EB", -1) == 1 ? "https://applog-overseas.example/client/sdk/clientlog" : "https://applog.example/client/sdk/clientlog";
        String url = defaultUrl;
        if (!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_CLIENT_LOG_URL"))) {
            url = SdkMgr.getInst().getPropStr("JF_CLIENT_LOG_URL");
        }
        if (!TextUtils.isEmpty(SdkMgr.getInst().getPropStr("JF_OVERSEA_CLIENT_LOG_URL"))) {
            url = SdkMgr.getInst().getPropStr("JF_OVERSEA_CLIENT_LOG_URL");
        }
        JSONObject bodyJson = new JSONObject();
        // The caller's JSON is the base; text that is not an object leaves an empty base, so only
        // the standard fields are sent.
        if(!TextUtils.isEmpty(infoStr)){
            try {
                bodyJson = new JSONObject(infoStr);
            }catch (JSONException e){
                UniSdkUtils.e("UniSDK Base", "new JSONObject exception:" + e.getMessage());
            }
        }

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
                
                // Order values win over the property values written above.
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

                // For cart orders the extend JSON is sent as a goodscart array; text that is not
                // an array is ignored.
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
            bodyJson.putOpt("unisdk_deviceid", UniSdkUtils.getUnisdkDeviceId(this.myCtx));

            /* logtime,timestamp */
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            bodyJson.put("logtime", sdf.format(new Date()));
            bodyJson.put("timestamp", sdf.format(new Date()));

            // res_code defaults to 200 unless the caller's JSON already has one.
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

        // With a log key the header carries an HMAC-SHA256 signature over the body text alone,
        // where the login requests also sign method and URL.
        String strLogKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        if (!TextUtils.isEmpty(strLogKey)) {
            Map<String, String> header = new HashMap<>();
            try {
                String signature = Crypto.hmacSHA256Signature(strLogKey, bodyJson.toString());
                header.put("Gas3-Clientlog-Signature", signature);
            } catch (Exception e) {
                UniSdkUtils.d("UniSDK Base", "hmacSHA256Signature exception:"+e.getMessage());
            }
            item.setHeaders(header);
        } else {
            UniSdkUtils.d("UniSDK Base", "JF_CLIENT_KEY empty");
        }

        // Sent once (leftRetry 0), with no checkResend first.
        HTTPQueue.getInstance("UniSDK").addItem(item);
    }

    protected SharedPreferences getSharedPref() {
        // Mode 0 is Context.MODE_PRIVATE; this file holds the first-open flag, and
        // getSharedPrefUniSDKServer's holds the order records.
        return myCtx.getSharedPreferences("UniSDK", 0);
    }

    protected SharedPreferences getSharedPrefUniSDKServer() {
        return myCtx.getSharedPreferences("UniSDKServer", 0);
    }

    @Override
    public void ntShowCompactView(boolean b) {
        // Only a child registered as "protocol" can show the compact view; without one the call
        // just logs.
        SdkBase lsi = sdkInstMap.get("protocol");
        if (lsi == null) {
            UniSdkUtils.e("UniSDK Base", "no protocol channel");
            return;
        }
        lsi.showCompactView(b);
    }

    protected void setJFSauth(String uin, String sauth, boolean ignoreFlag) {
        // The key becomes a parameter name in the login query and JSON; a repeated key replaces
        // the earlier value.
        cachedStrMap.put(uin, sauth);
    }

    public Map<String, String> getJfSauthChannelMap() {
        return cachedStrMap;
    }

    protected void setJFPayMap(String type, String sauth, boolean ignoreFlag) {
        // A repeated type replaces the earlier value; the map stays for all later orders.
        jfPayMap.put(type, sauth);
    }

    public Map<String, String> getJfPaylMap(OrderInfo orderInfo) {
        // Returns the live map, which createOrder copies before merging; the order argument is not
        // used by the base.
        return jfPayMap;
    }

    /**
     * 拉取feature配置(all.json)的md5, 检查实名相关配置
     */
    protected void checkRealName(RealNameUpdate.RealNameUpdateListener listener) {

        // EB 1 picks the overseas feature host; the md5 of all.json is fetched first and
        // RealNameUpdate's callback decides what follows.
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

    private boolean dispatchMethod(String methodId, JSONObject json) {
        // Handles methods the base serves itself and returns true so ntExtendFunc stops there:
        // saveClientLog, lazyDiagnose, pharos* when no pharos child exists, and toApp (which
        // returns the router's own result). Any other method returns false and is passed to the
        // instances.
        if (TextUtils.isEmpty(methodId)) {
            UniSdkUtils.w("UniSDK Base", "methodId invalid.");
            return false;
        }

        if ("saveClientLog".equalsIgnoreCase(methodId)) {
            saveClientLog(null, json.toString());
            return true;
        }

        if ("lazyDiagnose".equalsIgnoreCase(methodId)) {
            // lazyDiagnose expects detect_model to be a JSON string; scene wins over
            // collect_condition and is renamed to collect_condition. An empty string or bad JSON
            // ends the call as handled with nothing sent.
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
                detectJson.put("push_time", "" + System.currentTimeMillis() / 1000L);
                detectJson.put("data_source", "unisdk");
                detectJson.put("os", "Android");
                detectJson.put("os_version", Build.VERSION.RELEASE);
                detectJson.put("mobile_type", Build.BRAND + " " + Build.MODEL);
                detectJson.put("network_type", NetConnectivity.getNetworkType(myCtx));
                detectJson.put("device_id", UniSdkUtils.getDeviceUDID(myCtx));
                detectJson.put("channel_name", SdkMgr.getInst().getChannel());
                String[] ramMemory = UniSdkUtils.getRamMemory(myCtx);
                // Memory fields are added only when the lookup returns exactly two values.
                if (ramMemory != null && ramMemory.length == 2) {
                    detectJson.put("total_mem", ramMemory[0]);
                    detectJson.put("avl_mem", ramMemory[1]);
                }
                // EB 1 also tags the record as region "2" and uses the overseas detect host.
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

        if (!sdkInstMap.containsKey("pharos") && methodId.startsWith("pharos")) {
            // sdkInstMap里没有pharos时，走母包pharos的extendFunc
            UniSdkUtils.d("UniSDK Base", "ntExtendFunc 调用母包灯塔接口类的extendFunc");
            SDKPharos.getInstance().extendFunc(json.toString());
            return true;
        }

        if ("toApp".equalsIgnoreCase(methodId)) {
            return DeepLinkRouter.toApp(myCtx, json);
        }

        return false;
    }
    /************************
     * start GamerInterface
     ************************/

    @Override
    public void ntExtendFunc(final String json) {
        // Posts to the UI thread, gives the base a chance to handle the method, then passes the
        // original string to each login child, each pay child and finally this instance. Text that
        // is not valid JSON is only logged, with no instance called.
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
                    JSONObject json0 = new JSONObject(json);
                    String methodId = json0.optString("methodId");
                    UniSdkUtils.d("UniSDK Base", "ntExtendFunc methodId:" + methodId);

                    if (dispatchMethod(methodId, json0)) {
                        return;
                    }

                    String key;
                    SdkBase base;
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
        // Pushed to both maps; extendFuncCall reads EXTEND_FUNC_CALLER_THREAD.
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

    public void extendFuncCall(final String json) {
        // Before flushPendingExtendFuncs has run, every call, duplicates included, is buffered in
        // order. Afterwards EXTEND_FUNC_CALLER_THREAD 2 queues the listener call for the GL
        // thread; otherwise it runs synchronously on the current thread. With no listener the
        // message is only logged.
        if (!extendFuncReady) {
            synchronized(pendingExtendFuncCalls)
            {
                pendingExtendFuncCalls.add(json);
            }
        } else {
            if (extendFuncListener == null) {
                UniSdkUtils.e2("UniSDK Base", "extendFuncListener is null");
            } else {
                // by default the listener is called on the current thread; setting
                // EXTEND_FUNC_CALLER_THREAD to 2 moves the call to the GL thread
                if (getPropInt("EXTEND_FUNC_CALLER_THREAD", 1) == 2) {
                    runOnGLThread(new Runnable(){
                        @Override
                        public void run() {
                            UniSdkUtils.d2("UniSDK Base", "runOnGLThread, onExtendFuncCall: json=" + json + ", current thread="+ Thread.currentThread().getId());
                            // The listener is checked again on the GL thread because resetFields
                            // may have cleared it after the runnable was queued.
                            if(extendFuncListener != null){
                                extendFuncListener.onExtendFuncCall(json);
                            }
                        }});
                } else {
                    UniSdkUtils.d2("UniSDK Base", "runOnUIThread, onExtendFuncCall: json=" + json + ", current thread="+ Thread.currentThread().getId());
                    if(extendFuncListener != null){
                        extendFuncListener.onExtendFuncCall(json);
                    }
                }
            }
        }
    }

	/**
	 * Empty hooks that receive extend calls after ntExtendFunc's fan-out; subclasses override the
	 * forms they support.
	 */
	public void extendFunc(String json){

	}

    public void extendFunc(String methodId, Object... args){

    }

    @Override
    public void ntRemoveCheckedOrders(final String orderId) {
        final long callerThreadId = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // This local shadows the uiThreadId field; it is read on the UI thread only for
                // the log.
                long uiThreadId = Thread.currentThread().getId();
                UniSdkUtils.d("UniSDK Base", "cur thread:" + callerThreadId + ",ui thread:" + uiThreadId);

				// Every pay child drops the order before this instance.
				for(String key : sdkInstMap.keySet()){
					SdkBase sdk = sdkInstMap.get(key);
					sdk.removeCheckedOrders(orderId);
				}
				removeCheckedOrders(orderId);
            }
        });
    }
    public void removeCheckedOrders(String orderId){

    }

    /**
     * The base keeps no checked orders; subclasses return theirs.
     */
    public List<OrderInfo> getCheckedOrders(){
        return new ArrayList<OrderInfo>();
    }
    @Override
    public List<OrderInfo> ntGetCheckedOrders() {
        // Synchronous: children's lists come first, then this instance's; null or empty lists are
        // skipped.
        List<OrderInfo> orderInfoList = new ArrayList<OrderInfo>();

		for(String key : sdkInstMap.keySet()){
			SdkBase sdk = sdkInstMap.get(key);
			List<OrderInfo> list = sdk.getCheckedOrders();
			if(list != null && !list.isEmpty())
				orderInfoList.addAll(list);
		}

		List<OrderInfo> orderInfoList1 = getCheckedOrders();
		if( orderInfoList1 != null && !orderInfoList1.isEmpty()){
			orderInfoList.addAll(orderInfoList1);
		}

        UniSdkUtils.d("UniSDK Base", "ntGetCheckedOrders size:" + orderInfoList.size());
        return orderInfoList;
    }

    @Override
    public void ntCreateQRCode(final String content, final int width, final int height, final String path){
        final long callerThreadId = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                long uiThreadId = Thread.currentThread().getId();
                UniSdkUtils.d("UniSDK Base", "cur thread:" + callerThreadId + ",ui thread:" + uiThreadId);
				// Every pay child gets the request before this instance.
				for(String key : sdkInstMap.keySet()){
					SdkBase sdk = sdkInstMap.get(key);
					sdk.createQRCode(content, width, height, path);
				}
                createQRCode(content, width, height, path);
            }
        });
    }

    @Override
    public void ntCreateQRCode(final String content, final int width, final int height, final String path, final String extra) {
        final long callerThreadId =  Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long uiThreadId = Thread.currentThread().getId();
                UniSdkUtils.d("UniSDK Base", "cur thread:" + callerThreadId + ",ui thread:" + uiThreadId);
                // Same fan-out as the four-argument form, with extra passed through.
                for(String key : sdkInstMap.keySet()){
                    SdkBase sdk = sdkInstMap.get(key);
                    sdk.createQRCode(content, width, height, path, extra);
                }
                createQRCode(content, width, height, path, extra);
            }
        });
    }

    @Override
    public void ntScannerQRCode(final String data){
        final long callerThreadId = Thread.currentThread().getId();
        ((Activity) myCtx).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                long uiThreadId = Thread.currentThread().getId();
                UniSdkUtils.d("UniSDK Base", "cur thread:" + callerThreadId + ",ui thread:" + uiThreadId);
				// Every pay child gets the scanned data before this instance.
				for(String key : sdkInstMap.keySet()){
					SdkBase sdk = sdkInstMap.get(key);
					sdk.scannerQRCode(data);
				}
				scannerQRCode(data);
            }
        });
    }

    /**
     * Empty hooks for the QR entry points above; results go back through createQRCodeDone or
     * codeScannerDone.
     */
    public void createQRCode(String content, int width, int height, String path){

    }

    public void createQRCode(String content, int width, int height, String path, String extra) {

    }

    public void scannerQRCode(String data){

    }

    @Override
    public void setOnProtocolFinishListener(OnProtocolFinishListener listener, int thread)
    {
        // Not pushed to children; protocolFinish reads PROTOCOL_FINISH_CALLER_THREAD.
        protocolFinishListener = listener;
        setPropInt("PROTOCOL_FINISH_CALLER_THREAD", thread);
    }

    public void protocolFinish(final int code)
    {
        // PROTOCOL_FINISH_CALLER_THREAD 2 uses the GL thread; otherwise the listener runs
        // synchronously on the current thread.
        if(protocolFinishListener != null)
        {
            if (getPropInt("PROTOCOL_FINISH_CALLER_THREAD", 1) == 2)
            {
                runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        UniSdkUtils.i("UniSDK Base", "runOnGLThread, protocolFinish: code="+code+", current thread="+ Thread.currentThread().getId());
                        protocolFinishListener.onProtocolFinish(code);
                    }
                });
            }
            else
            {
                UniSdkUtils.i("UniSDK Base", "runOnUIThread, protocolFinish: code="+code+", current thread="+ Thread.currentThread().getId());
                protocolFinishListener.onProtocolFinish(code);
            }
        }
        else
        {
            UniSdkUtils.e("UniSDK Base", "OnProtocolFinishListener not set");
        }
    }

    /**
     * 判断游客登录，当当前是游客账号时，不让执行对应操作
     * @param method 操作对应的回调名称
     * @return 是否处于游客登录状态，是就不允许操作，返回true
     */
    private boolean rejectIfGuestLogined(final String method) {
        // Example: a guest calling ntPrePay makes the game receive {"methodId": "guestNotAllow",
        // "from":"ntPrePay"} through extendFuncCall, buffered if the flush has not run yet.
        if (hasGuestLogined()) {
            guestNotAllowCallback(method);
            return true;
        }
        return false;
    }

    /**
     * 是否游客登录
     */
    protected boolean hasGuestLogined() {
        // Read from the manager instance, so every instance agrees; any instance with a nonzero
        // UNISDK_GUEST_LOGIN_STATE counts.
        return SdkMgr.getInst().hasFeature("UNISDK_GUEST_LOGIN_STATE");
    }

    protected void guestNotAllowCallback(String method) {
        // 游客无法支持该操作
        String cb = "{\"methodId\": \"guestNotAllow\", \"from\":\"" + method + "\"}";
        extendFuncCall(cb);
    }

	/**
	 * Handles the /consumeorder reply: checks the role and echo value, verifies the RSA signature,
	 * ships the orders listed as successful, then updates the role's encrypted record and created
	 * set so that every order the server listed is removed. Code 430 clears the role's whole local
	 * cache. Every path returns false.
	 */
	private final class VerifyOrderCallback implements HTTPCallback
	{
		public VerifyOrderCallback()
		{
		}

		@Override
		public boolean processResult(String body, String transparentParams)
		{
			UniSdkUtils.d("UniSDK Base", "VerifyOrderCallback result=" + body
					+ ", transParam=" + transparentParams);
			// An empty reply changes nothing locally.
			if (TextUtils.isEmpty(body))
				return false;

			try
			{
				Map<String, Object> map = StrUtil.jsonToMapSet(body);

				// A reply without code, or any later cast or parse error, ends in the outer catch
				// with a log and no local change.
				int code = (Integer) map.get("code");
				if (200 == code)
				{
					String roleid = (String) map.get("roleid");
					String uid = SdkMgr.getInst().getPropStr("USERINFO_UID");
					// A reply for a role other than the current USERINFO_UID changes nothing.
					if (!roleid.equals(uid))
					{
						String err = String.format("roleid mismatch %s<>%s", roleid, uid);
						UniSdkUtils.e("UniSDK Base", err);
						return false;
					}

					String privateparam = (String) map.get("privateparam");
					// privateparam must equal the sFlag sent by ntVerifyOrder, so a reply to an
					// older request is rejected.
					if (!transparentParams.equals(privateparam))
					{
						String err = String.format("VerifyOrderCallback verify privateparam failed: %s<>%s", transparentParams, privateparam);
						UniSdkUtils.e("UniSDK Base", err);
						return false;
					}

					String strSuccess = (String) map.get("success");
					String strExpired = (String) map.get("expired");
					String strInvalid = (String) map.get("invalid");
					String encryptedold = (String) map.get("encryptedold");
					String encryptednew = (String) map.get("encryptednew");
					String sign = (String) map.get("sign");
					// The signed text joins the fields in this fixed order, each as "name=value"
					// separated by '&', and is checked against the server key; any change to the
					// order breaks verification.
					String content = "code=" + code + "&roleid=" + roleid
							+ "&success=" + strSuccess + "&expired=" + strExpired
							+ "&invalid=" + strInvalid
							+ "&encryptedold=" + encryptedold + "&encryptednew=" + encryptednew
							+ "&privateparam=" + privateparam;

					String key = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");

					boolean signCheck = Crypto.rsaVerify(content.getBytes("UTF-8"), sign, key);
					if (!signCheck)
					{
						UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback rsaVerify failed");
						return false;
					}

					// success, expired and invalid are each base64 JSON maps keyed by "roleid,sn";
					// any that cannot be parsed aborts the update before anything is shipped or
					// removed.
					String sSuccessOrdersInfo = new String(Base64.decode(strSuccess, Base64.DEFAULT), "UTF-8");
					Map<String, Object> vSuccessOrdersInfo = new TreeMap<String, Object>();
					try
					{
						vSuccessOrdersInfo = StrUtil.jsonToMapSet(sSuccessOrdersInfo);
					}
					catch (JSONException e)
					{
						UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback, jsonToMapSet error:" + e + ", strSuccess=" + sSuccessOrdersInfo);
						e.printStackTrace();
						return false;
					}

					String sExpiredOrdersInfo = new String(Base64.decode(strExpired, Base64.DEFAULT), "UTF-8");
					Map<String, Object> vExpiredOrdersInfo = new TreeMap<String, Object>();
					try
					{
						vExpiredOrdersInfo = StrUtil.jsonToMapSet(sExpiredOrdersInfo);
					}
					catch (JSONException e)
					{
						UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback, jsonToMapSet error:" + e + ", strExpired=" + sExpiredOrdersInfo);
						e.printStackTrace();
						return false;
					}

					String sInvalidOrdersInfo = new String(Base64.decode(strInvalid, Base64.DEFAULT), "UTF-8");
					Map<String, Object> vInvalidOrdersInfo = new TreeMap<String, Object>();
					try
					{
						vInvalidOrdersInfo = StrUtil.jsonToMapSet(sInvalidOrdersInfo);
					}
					catch (JSONException e)
					{
						UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback, jsonToMapSet error:" + e + ", strInvalid=" + sInvalidOrdersInfo);
						e.printStackTrace();
						return false;
					}

					// 收集服务器返回的所有订单号
					Set<String> reportedOrderNos = new TreeSet<String>();

					// 发货
					for (Map.Entry<String, Object> entry : vSuccessOrdersInfo.entrySet())
					{
						String orderNo = entry.getKey();
						// Each shipped order is rebuilt from its bid and sn and reported through
						// orderConsumeDone, on the GL thread when ORDER_CALLER_THREAD is 2,
						// otherwise synchronously.
						TreeMap<String, Object> orderInfoMap = (TreeMap<String, Object>) entry.getValue();
						reportedOrderNos.add(orderNo);
						String bid = (String) orderInfoMap.get("bid");
						String sn = (String) orderInfoMap.get("sn");
						UniSdkUtils.d("UniSDK Base", String.format("VerifyOrderCallback, order to ship, id:%s, info:%s", orderNo, orderInfoMap));
						final OrderInfo orderInfo = new OrderInfo(bid);
						orderInfo.setOrderId(sn);
						if (getPropInt("ORDER_CALLER_THREAD", 1) == 2)
						{
							runOnGLThread(new Runnable()
							{
								@Override
								public void run()
								{
                                    orderListener.orderConsumeDone(orderInfo);
								}
							});
						}
						else
						{
                            orderListener.orderConsumeDone(orderInfo);
						}
					}
					// 不发货，过期了
					for (Map.Entry<String, Object> entry : vExpiredOrdersInfo.entrySet())
					{
						// Expired and invalid orders are not shipped; they are only collected so
						// the local records for them are removed below.
						String orderNo = entry.getKey();
						TreeMap<String, Object> orderInfoMap = (TreeMap<String, Object>) entry.getValue();
						UniSdkUtils.d("UniSDK Base", String.format("VerifyOrderCallback, order expired, id:%s, info:%s", orderNo, orderInfoMap));
						reportedOrderNos.add(orderNo);
					}
					// 不发货，无效
					for (Map.Entry<String, Object> entry : vInvalidOrdersInfo.entrySet())
					{
						String orderNo = entry.getKey();
						TreeMap<String, Object> orderInfoMap = (TreeMap<String, Object>) entry.getValue();
						UniSdkUtils.d("UniSDK Base", String.format("VerifyOrderCallback, order invalid, id:%s, info:%s", orderNo, orderInfoMap));
						reportedOrderNos.add(orderNo);
					}

					// 本地保存的encrypted是否与服务器的encryptedold一致
					String ordersEncryptedStr = getSharedPrefUniSDKServer().getString("OrdersEncrypted_" + roleid, "");
					// If the stored record still matches encryptedold, no order was created while
					// the request was in flight, so the server's encryptednew is adopted as is.
					if (ordersEncryptedStr.equals(encryptedold))
					{
						UniSdkUtils.i("UniSDK Base", "no order created when calling /consumeorder");
						// 把服务器返回的encryptednew保存下来
						getSharedPrefUniSDKServer().edit().putString("OrdersEncrypted_" + roleid, encryptednew).commit();
					}
					else
					{
						// Otherwise the current stored record is wrapped under "encrypted"
						// together with the reported order numbers and RSA-encrypted again; an
						// encryption failure returns before the created set is changed.
						UniSdkUtils.w("UniSDK Base", "order created when calling /consumeorder");

						// 客户端把reportedOrderNos作为新的encrypted
						TreeMap<String, Object> encryptedOrders = new TreeMap<String, Object>();
						if (!TextUtils.isEmpty(ordersEncryptedStr))
						{
							encryptedOrders.put("encrypted", ordersEncryptedStr);
						}
						for (String orderNo : reportedOrderNos)
						{
							encryptedOrders.put(orderNo, "");
						}
						String tmp = StrUtil.mapToJson(encryptedOrders).toString();
						String encrypted;
						try
						{
							encrypted = Crypto.rsaEncrypt(tmp, key);
						}
						catch (Exception e)
						{
							UniSdkUtils.e("UniSDK Base", "VerifyOrderCallback rsaEncrypt error:" + e);
							e.printStackTrace();
							return false;
						}

						// 把客户端保存的encrypted，删除掉reportedOrderNos，保存下来
						getSharedPrefUniSDKServer().edit().putString("OrdersEncrypted_" + roleid, encrypted).commit();
					}

					// 从本地保存的OrderNoList里去掉上述订单
					String createdOrdersBase64 = getSharedPrefUniSDKServer().getString("OrdersCreated_" + roleid, "");
					Map<String, Object> createdOrdersMap = new TreeMap<String, Object>();
					try
					{
						// An unreadable created set leaves an empty map, which is then written
						// back, so all pending orders of that role are forgotten.
						String createdOrdersJson = new String(Base64.decode(createdOrdersBase64, Base64.DEFAULT), "UTF-8");
						createdOrdersMap = StrUtil.jsonToMapSet(createdOrdersJson);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					// Each reported order leaves both the created set and its per-order record.
					SharedPreferences.Editor editor = getSharedPrefUniSDKServer().edit();
					for (String orderNo : reportedOrderNos)
					{
						createdOrdersMap.remove(orderNo);
						editor.remove(orderNo);
					}
					editor.commit();

					String mapJson = StrUtil.mapToJson(createdOrdersMap).toString();
					String orderNoListBase64 = Base64.encodeToString(mapJson.getBytes(), Base64.DEFAULT);
					getSharedPrefUniSDKServer().edit().putString("OrdersCreated_" + roleid, orderNoListBase64).commit();
				}
				else if (430 == code) // clear local cache
				{
					// The role id comes from the reply, not from the current USERINFO_UID, so the
					// cache of the role the server names is cleared: every per-order record plus
					// both the created set and the encrypted record.
					String uidInReq = (String) map.get("roleid");
					String createdOrdersBase64 = getSharedPrefUniSDKServer().getString("OrdersCreated_" + uidInReq, "");
					Map<String, Object> createdOrdersMap = new TreeMap<String, Object>();
					try
					{
						String createdOrdersJson = new String(Base64.decode(createdOrdersBase64, Base64.DEFAULT), "UTF-8");
						createdOrdersMap = StrUtil.jsonToMapSet(createdOrdersJson);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					SharedPreferences.Editor editor = getSharedPrefUniSDKServer().edit();
					for (Map.Entry<String, Object> entry : createdOrdersMap.entrySet())
					{
						String key0 = entry.getKey();
						editor.remove(key0);
					}
					// clear local cache
					editor.putString("OrdersCreated_" + uidInReq, "");
					editor.putString("OrdersEncrypted_" + uidInReq, "");

					editor.commit();
				}
			}
			catch (Exception e)
			{
				UniSdkUtils.e("UniSDK Base", "/consumeorder processResult error:" + e);
                e.printStackTrace();
			}

			return false;
		}
	};

	@Override
	public int getAuthType() {
        return 1;
    }

    @Override
    public String getAuthTypeName() {
        return "native";
    }

    /**
     * Empty hooks below are the per-instance ends of the nt* fan-outs and lifecycle handlers;
     * subclasses override the ones their channel supports.
     */
    protected void showRewardView(List<String> pids) {

    }

    public void switchAccount() {

    }

    public void doSdkRealNameRegister() {

    }

    public void sdkOnWindowFocusChanged(boolean hasFocus){
    }

    protected void setZone(String str) {

    }

	/**
	 * Called on each pay child and then on this instance by ntUpLoadUserInfo.
	 */
	public abstract void upLoadUserInfo();

    public void updateEvent(String eventId, int value)
    {

    }

    public void updateApi(String event_id, String data)
    {

    }

    public void updateAchievement(String achievementId, int step) {

    }

    protected void connectToChannel(){}

    public void disConnectFromChannel(){

    }

    /**
     * False unless a subclass tracks a channel connection.
     */
    protected boolean hasChannelConnected(){
        return false;
    }

    protected void flushCustomEvents(){

    }

    protected void trackCustomEvent(String eventName, String param){

    }

    protected void sendProfile(String key, boolean isDelete) {

    }

    protected void deleteInviters(List<String> list){

    }

    protected void queryInviterList(){

    }

    protected void setUsePushNotification(boolean isUsePush){

    }

    protected void getUsePushNotification(){

    }

    protected void sendPushNotification(String templateId, List<String> params){

    }

    protected void getNotice(boolean forceUpdate) {

    }

    protected void sendLocalNotification(String in) {

    }

    protected void cancelLocalNotification(int tag) {

    }

    protected void queryInventory(){

    }

    protected void queryInventory4PromoCodes(){

    }

    protected void selectChannelOption(int index){

    }

    /**
     * null unless a subclass supplies a channel id.
     */
    protected String getChannelID(){
        return null;
    }

    protected void showBoard(String boardId, String type, String reason) {

    }

    protected void showWeb(String url) {

    }

    protected void inviteFriendList(String type, String title){
    }

    protected void channelSpecialParams(String special){

    }

    /**
     * An empty string means the instance has no preferred share channel; ntShare then tries the
     * next instance.
     */
    protected String specialShareChannel(ShareInfo info){
        return "";
    }

    /**
     * Called by setCtx with the parsed channel data node after the standard keys, so a subclass
     * can read its own keys.
     */
    protected void doSepcialConfigVal(JSONObject json){

    }

	/**
	 * No dialog in the base; it returns false.
	 */
	protected boolean showAASDialog(String title, String txt){
    	return false;
    }

    /**
     * Called by ntGameLoginSuccess on each pay child and then on this instance.
     */
    protected void gameLoginSuccess(){

	}

    /**
     * Hooks run by ntGameLoginSuccess before and after its detect upload, for a channel that
     * brings the guest account or payment module's game-login step.
     */
    protected void boardNGAccountGuest(){

    }

    /**
     * Runs after the detect upload in ntGameLoginSuccess and before the gas3 product query.
     */
    protected void boardNGPayment(){

    }

    public void antiAddiction(String json) {}

    public void applyFriend(String json) {}

    public void callbackFail(String json) {}

    public void callbackSuccess(String json) {}

    public void ccStartService() {}

    public void ccStopService() {}

    /**
     * Accepts any share info; ntCheckArgs asks the children first.
     */
    public boolean checkArgs(ShareInfo info) {
        return true;
    }

    /**
     * Each channel starts its own payment here; dispatchCheckOrder calls it on the chosen instance
     * with the user properties temporarily swapped for web payments.
     */
    public abstract void checkOrder(OrderInfo orderInfo);

    protected void collectEvent(String json) {}

    protected void consume(OrderInfo orderInfo) {}

    public void displayAchievement() {}

    public void displayLeaderboard(String leaderboardId) {}

    public void displayQuests(int[] questIds) {}

    public void getAnnouncementInfo() {}

    /**
     * Channel name used as the key of the child maps, in asset file names, and in sauth and order
     * requests.
     */
    @Override
    public abstract String getChannel();

    /**
     * null means no extra /queryorder fields; queryMpayResult merges the non-null maps.
     */
    public Map<String, String> getJfQueryOrderlMap(OrderInfo orderInfo) {
        return null;
    }

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    @Override
    public String getPlatform() {
        return "ad";
    }

    /**
     * An empty version makes setCtx skip the per-channel version property.
     */
    public String getSDKVersion() {
        return "";
    }

    protected String getUniSDKVersion() {
        return "";
    }

    public void guestBind() {}

    public boolean hasNotification() {
        return false;
    }

    public boolean hasPlatform(String platform) {
        return false;
    }

    /**
     * Must call the listener with 0 or 2 on success; any other code stops the init chain in
     * initSdkByIndex.
     */
    public abstract void init(OnFinishInitListener listener);

    @Override
    public boolean isBinded(String platform) {
        return true;
    }

    @Override
    public boolean isCCRecordMic() {
        return false;
    }

    @Override
    public boolean isCCRecording() {
        return false;
    }

    public void isDarenUpdated() {}

    /**
     * Started by ntLogin on the UI thread; the channel reports through loginDone.
     */
    public abstract void login();

    public abstract void logout();

    public void moreGame() {}

    @Override
    public void ntvGenericFunctionCall(String json) {}

    /**
     * false means no exit view was opened.
     */
    public boolean openExitView() {
        return false;
    }

    public void openGmView() {}

    public abstract void openManager();

    public void openNearby() {}

    public void openPauseView() {}

    public void prePay() {}

    public void presentQRCodeScanner() {}

    public void presentQRCodeScanner(String extra, int mode) {}

    public void queryAvailablesInvitees() {}

    public void queryFriendList() {}

    public void queryFriendListInGame() {}

    public void queryMyAccount() {}

    public void queryRank(QueryRankInfo info) {}

    public void querySkuDetails(String skuType, List<String> skuIds) {}

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {}

    public void sdkOnBackPressed() {}

    public void sdkOnConfigurationChanged(Configuration newConfig) {}

    public void sdkOnCreate(Bundle savedInstanceState) {}

    /**
     * false means the key event is not consumed.
     */
    public boolean sdkOnKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void sdkOnLowMemory() {}

    public void sdkOnNewIntent(Intent intent) {}

    public void sdkOnPause() {}

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public void sdkOnRestart() {}

    public void sdkOnRestoreInstanceState(Bundle savedInstanceState) {}

    public void sdkOnResume() {}

    public void sdkOnSaveInstanceState(Bundle outState) {}

    public void sdkOnStart() {}

    public void sdkOnStop() {}

    public void sdkOnUserLeaveHint() {}

    /**
     * Called by initSdkByIndex with the DEBUG_MODE property before each init.
     */
    @Override
    public void setDebugMode(boolean debug) {}

    public void setFloatBtnVisible(boolean visible) {}

    public void setUserIdentifier(String identifier) {}

    public void share(ShareInfo info) {}

    public void showCompactView(boolean show) {}

    public void showConversation() {}

    public void showDaren() {}

    public void showFAQs() {}

    public void updateRank(String rankId, double score) {}

    public void verifyMobile(int step) {}

	/**
	 * The /createorder reply handler that createOrder queues.
	 */
	static final class CreateOrderCallback
	        implements HTTPCallback {

	    /**
	     * The order and the instance that created it; the reply updates this same OrderInfo
	     * object.
	     */
	    final SdkBase sdk;
	    final OrderInfo orderInfo;

	    CreateOrderCallback(SdkBase sdk, OrderInfo orderInfo) {
	        this.sdk = sdk;
	        this.orderInfo = orderInfo;
	    }

	    /**
	     * Handles the /createorder reply. No reply fails the order with status 3. Otherwise
	     * aas_version is joined into AAS_VERSION, the jf code fields are copied to the order, and
	     * code 200 sets the server's order id, etc, sdkOrderId and signature before
	     * dispatchCheckOrder routes the order. Any other code shows tips and fails with status 3.
	     */
	    public final boolean processResult(String result, String transParam) {
	        UniSdkUtils.d("UniSDK Base", (new StringBuilder("/createorder result=")).append(result).toString());
	        if (TextUtils.isEmpty(result)) {
	            UniSdkUtils.e("UniSDK Base", "/createorder no response");
	            orderInfo.setOrderStatus(3);
	            orderInfo.setOrderErrReason("create order fail");
	            sdk.checkOrderDone(orderInfo);
	            return false;
	        }
	        try {
	            JSONObject jsonobject = new JSONObject(result);
	            int code = jsonobject.optInt("code");
	            int subcode = jsonobject.optInt("subcode");
	            String err = jsonobject.optString("err");
	            String msg = jsonobject.optString("msg");
	            String popup = jsonobject.optString("popup", "None");
	            int aasFfCode = jsonobject.optInt("aas_ff_code", -1);
	            String aasFfRule = jsonobject.optString("aas_ff_rule");
	            JSONArray jsonarray = jsonobject.optJSONArray("aas_version");
	            String sn;
	            String etc;
	            String signature;
	            String sdkOrderId;
	            StringBuilder stringbuilder;
	            int index;
	            // Example: ["1","2","3"] becomes "1,2,3"; an empty array stores "".
	            if (jsonarray != null) {
	                stringbuilder = new StringBuilder();
	                for (index = 0; index < jsonarray.length(); index++) {
	                    if (index == jsonarray.length() - 1) {
	                        stringbuilder.append(jsonarray.optString(index));
	                    } else {
	                        stringbuilder.append(jsonarray.optString(index)).append(",");
	                    }
	                }

	                sdk.setPropStr("AAS_VERSION", stringbuilder.toString());
	            }
	            // For code 420 a non-empty message replaces err, and a missing popup becomes "1"
	            // so the tips are shown.
	            if (420 == code) {
	                msg = jsonobject.optString("message");
	                if (!TextUtils.isEmpty(msg)) {
	                    err = msg;
	                }
	                if ("None".equalsIgnoreCase(popup)) {
	                    popup = "1";
	                }
	            }
	            orderInfo.setJfCode(code);
	            orderInfo.setJfSubCode(subcode);
	            orderInfo.setJfMessage(err);
	            orderInfo.setJfAasFfCode(aasFfCode);
	            orderInfo.setJfAasFfRule(aasFfRule);
	            if (200 == code) {
	                sn = jsonobject.optString("sn");
	                etc = jsonobject.optString("etc");
	                sdkOrderId = jsonobject.optString("sdkOrderId");
	                signature = jsonobject.optString("signature");
	                // The server's sn replaces the caller's order id, so dispatchCheckOrder's
	                // duplicate check applies to the server id.
	                orderInfo.setOrderId(sn);
	                if (!TextUtils.isEmpty(etc)) {
	                    orderInfo.setOrderEtc(etc);
	                }

	                if (!TextUtils.isEmpty(sdkOrderId)) {
	                    orderInfo.setSdkOrderId(sdkOrderId);
	                }

	                if (!TextUtils.isEmpty(signature)) {
	                    orderInfo.setSignature(signature);
	                }
	                UniSdkUtils.i("UniSDK Base", "/createorder success");
	                sdk.dispatchCheckOrder(orderInfo);
	                return false;
	            }
	            JfGas.createOrderTips((SdkBase) SdkMgr.getInst(), popup, msg, aasFfRule);
	        }
	        catch (JSONException jsonexception) {
	            jsonexception.printStackTrace();
	        }
	        UniSdkUtils.e("UniSDK Base", "/createorder fail");
	        orderInfo.setOrderStatus(3);
	        orderInfo.setOrderErrReason("create order fail");
	        sdk.checkOrderDone(orderInfo);
	        return false;
	    }

	}

	/**
	 * Sends one DRPF record; DRPF runs it off the calling thread when no messengerKit is registered.
	 */
	static final class DrpfRunnable
	        implements Runnable
	{

	    /**
	     * Values captured when DRPF accepted the record; run sends it later on its own thread.
	     */
	    final SdkBase sdk;
	    final JSONObject json;
	    final String project;
	    final String source;
	    final String type;

	    DrpfRunnable(SdkBase sdk, JSONObject json, String project, String source, String type)
	    {
	        this.sdk = sdk;
	        this.json = json;
	        this.project = project;
	        this.source = source;
	        this.type = type;
	    }

	    /**
	     * Builds the payload, posts it to UNISDK_DRPF_URL or a default host derived from the
	     * project, and attaches drpf_headers parsed as a JSON object of string headers. An empty
	     * payload sends nothing, and unreadable headers send the record without them.
	     */
	    public final void run()
	    {
	        String headers = json.optString("drpf_headers");
	        UniSdkUtils.d("UniSDK Base", (new StringBuilder("drpf_headers=")).append(headers).toString());
	        String payload = sdk.buildDrpfPayload(json, project, source, type);
	        UniSdkUtils.d("UniSDK Base", (new StringBuilder("jsonToSend=")).append(payload).toString());
	        if (TextUtils.isEmpty(payload)) {
	            return;
	        }
	        String url = SdkMgr.getInst().getPropStr("UNISDK_DRPF_URL");
	        // no configured URL: pick the default endpoint by project and feature
	        if (TextUtils.isEmpty(url))
	        {
	            // Any nonzero EB on any instance picks the overseas host; the project name becomes
	            // part of the host name.
	            if (SdkMgr.getInst().hasFeature("EB"))
	            {
	                url = (new StringBuilder("https://drpf-")).append(project).append(".telemetry-overseas.example").toString();
	            } else
	            {
	                url = (new StringBuilder("https://drpf-")).append(project).append(".telemetry-domestic.example").toString();
	            }
	        }
	        UniSdkUtils.d("UniSDK Base", (new StringBuilder("url=")).append(url).toString());
	        HTTPQueue.QueueItem queueitem = HTTPQueue.NewQueueItem();
	        queueitem.method = "POST";
	        queueitem.url = url;
	        queueitem.bSync = true;
	        queueitem.setBody(payload);
	        if (!TextUtils.isEmpty(headers)) {
	            try
	            {
	                queueitem.setHeaders(StrUtil.jsonToStrMap(new JSONObject(headers)));
	            }
	            catch (JSONException jsonexception)
	            {
	                UniSdkUtils.w("UniSDK Base", "drpf_headers json parse error");
	                jsonexception.printStackTrace();
	            }
	        }
	        // The shared result handler returns false for this transParam whenever a reply
	        // arrives.
	        queueitem.transParam = "DRPF";
	        HTTPQueue.getInstance("UniSDK").checkResend();
	        HTTPQueue.getInstance("UniSDK").addItem(queueitem);
	    }

	}

}
