package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.WgetDoneCallback;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * SDK插件基类
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
	/**
	 * Every nt* method casts this to Activity, so it must hold an Activity. Only
	 * ntGetAnnouncementInfo checks for null first; the others throw if it is unset.
	 */
	protected Context myCtx = null;
	
	private OnStartupListener startupListener = null;
	private OnOrderCheckListener orderListener = null;
	private OnLeaveSdkListener leaveSdkListener = null;
	private OnContinueListener continueListener = null;
	private QueryRankListener queryRankListener = null;
	private OnVerifyListener verifyListener = null;
	private OnCodeScannerListener codeScannerListener = null;
	private OnQRCodeListener qrCodeListener = null;
	private OnExtendFuncListener extendFuncListener = null;
	
	/**
	 * Most nt* calls fan out to these plugins before this instance. HashMap gives no order among
	 * the plugins themselves.
	 */
	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();//注册的SDK插件实例列表
	/**
	 * Listener setters and ntVerifyMobile also reach these login plugins, but the other broadcasts
	 * do not.
	 */
	protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();//注册登录方式的SDK插件实例列表
	private String cmccPayType;
	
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
				// Push and local notification calls go only to this instance, not to registered
				// plugins.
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
				cancelLocalNotification(notify_id);
			}
		});
	}
	
	@Override
	public void ntGetUsePushNotification() {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getUsePushNotification();
			}
		});
	}
	
	@Override
	public void ntSetUsePushNotification(final boolean isOn) {
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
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
		// Without a listener the result is only logged and then dropped.
		if (orderListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnOrderCheckListener not set");
			return;
		}
		// Only the value 2 moves the callback to the GL thread. Any other value, including the
		// default 1, calls the listener directly on the current thread.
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
		// Channel calls run on the caller's thread and are not forwarded to plugins.
		connectToChannel();
	}
	
	@Override
	public void ntDisConnectFromChannel() {
		disConnectFromChannel();
	}
	
	@Override
	public boolean ntHasChannelConnected() {
		return hasChannelConnected();
	}
	
	@Override
	public String ntGetChannelID() {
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
					// Plugins respond before this instance.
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
		// Returns silently with no context, so no plugin is asked.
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
		// The guest check runs on the calling thread before posting. A rejected call reaches
		// neither the plugins nor this instance.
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
		if(SdkBase.this.rejectIfGuestLogined("ntPresentQRCodeScanner")) return;
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 当前实例的子实例（也就是注册的插件）也都要响应
				for (String key : sdkInstMap.keySet()) {
					// Each plugin gets the no-argument call first and then the typed call, so one
					// that overrides only one overload still responds.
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
		// Children get the listener first. The caller_thread value is stored under the key that
		// codeScannerDone reads to pick the delivery thread.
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
		// The stored thread value is the one read by createQRCodeDone.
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
		if (codeScannerListener == null) {
			UniSdkUtils.e("UniSDK Base", "OnCodeScannerListener not set");
			return;
		}
		
		// Unlike consumeOrderDone, a value other than 2 posts to the UI thread instead of calling
		// on the current thread.
		if(getPropInt("CODESCANNER_CALLER_THREAD", 1) == 2){
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// The thread id is logged to confirm which thread delivered the callback.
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
		
		if (startupListener == null) {
			UniSdkUtils.e("UniSDK Base", "startupListener not set");
			return;
		}
		
		// The thread choice follows the CONTINUE_CALLER_THREAD setting, so changing that setting
		// also moves this callback.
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
		// This runs on the calling thread and stops at the first plugin that reports the platform.
		// The instance's own hasPlatform is asked only when no plugin does.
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
		UniSdkUtils.d("UniSDK Base", "ntOpenWebView:" + url);
		// This is not posted to the UI thread, unlike most nt* methods.
		WebViewProxy.getInstance().openWebView(myCtx, url);
	}

	@Override
	public void ntCloseWebView() {
		UniSdkUtils.d("UniSDK Base", "ntCloseWebView");
		WebViewProxy.getInstance().closeWebView();
	}
	
	@Override
	public void setWebViewListener(OnWebViewListener listener, int caller_thread) {
		// The listener lives in the shared WebViewProxy singleton, so the last setter wins across
		// all instances.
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
		// The stored thread value is the one read by verifyDone.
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
				// A static call, so it closes the startup flash regardless of which instance calls
				// it.
				StartupDialog.ntCloseFlash();
			}
		});
	}
	
	/**
	 * 查询移动支付方式，失败时使用本地缓存的值
	 */
	public void queryCmccPaytype() {
		// Runs on a new thread because the lookup goes over the network. cmccPayType is set from
		// this thread, so a caller that reads it right after this returns may still see null or
		// the previous value.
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
					// With no URL configured, the last saved pay type is used. It stays null when
					// nothing was saved and nothing was set before.
					cmccPayType = settings.getString("CMCC_PAYTYPE", cmccPayType);
					UniSdkUtils.d("UniSDK Base", "cmcc_paytype:" + cmccPayType);
					return;
				}
				// The query values are appended after the configured URL. For example, url "U",
				// gameId "G", gameVersion "1.0" and channelTag "C" give
				// "U?gameTag=G&gameVersion=1.0&channelTag=C".
				String paramUrl = String.format( url+"?"+"gameTag=%s&gameVersion=%s&channelTag=%s", gameId, gameVersion, channelTag);
				UniSdkUtils.d("UniSDK Base", paramUrl);
				NetUtil.wget(paramUrl, new WgetDoneCallback() {
					@Override
					public void ProcessResult(String response) {
						// A body with no "code" key, or an "S_OK" body with no "data" key, throws
						// JSONException. That leaves cmccPayType unchanged and the saved value
						// unread.
						try {
							if (!TextUtils.isEmpty(response)) {
								JSONObject jsonobj = new JSONObject(response);
								String code = jsonobj.getString("code");
								 // Only an "S_OK" code replaces the saved value. Any other code
								 // falls back to the value saved by an earlier success, or keeps
								 // the in-memory value if nothing was ever saved.
								 if ("S_OK".equals(code)) {
									 cmccPayType = jsonobj.getString("data");
									 SharedPreferences.Editor editor = settings.edit();
									 editor.putString("CMCC_PAYTYPE", cmccPayType);
									 // commit() writes synchronously, which is acceptable because
									 // this callback is off the UI thread.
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
}
