package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for channel SDKs. Public nt* entry points run their work on the UI thread, which requires
 * myCtx to be an Activity. Many of them fan out to the child SDKs in sdkInstMap before acting on
 * this instance.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
	protected Context myCtx = null;
	private PayChannelManager payChannelManager;
	private OnOrderCheckListener orderCheckListener = null;
	private OnLeaveSdkListener leaveSdkListener = null;
	private OnContinueListener continueListener = null;
	private QueryFriendListener queryFriendListener = null;
	private QueryRankListener queryRankListener = null;
	private OnQuestListener questListener = null;
	private OnExtendFuncListener extendFuncListener = null;

	private Map<String, String> propMap = new HashMap<>();
	/**
	 * Keyed by channel name. ntShare and ntConsume look children up by the channel string an order
	 * or share reports.
	 */
	protected Map<String, SdkBase> sdkInstMap = new HashMap<>();
	/**
	 * These children receive listener setup and share lookups, but not the per-call fan-out that
	 * sdkInstMap children get.
	 */
	protected Map<String, SdkBase> loginSdkInstMap = new HashMap<>();
	
	@Override
	public void ntUpLoadUserInfo() {
		UniSdkUtils.d("UniSDK Base", "ntUpLoadUserInfo");
		// Without a context the upload is dropped before the guest check runs.
		if (myCtx == null) {
			return;
		}
        // A true result from rejectIfGuestLogined ends the call without scheduling any work. The
        // other nt* methods that open with this check behave the same way.
        if (rejectIfGuestLogined("ntUpLoadUserInfo")) {
            return;
        }

		((Activity) myCtx).runOnUiThread(new Runnable() {
			public void run() {
				// Children upload first, then this instance.
				for(String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).upLoadUserInfo();
				}
				upLoadUserInfo();
			}
		});
	}

	@Override
	public void ntAntiAddiction(final String reason) {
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
        if (rejectIfGuestLogined("ntAntiAddiction")) {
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
				// While hasGuestLogined() is true, the bind goes to the "ngguest" child, which
				// must be registered in sdkInstMap, and this instance's guestBind is skipped.
				if (hasGuestLogined()) {
					sdkInstMap.get("ngguest").guestBind();
					return;
				}
				guestBind();
			}
		});
	}

	/**
	 * The listener and thread choice go to every child in both maps, so results from any child
	 * reach the same listener on the same thread. The stored property is what this instance's
	 * *Finished methods read.
	 */
	@Override
	public void setQueryFriendListener(QueryFriendListener listener, int callerThread) {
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

	public void applyFriendFinished(final boolean success) {
		// With no listener set, the result is logged and discarded.
		if (queryFriendListener == null) {
			UniSdkUtils.e("UniSDK Base", "QueryFriendListener not set");
			return;
		}

		// The caller-thread value saved by setQueryFriendListener picks the delivery thread. 0x02
		// posts to the GL thread. Any other value, including the default 0x01 when none was set,
		// posts to the UI thread. Every *Finished callback below follows the same rule with its
		// own property key.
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
				// Every child in sdkInstMap gets the query before this instance. Children in
				// loginSdkInstMap are not asked.
				for(String key : sdkInstMap.keySet()) {
					sdkInstMap.get(key).queryRank(info);
				}
				queryRank(info);
			}
		});
	}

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
				String channel = "";
				// The first child that returns a non-empty channel wins, and sdkInstMap is
				// searched before loginSdkInstMap. When several children would claim the share,
				// HashMap iteration order decides which one answers first.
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
					// A channel name present in both maps is served from sdkInstMap. A claimed
					// name found in neither map drops the share without a fallback.
					if(sdkInstMap.containsKey(channel)) {
						sdkInstMap.get(channel).share(info);
					} else if(loginSdkInstMap.containsKey(channel)) {
						loginSdkInstMap.get(channel).share(info);
					}
				} else {
					int platform = info.getShareChannel();
					UniSdkUtils.d("UniSDK Base", "ntShare platform:" + platform);
					// Reached only when no child claims the share through specialShareChannel.
					// "ngshare" takes the platform codes listed here. Any other code goes to
					// "ngshare_compat" when it is registered, and otherwise to this instance's own
					// share.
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
		UniSdkUtils.d("UniSDK Base", "call ntCheckArgs");
				// Every child must accept the share info. The first false ends the check without
				// asking later children or this instance.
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
		// A null orderId throws NullPointerException. A 64-character id is accepted and a
		// 65-character one is rejected.
		return orderId.length() <= 64;
	}

	@Override
	public void ntGameLoginSuccess() {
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
				// The null check keeps one PayChannelManager across repeated game logins, and it
				// is created only when an "allysdk" child is registered. JfGas, by contrast, is
				// built anew on every call.
				if (sdkInstMap.get("allysdk") != null && payChannelManager == null) {
					payChannelManager = new PayChannelManager(SdkBase.this);
					payChannelManager.initAsync();
				}


				// Children run first, then this instance, each in the order gameLoginSuccess,
				// queryInventory, anonymousLogin.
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
				String orderChannel = info.getOrderChannel();
				String loginChannel = getChannel();

				// The order channel must be non-null, since equals is called on it. Orders whose
				// channel matches the login channel are consumed by this instance.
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
        // The guest check runs before the context check, so a guest login is rejected even when
        // myCtx is null.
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
		// Runs on the calling thread and returns this instance's answer only, without asking any
		// child.
		return hasNotification();
	}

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
}
