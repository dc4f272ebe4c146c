package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
	private static final String tag = "UniSDK Base";

	protected Context myCtx = null;

	private OnLoginDoneListener loginListener = null;
	private OnLoginDoneListener secondLoginListener = null;
	private OnOrderCheckListener orderCheckListener = null;
	private OnLeaveSdkListener leaveSdkListener = null;
	private OnContinueListener continueListener = null;
	private QueryRankListener queryRankListener = null;
	private OnExtendFuncListener extendFuncListener = null;

	protected long uiThreadId = 0;
	// 用来存放orderID
	private Map<String, String> propMap = new HashMap<>();

	private String cmccPayType;
	private PayChannelManager payChannelManager;

	// key: channel, value: sdkBase
	protected Map<String, SdkBase> sdkInstMap = new HashMap<>();

	private long loginStartTime;
	private long checkOrderTime;

	private void notifyLoginDone(final int code) {
		if (loginListener != null) {
			// Value 2 posts the callback to the GL thread. Any other value calls the listener
			// directly on the current thread.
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
		// The start time is stamped before the listener check, so it is updated even when the call
		// returns early.
		loginStartTime = System.currentTimeMillis();
		if (secondLoginListener == null) {
			UniSdkUtils.e(tag, "OnWebLoginDoneListener not set");
			return;
		}
		// 设置web端登录的状态
		if (code == 0) {
			SdkMgr.getInst().setPropStr("WEB_LOGIN_STATUS", "1");
		}

		// Same threading rule as notifyLoginDone, read from its own property.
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
				// Registered sub-channel instances are queried first, then this instance.
				for (String channel : sdkInstMap.keySet()) {
					sdkInstMap.get(channel).queryInventory4PromoCodes();
				}
				queryInventory4PromoCodes();
			}
		});
	}

	@Override
	public void ntCheckOrder(final OrderInfo info) {
		// Only empty fields are filled from the login properties. Web payments are skipped, since
		// their user info comes from qrCodeParams in dispatchCheckOrder.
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

	private void checkOrderOnUiThread(final OrderInfo info, final boolean allowJfGas) {
		final long curTheadId = Thread.currentThread().getId();
		((Activity) myCtx).runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				UniSdkUtils.d(tag, "cur thread:" + curTheadId + ",ui thread:" + uiThreadId);
				if (rejectIfGuestLogined("ntCheckOrder")) {
					return;
				}
				if (payChannelManager != null && payChannelManager.payDisabled()) {
					UniSdkUtils.e(tag, "get_ff_channel error");
					info.setOrderStatus(168);
					checkOrderDone(info);
					return;
				}

				// allowJfGas limits the gas3 product query to one attempt. The callback re-enters
				// with false, so a product still missing after that falls through to the error
				// below unless it is a cart order.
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
					// The gas3 check is built on the SdkMgr instance rather than this one, unlike
					// the product query above.
					JfGas jfGas = new JfGas((SdkBase) SdkMgr.getInst());
					jfGas.checkOrder(info);
					return;
				}

				if (info.isWebPayment() || hasFeature("REQUEST_UNISDK_SERVER")) {
					queryMpayResult(info);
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
				// The order id is recorded with a timestamp before the empty and length checks, so
				// a rejected id also counts as already seen. A repeated id is reported through
				// checkOrderDone without its status being changed.
				if (propMap.containsKey(info.getOrderId())) {
					UniSdkUtils.e(tag, "repeated orderId");
					info.setOrderErrReason("repeated orderId");
					checkOrderDone(info);
					return;
				} else {
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
					propMap.put(info.getOrderId(), format.format(new Date()));
				}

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
						// optString gives an empty string for a missing key, so absent fields
						// clear the property. Only an empty hostname is replaced, with "nil".
						SdkMgr.getInst().setPropStr("USERINFO_HOSTID", hostid);
						if (!TextUtils.isEmpty(hostname)) {
							SdkMgr.getInst().setPropStr("USERINFO_HOSTNAME", hostname);
						} else {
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
				checkOrderTime = System.currentTimeMillis();

				JSONObject extraJson = new JSONObject();
				try {
					extraJson.putOpt("step", "checkOrder_call");
				} catch (JSONException e) {
					UniSdkUtils.d(tag, "extraJson:" + e.getMessage());
				}
				saveClientLog(info, extraJson.toString());
				// An order channel with no registered instance falls back to this instance's
				// checkOrder rather than failing.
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
		SdkMgr mgr = SdkMgr.getInst();
		return mgr.getChannel();
	}

	/**
	 * 根据传入的map查找到对应的payChannel
	 */

	public String choosePayChannel(Map<String, String> map) {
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

		// The count includes the login channel. When exactly one telecom channel exists, it is
		// chosen without the validity or HAS_3N checks.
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

		// The first key in the map's iteration order that has a registered instance wins. Keys
		// without an instance are skipped, so a non-telecom match always beats later entries.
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
		String imsi = UniSdkUtils.getMobileIMSI(myCtx);

		if (imsi == null) {
			return "CCTYPE_UNKNOW";
		}

		// Matching is by IMSI prefix, checked in this order, and the first match wins. A missing
		// IMSI gives CCTYPE_UNKNOW.
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
			return "CCTYPE_CMCC";
		} else if (imsi.startsWith("46001") || imsi.startsWith("460006")) {
			return "CCTYPE_CUCC";
		} else if (imsi.startsWith("46003") || imsi.startsWith("460005") || imsi.startsWith("460011")) {
			return "CCTYPE_CTCC";
		} else {
			return "CCTYPE_UNKNOW";
		}
	}

	@Override
	public void ntSetFloatBtnVisible(final boolean visible) {
		Activity activity = (Activity) myCtx;
		// Casting a null myCtx yields null, so this check is reached instead of an exception.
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
}
