package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.HashUtil;
import com.netease.ntunisdk.base.utils.StrUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class SdkBase implements SurfaceHolder.Callback, GamerInterface {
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
	private OnExtendFuncListener extendFuncListener = null;

	protected Context myCtx = null;
	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
	protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
	private Map<String, String> cachedStrMap = new HashMap<String, String>();

	Hashtable<String, String> configValues = new Hashtable<String, String>();

	private long loginStartTime;
	private long loginDoneTime;

	// Reads "distro_id" from the bundled distribution config asset
	private String readDistroId() {
		String distroId = null;
		try {
			// Lines are joined without separators before parsing. A missing asset or missing
			// "distro_id" yields null.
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

	private boolean isCmccPayChannel() {
		UniSdkUtils.d("UniSDK Base", "hasFeature(ConstProp.REQUEST_CMCC_PAYTYPE)="
				+ hasFeature("REQUEST_CMCC_PAYTYPE"));
		UniSdkUtils.d("UniSDK Base", "getCCTypeByImsi()=" + getCCTypeByImsi());
		UniSdkUtils.d("UniSDK Base", "contain_mm=" + sdkInstMap.containsKey("mm_10086"));
		UniSdkUtils.d("UniSDK Base", "contain_g=" + sdkInstMap.containsKey("g_10086"));
		boolean hasMm = sdkInstMap.containsKey("mm_10086") || this.getChannel().equals("mm_10086");
		boolean hasG = sdkInstMap.containsKey("g_10086") || this.getChannel().equals("g_10086");
		// True when the CMCC paytype feature is on, the IMSI is CMCC and both mm and g channels
		// are present, or whenever this channel is "9game".
		return (SdkMgr.getInst().hasFeature("REQUEST_CMCC_PAYTYPE")
				&& getCCTypeByImsi().equals("CCTYPE_CMCC") && hasMm && hasG)
				|| this.getChannel().equals("9game");
	}

	final void addSdkInstances(Map<String, SdkBase> map) {
		// Null is ignored. Entries with an existing key replace the old instance.
		if (map != null) {
			sdkInstMap.putAll(map);
		}
	}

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

	@Override
	public String getUdid() {
		return getPropStr("UDID", "unknown");
	}

	/**
	 * Falls back to JF_GAMEID when YY_GAMEID is empty.
	 */
	public String getInnerGameId() {
		String strId;
		strId = SdkMgr.getInst().getPropStr("YY_GAMEID");
		if (TextUtils.isEmpty(strId)) {
			strId = SdkMgr.getInst().getPropStr("JF_GAMEID");
		}
		return strId;
	}

	protected void doConfigVal(JSONObject json, String tag) {
		doConfigVal(json, tag, true);
	}

	protected void doConfigVal(JSONObject json, String tag, boolean doValidate) {
		// The first value wins: a tag is stored only if no property with that name is set yet.
		// APP_CHANNEL, matched in any case, goes into configValues instead of the properties.
		if (!json.has(tag)) {
			return;
		}

		String v = null;
		try {
			v = json.getString(tag);
		} catch (JSONException e) {
			UniSdkUtils.d("UniSDK Base", "no tag:" + tag);
		}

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

	@Override
	public void setLoginListener(OnLoginDoneListener listener, int callerThread) {
		loginListener = listener;
		setPropInt("LOGIN_CALLER_THREAD", callerThread);
	}

	public void setWebLoginByCodeScannerListener(OnLoginDoneListener listener, int callerThread) {
		for (String k : loginSdkInstMap.keySet()) {
			SdkBase sdk = loginSdkInstMap.get(k);
			sdk.setWebLoginByCodeScannerListener(listener, callerThread);
		}
		secondLoginListener = listener;
		setPropInt("WEB_LOGIN_CALLER_THREAD", callerThread);
	}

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

	@Override
	public void setStartupListener(OnStartupListener listener, int callerThread) {
		for (String k : loginSdkInstMap.keySet()) {
			SdkBase sdk = loginSdkInstMap.get(k);
			sdk.setStartupListener(listener, callerThread);
		}
		startupListener = listener;
		setPropInt("LOGIN_CALLER_THREAD", callerThread);
	}

	public void startupDone() {
		if (startupListener == null) {
			UniSdkUtils.e("UniSDK Base", "startupListener not set");
			return;
		}

		// Dispatch follows CONTINUE_CALLER_THREAD. A value of 2 posts the callback through
		// runOnGLThread, and anything else calls it directly.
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
	 * Shares CONTINUE_CALLER_THREAD with setContinueListener, so whichever is called last sets the
	 * thread for both.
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

	public void webLoginByCodeScanner() {
		// Reports result 0 at once. Subclasses that support code-scanner login are expected to
		// override this.
		webLoginByCodeScannerDone(0);
	}

	@Override
	public void ntLogin() {
		UniSdkUtils.d("UniSDK Base", "ntLogin");
		for (String k : sdkInstMap.keySet()) {
			SdkBase sdk = sdkInstMap.get(k);
			sdk.flushPendingExtendFuncs();
		}
		for (String k : loginSdkInstMap.keySet()) {
			SdkBase sdk = loginSdkInstMap.get(k);
			sdk.flushPendingExtendFuncs();
		}
		flushPendingExtendFuncs();

		// The cast requires myCtx to be an Activity. Pending extend funcs on child SDKs and on
		// this instance are flushed before login starts on the UI thread.
		final long uiId = Thread.currentThread().getId();
		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				UniSdkUtils.d("UniSDK Base", "cur thread:" + uiId + ",ui thread:" + Thread.currentThread().getId());
				loginStartTime = System.currentTimeMillis();
				// After a guest login, login goes through the "ngguest" instance, which must be
				// present in sdkInstMap.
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
		// A missing JF_GAMEID only shows a dialog. The query is still built, and null fields
		// appear as the text "null".
		StringBuilder sb = new StringBuilder();
		String jfGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
		if (TextUtils.isEmpty(jfGameId)) {
			StrUtil.showAlertDialog((Activity) myCtx, "", "请在assets\\xxx_data中配置JF_GAMEID");
		}
		String propSession = getPropStr("SESSION");
		String propSdkVer = getSDKVersion(getChannel());
		try {
			// Only sessionid and sdk_version are URL-encoded here. The other format arguments are
			// inserted as they are.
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
			// Cached keys are appended unencoded. Only their values are encoded.
			Set<String> keys = cachedStrMap.keySet();
			for (String key : keys) {
				sb.append("&");
				sb.append(key);
				sb.append("=");
				sb.append(URLEncoder.encode(cachedStrMap.get(key), "UTF-8"));
			}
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
	 * org.json drops keys whose value is null, so a missing SESSION or UIN is omitted rather than
	 * sent as null. Cached entries are added after the fixed fields and can overwrite them, except
	 * client_login_sn, which is put last.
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
			sauthJson.put("aim_info", aimInfo);

			String pri_sac = getPropStr("PRI_SAC");
			String pri_sp = getPropStr("PRI_SP");
			sauthJson.put("source_app_channel", TextUtils.isEmpty(pri_sac) ? "" : pri_sac);
			sauthJson.put("source_platform", TextUtils.isEmpty(pri_sp) ? "" : pri_sp);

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
	 * Any ret other than 1 clears the gas token. If get_sdkuid is enabled and UIN is empty or "0"
	 * for ret 0, 13 or 130, handleLoginResult is deferred to the HTTP callback.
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
					// Joins the endpoint with exactly one slash. For example, "gas3" gives
					// "gas3/get_sdkuid", and "gas3/" gives the same result.
					url = (new StringBuilder(strGas3Url)).append(
							strGas3Url.endsWith("/") ? "get_sdkuid" : "/get_sdkuid").toString();
				} else {
					url = "";
				}
				if (TextUtils.isEmpty(url)) {
					UniSdkUtils.e("UniSDK Base", "get_sdkuid url empty");
					return;
				}
				// SAUTH_JSON is refreshed first so the body below, and the signature over it,
				// reflect the current UIN and session.
				setPropStr("SAUTH_JSON", getJFSauthJson());
				HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
				item.method = "POST";
				item.url = url;
				item.bSync = true;
				// Single attempt with no retries. The callback still runs once and continues the
				// login.
				item.leftRetry = 0;
				final String bodyJson = getPropStr("SAUTH_JSON");
				item.setBody(bodyJson);
				item.transParam = "UNISDK_JF_GET_SDKUID";
				final int finalRet = ret;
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

						// Runs on every outcome, including HTTP failure, so login always proceeds
						// with the original ret. UIN is replaced only by a non-empty, non-"0"
						// sdkuid.
						handleLoginResult(finalRet);
					}
				};
				String accKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
				// Without JF_LOG_KEY the request is still sent, just unsigned. If signing throws,
				// an empty header map is set.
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
		// The random part is zero-padded to 9 digits, so 42 becomes "000000042". Its range is 0 to
		// 999999999.
		String strRand = UniSdkUtils.getDeviceUDID(myCtx) + "_" + System.currentTimeMillis()
			+ "_" + String.format("%09d", (new Random()).nextInt(1000000000))
			+ "_" + getPropStr("UIN") + "_" + getPropStr("SESSION");
		String strHash = HashUtil.calculateStrHash("MD5", strRand);
		SdkMgr.getInst().setPropStr("CLIENT_LOGIN_SN", strHash);
	}
	/**
	 * Order matters here. genClientLoginSn must run before the SAUTH string and JSON are built,
	 * because both read CLIENT_LOGIN_SN. Any failure in the client sauth step reports 10 to
	 * notifyLoginDone instead of the original ret.
	 */
	private void handleLoginResult(int ret) {
		loginDoneTime = System.currentTimeMillis();
		if (ret != 0) {
			if (ret == 13) {
				uploadDetectData(getDetectData(38, ret, ""));
			} else {
				uploadDetectData(getDetectData(8, ret, ""));
			}
		}
		// Makes a new login serial on every login result, whether it succeeded or failed, so each
		// attempt carries its own client_login_sn.
		genClientLoginSn();

		setPropStr("WEB_UID", getPropStr("UIN"));
		setPropStr("WEB_SESSION", getPropStr("SESSION"));
		SdkMgr.getInst().setPropStr("WEB_LOGIN_STATUS", "0");

		setPropStr("LOGIN_CHANNEL", getChannel());

		setPropStr("SAUTH_STR", buildSauthQuery());
		setPropStr("SAUTH_JSON", getJFSauthJson());

		// Client sauth runs only when ENABLE_CLIENT_SAUTH is 1 and ret is 0, 13 or 130. Every
		// other result is passed straight through.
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

				String bodyJson = SdkMgr.getInst().getPropStr("SAUTH_JSON");
				// If SAUTH_JSON cannot be parsed, jo stays null and login is reported as 10 with
				// no request sent.
				JSONObject jo = null;
				try {
					jo = new JSONObject(bodyJson);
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
											// On success the original ret is reported and the
											// method returns, so the notifyLoginDone(10) below
											// runs only on error paths. A missing "session" or
											// "sdkuid" key throws and ends in 10.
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
					// With no JF_LOG_KEY, or if signing throws, the request is never queued and
					// login falls through to report 10.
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
}
