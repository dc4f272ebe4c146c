package com.netease.ntunisdk.base;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceHolder;

import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {

	protected static final String UNISDK_FIRST_OPEN = "UniSDK_FirstOpen";

	public static final String HTTP_QUEUE_UNISDK = "UniSDK";

	protected static final String ORDERS_CREATED_PREFIX = "OrdersCreated_";

	protected static final String ORDERS_ENCRYPTED_PREFIX = "OrdersEncrypted_";

	/**
	 * In seconds: 7 * 24 * 60 * 60 = 604800, seven days.
	 */
	protected static final long ORDER_TTL = 7 * 24 * 60 * 60;

	protected static String IMEI = null;

	protected static final int SDK_MODE_GAMESERVER = 0;
	protected static final int SDK_MODE_NO_GAMESERVER = 1;

	private static String payHintText = "为支持未接入计费系统的游戏的支付对账, UniSDK会上传首次打开游戏日志和充值成功日志到计费 \n"
			+ "游戏需要在母包里面SdkMgr.init()之后，SdkMgr.getInst().ntInit()之前调用下面的接口： \n"
			+ "SdkMgr.getInst().setPropStr(ConstProp.JF_GAMEID, \"从计费Jelly获取的gameid\"); \n"
			+ "SdkMgr.getInst().setPropStr(ConstProp.JF_LOG_KEY, \"从计费Jelly获取的log_key\"); \n";
	private static int initFlags = 0;

	public static final int DRPF_SUCCESS = 0;
	public static final int DRPF_ERR_NO_PROJECT = 1;
	public static final int DRPF_ERR_NO_SOURCE = 2;
	public static final int DRPF_ERR_NO_TYPE = 3;
	public static final int DRPF_ERR_JSON = 4;
	public static final int DRPF_ERR_INVALID_INPUT_JSON = 5;

	protected Context myCtx = null;

	private OnStartupListener startupListener = null;
	private OnLoginDoneListener loginListener = null;
	private OnLoginDoneListener secondLoginListener = null;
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
	private OnShowViewListener showViewListener = null;
	private OnConnectListener connectListener = null;
	private OnVerifyListener verifyListener = null;
	private OnCodeScannerListener codeScannerListener = null;
	private OnQRCodeListener qrCodeListener = null;
	private OnExtendFuncListener extendFuncListener = null;
	
	private PayChannelManager payChannelManager;

	protected long uiThreadId = 0;

	private GLSurfaceView glSurfaceView = null;
	private BlockingQueue<Runnable> runnableQueue = new LinkedBlockingQueue<Runnable>();
	private boolean glThreadReady = false;
	private Map<String, String> propMap = new HashMap<String, String>();
	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>(); // 渠道实例
	protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>(); // 登录渠道实例
	private List<String> initedChannels = new ArrayList<String>();
	private Map<String, String> jfPayMap = new HashMap<>();
	
	private Map<String, String> cachedStrMap = new HashMap<String, String>();
	
	private long ntInitStartTime;
	private long ntInitEndTime;
	private long loginStartTime;
	private long loginDoneTime;  
	private long checkOrderTime;
	private long checkStartTime;
	private String cmccPayType;

	private OnProtocolFinishListener protocolFinishListener = null;
	
	private boolean extendFuncReady = false;
	private List<String> pendingExtendFuncCalls = new ArrayList<>();
	
	public SdkBase(Context myCtx) {
		this.setCtx(myCtx);
	}

	/**
	 * Until the GL thread is ready, runnables wait in runnableQueue and only run once
	 * surfaceChanged flushes them.
	 */
	protected void runOnGLThread(Runnable r) {
		if (glThreadReady) {
			glSurfaceView.queueEvent(r);
		} else {
			runnableQueue.add(r);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (glThreadReady) {
			Iterator<Runnable> iter = runnableQueue.iterator();
			while (iter.hasNext()) {
				glSurfaceView.queueEvent(iter.next());
			}
			// Emptied after the flush so the same runnables are not queued again on the next
			// surface change.
			runnableQueue.clear();
		}
	}

	private HTTPCallback httpCallback = new HTTPCallback() {
		@Override
		public final boolean processResult(String result, String transParam) {
			UniSdkUtils.i("UniSDK Base", String.format("processResult result=%s, transParam=%s", result, transParam));
			// Only an empty result returns true. Every non-empty result returns false, whatever
			// its transParam.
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
	
	Hashtable<String, String> configValues = new Hashtable<String, String>();
	protected boolean hasInit = false;
	private Hashtable<String, String> hashtableCache = new Hashtable<String, String>();

	/**
	 * The listener is told first; only then is any deep link captured at launch passed on through
	 * extendFuncCall.
	 */
	static void onInitFinished(SdkBase base, OnFinishInitListener listener, int code) {
		listener.finishInit(code);
		String deepLink = base.getPropStr("DEEP_LINK_FROM_LAUNCH");
		UniSdkUtils.i("UniSDK Base", "deeplinkCallbackFromLaunch: " + deepLink);
		if (!TextUtils.isEmpty(deepLink)) {
			base.extendFuncCall(deepLink);
		}
	}

	/**
	 * Builds the /createorder POST body from props, web-payment QR params and the order itself,
	 * then queues it. The result is handled by CreateOrderCallback.
	 */
	static void createOrder(SdkBase base, OrderInfo info) {
		UniSdkUtils.i("UniSDK Base", "createOrder");
		String url = base.getPropStr("UNISDK_CREATEORDER_URL");
		if (TextUtils.isEmpty(url)) {
			UniSdkUtils.e("UniSDK Base", "ConstProp.UNISDK_CREATEORDER_URL is empty");
			// With no URL, no request is sent. The order fails at once with status 3 and goes
			// straight to checkOrderDone.
			info.setOrderStatus(3);
			info.setOrderErrReason("create order fail");
			base.checkOrderDone(info);
			return;
		}
		String uin = base.getPropStr("UIN");
		// An empty UIN or "0" counts as unset, and the GAS3_UID prop is used instead.
		String uid = TextUtils.isEmpty(uin) || "0".equals(uin) ? base.getPropStr("GAS3_UID") : uin;
		String roleId = base.getPropStr("USERINFO_UID");
		String hostId = base.getPropStr("USERINFO_HOSTID");
		String roleName = base.getPropStr("USERINFO_NAME");
		String grade = base.getPropStr("USERINFO_GRADE");
		String extInfo = base.getPropStr("UNISDK_EXT_INFO");
		String aid = "" + base.getPropInt("USERINFO_AID", -1);
		String qrCodeParams = info.getQrCodeParams();
		// 网页支付时，角色信息取自扫码参数
		if (info.isWebPayment() && !TextUtils.isEmpty(qrCodeParams)) {
			UniSdkUtils.d("UniSDK Base", "qrCodeParams=" + qrCodeParams);
			// new JSONObject throws before any field is assigned, so malformed params keep the
			// prop-derived values. For a well-formed object, optString returns "" for absent keys,
			// so missing keys blank the field.
			try {
				JSONObject params = new JSONObject(qrCodeParams);
				uid = params.optString("UIN");
				roleId = params.optString("USERINFO_UID");
				hostId = params.optString("USERINFO_HOSTID");
				roleName = params.optString("USERINFO_NAME");
				// aid is replaced only by a non-zero USERINFO_AID in the params. Otherwise the
				// prop value stays, which is "-1" when that prop is unset.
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
		// Values already on info take precedence. Empty ones are filled from the derived values,
		// so info and the request body always carry the same uid, aid, server, role and ext info.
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
		// TreeMap keeps keys sorted, so the body is built in the same key order on every call.
		Map<String, String> bodyPairs = new TreeMap<>();
		String payChannel = base.getPayChannelByPid(info.getProductId());
		PayChannelManager manager = base.payChannelManager;
		// When ally pay is on, it overrides the per-product channel. That also changes the
		// getSDKVersion argument and which channel branch below adds extra fields.
		if (manager != null && manager.allyPayEnabled()) {
			payChannel = "allysdk";
			info.setOrderChannel("allysdk");
		}
		UniSdkUtils.d("UniSDK Base", "paychannel=" + payChannel);
		bodyPairs.put("paychannel", payChannel);
		bodyPairs.put("uid", uid);
		bodyPairs.put("loginchannel", currentLoginChannel());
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
		// Whole seconds, for example 1700000000123 ms gives "1700000000".
		bodyPairs.put("timestamp", "" + (int) (System.currentTimeMillis() / 1000L));
		String jfExtInfo = info.getJfExtInfo();
		// getJfExtInfo was filled from extInfo above, so UNISDK_SERVER_PRIVATEPARAM is used only
		// when both are empty.
		bodyPairs.put("privateparam",
				TextUtils.isEmpty(jfExtInfo) ? base.getPropStr("UNISDK_SERVER_PRIVATEPARAM") : jfExtInfo);
		bodyPairs.put("extparam", base.getPropStr("UNISDK_SERVER_EXTPARAM"));
		bodyPairs.put("ext_info", extInfo);
		String sourceAppChannel = base.getAppChannel();
		String sourcePlatform = base.getPlatform();
		// A web payment reports the source app channel and platform from props rather than this
		// client's own.
		if (info.isWebPayment()) {
			sourceAppChannel = base.getPropStr("SOURCE_APP_CHANNEL");
			sourcePlatform = base.getPropStr("SOURCE_PLATFORM");
		}
		// Missing values are sent as "" rather than null.
		bodyPairs.put("source_app_channel", TextUtils.isEmpty(sourceAppChannel) ? "" : sourceAppChannel);
		bodyPairs.put("source_platform", TextUtils.isEmpty(sourcePlatform) ? "" : sourcePlatform);
		if ("wo_app".equals(payChannel)) {
			UniSdkUtils.i("UniSDK Base", "extra pair for wo_app");
			bodyPairs.put("feename", info.getProductName());
			String sdkPid = (String) info.getSdkPids().get(payChannel);
			// serviceid is sent only when the pid holds a comma; it takes the part before the
			// first one, so "a,b" gives "a".
			if (!TextUtils.isEmpty(sdkPid) && sdkPid.contains(",")) {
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
		Map<String, String> extraPayParams = base.getJfPaylMap(info);
		// Merges charging params: the base's own map first, then each channel instance's map on
		// top. The first non-null map is the one filled in. HashMap key order is unspecified, so
		// when two channels give the same key, which one wins is not fixed.
		for (String channel : base.sdkInstMap.keySet()) {
			Map<String, String> channelPayParams = base.sdkInstMap.get(channel).getJfPaylMap(info);
			if (extraPayParams != null) {
				if (channelPayParams != null) {
					extraPayParams.putAll(channelPayParams);
				}
				continue;
			}
			extraPayParams = channelPayParams;
		}
		// Extra params are put last, so they overwrite any body field with the same key, including
		// uid, paychannel or timestamp.
		if (extraPayParams != null && !extraPayParams.isEmpty()) {
			for (String key : extraPayParams.keySet()) {
				bodyPairs.put(key, extraPayParams.get(key));
			}
		}
		UniSdkUtils.d("UniSDK Base", String.format("/createorder url=%s, bodyPairs=%s", url, bodyPairs));
		HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "POST";
		item.url = url;
		// Order creation runs synchronously with no retries, on the "PAY" queue rather than the
		// "UniSDK" one.
		item.bSync = true;
		item.leftRetry = 0;
		item.setBody(bodyPairs);
		item.keyRSA = SdkMgr.getInst().getPropStr("UNISDK_SERVER_KEY");
		item.transParam = "UNISDK_CREATEORDER_URL";
		item.callback = new CreateOrderCallback(base, info);
		HTTPQueue.getInstance("PAY").addItem(item);
	}

	/**
	 * Decodes the Base64 login JSON and copies the account fields it contains into SdkMgr props.
	 * It then maps the real-name info to a status and always saves a client log step.
	 */
	static void applyLoginJson(SdkBase base) {
		String loginJsonB64 = base.getPropStr("UNISDK_LOGIN_JSON");
		UniSdkUtils.d("UniSDK Base", "loginJsonB64 length = " + (loginJsonB64 == null ? 0 : loginJsonB64.length()));
		try {
			if (!TextUtils.isEmpty(loginJsonB64)) {
				int realnameStatus = 0;
				// Flag 0 is Base64.DEFAULT. UTF-8 is always supported, so the encoding exception
				// is not expected in practice.
				String loginJson = new String(Base64.decode(loginJsonB64, 0), "UTF-8");
				if (!TextUtils.isEmpty(loginJson)) {
					JSONObject login = new JSONObject(loginJson);
					String aid = login.optString("aid");
					String sdkUid = login.optString("sdkuid");
					String gasToken = login.optString("gas_token");
					JSONObject realnameMsg = login.optJSONObject("realname_msg");
					String username = login.optString("username");
					if (!TextUtils.isEmpty(username)) {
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
						// -99 (unrecognised status) is neither stored nor forwarded. A "0" status
						// is stored and forwarded as 0. Without realname_msg, nothing is set.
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
		// The client log is saved even when the login JSON is empty or fails to parse. putOpt
		// leaves out a null loginJsonB64.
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
	 * Sends one device_info record with whichever optional device ids are present. A JSON error
	 * leaves a partly filled body that is still sent.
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
			// putOpt leaves the key out when the prop is null.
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
		// Only EB == 1 selects the overseas endpoint. An unset EB (default -1) uses the default
		// one.
		String url = SdkMgr.getInst().getPropInt("EB", -1) == 1 ? "https://datacollect-overseas.example"
				: "https://datacollect.example";
		HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "POST";
		item.url = url;
		item.bSync = true;
		item.setBody(deviceInfo.toString());
		item.transParam = "SDC";
		// Pending items are resent before the new device-info item is added.
		HTTPQueue.getInstance("UniSDK").checkResend();
		HTTPQueue.getInstance("UniSDK").addItem(item);
	}
}
