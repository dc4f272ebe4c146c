package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.SurfaceHolder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for channel SDK adapters. It fans listener registration and Activity lifecycle events out
 * to child instances, and delivers finished results to the registered listener on the UI or GL
 * thread picked by a per-instance property.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
	protected Context myCtx = null;
	private OnLeaveSdkListener leaveSdkListener = null;
	private OnContinueListener continueListener = null;
	private QueryRankListener queryRankListener = null;
	private OnPushListener pushListener = null;
	private OnShowViewListener showViewListener = null;
	private OnConnectListener connectListener = null;
	private OnExtendFuncListener extendFuncListener = null;

	/**
	 * Child adapters that receive forwarded listeners and lifecycle events. Only the values are
	 * used, and the keys are never read here.
	 */
	protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
	protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
	/**
	 * Channel names that have finished init. This is consulted only when CALL_LIFECYCLE_AFTER_INIT
	 * is nonzero.
	 */
	private List<String> initedChannels = new ArrayList<String>();

	public void cancelLocalPushFinished(final boolean succeed) {
		// With no listener the result is only logged and then discarded.
		if(pushListener == null) {
			UniSdkUtils.e("UniSDK Base", "pushListener not set");
			return;
		}

		// Thread mode 2 posts to the GL thread, and any other value falls back to the UI thread.
		// The UI path casts myCtx to Activity, so a non-Activity context throws
		// ClassCastException.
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

	private OnShareListener shareListener = null;

	@Override
	public void setShareListener(OnShareListener listener, int threadMode) {

		// Children get the listener first so each records its own thread mode. This instance's
		// field and property are set last.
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

	public void connectToChannelFinished(final int nRet) {
		if (this.connectListener == null) {
			UniSdkUtils.e("UniSDK Base", "connectListener not set");
			return;
		}

		// Connect callbacks read PUSH_CALLER_THREAD, the same property setPushListener writes.
		// Whichever of setPushListener or setConnectListener runs last picks the thread for both.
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
					// method must match exactly, parentheses included. Any other string, or null,
					// calls no callback. The ifs are not exclusive, but at most one literal can
					// match.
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

	public void setUserPushFinished(final boolean succeed) {
		if(pushListener == null) {
			UniSdkUtils.e("UniSDK Base", "pushListener not set");
			return;
		}

		if(getPropInt("SHOW_VIEW_THREAD", 1) == 2) { // 1 on ui thread (default), 2 on gl thread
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

		// Every child is handed the same listener and thread mode, so one registration covers all
		// forwarded instances.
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
		UniSdkUtils.d("UniSDK Base", "handleOnWindowFocusChanged...") ;
		for(String key : sdkInstMap.keySet())
		{
			SdkBase sdk=sdkInstMap.get(key);
			// With CALL_LIFECYCLE_AFTER_INIT nonzero, an instance gets no lifecycle calls until
			// its channel name is in initedChannels. Events that arrive before that are dropped,
			// not queued.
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

		// This check comes after both loops, so children are notified even when this instance is
		// gated out.
		if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)!=0&& !initedChannels.contains(this.getChannel()))
			return;

		this.sdkOnWindowFocusChanged(hasFocus);
	}

	@Override
	public void handleOnConfigurationChanged(Configuration newConfig) {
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

		// Unlike the other lifecycle handlers this one does not return early, so WebViewProxy
		// still gets the configuration change while this instance is waiting for init.
		if (this.getPropInt("CALL_LIFECYCLE_AFTER_INIT",0)==0|| initedChannels.contains(this.getChannel()))
			this.sdkOnConfigurationChanged(newConfig);

		WebViewProxy.getInstance().onConfigChange(newConfig);
	}

	@Override
	public void handleOnSaveInstanceState(Bundle outState) {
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
		// Children in sdkInstMap go first, then loginSdkInstMap, then this instance. Each one is
		// gated on its own CALL_LIFECYCLE_AFTER_INIT and its own channel.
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
		// This instance's feature gates the whole call. Inside, each child in sdkInstMap is
		// checked on its own FEATURE_HAS_MOREGAME_BTN, and loginSdkInstMap is not consulted.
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

				// The UI-thread step checks this instance's own property again, so children can
				// show the button even if this instance's value is 0.
				int propVal=getPropInt("FEATURE_HAS_MOREGAME_BTN", 0);
				if (propVal!=0)
					moreGame();
			}
		});
	}

	@Override
	public String getSDKVersion(String channel)
	{
		StringBuilder sb= new StringBuilder();
		// channel must be non-null, since equals is called on it. Only this instance and
		// sdkInstMap are searched. Own version "1.0" plus one matching child at "2.0" gives
		// "1.0+2.0", and no match gives "".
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
		// When rejectIfGuestLogined returns true, prePay is never posted.
		if (rejectIfGuestLogined("ntPrePay"))
			return;
		((Activity)myCtx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				prePay();
			}
		});
	}

	private long loginStartTime;
	public void anonymousLogin() {
		// This only records the start time and does not start any login.
		loginStartTime=System.currentTimeMillis();
	}

	public boolean isLoginInst()
	{
		// This compares references, so it is true only for the exact instance SdkMgr.getInst()
		// returns.
		return this==SdkMgr.getInst();
	}

	public boolean isTelecomChannel(String channel)
	{
		// Fixed list of channel names. Only exact, case-sensitive matches count, and null gives
		// false.
		return "play_telecom".equals(channel) || "play".equals(channel)
				|| "mm_10086".equals(channel)|| "g_10086".equals(channel)
				|| "wo_app".equals(channel) ;
	}

	public boolean isValidTelecomChannel(String channel)
	{
		// A channel outside the telecom list is rejected before getChannelByImsi is ever called.
		if (isTelecomChannel(channel)==false)
			return false;

		String chnByImsi= this.getChannelByImsi();
		// && binds tighter than ||, so this reads as an exact match, or g_10086 requested while
		// getChannelByImsi reports mm_10086. Channel "g_10086" with "mm_10086" is valid, but
		// "mm_10086" with "g_10086" is not.
		return channel.equals(chnByImsi) || "g_10086".equals(channel) && "mm_10086".equals(chnByImsi);
	}
}
