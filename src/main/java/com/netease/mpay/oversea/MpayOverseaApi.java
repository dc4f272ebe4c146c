/*
 * Public entry point through which a game drives account, login, binding, payment, feedback and
 * role-sync flows on Android. The constructor sets up tracking, bitmap loading, the shared
 * SdkContext and sounds, and later calls read settings back from SdkContext. Most flows share one
 * pattern: a null callback throws, a concurrent call seen through LoginState.isInProgress gets a
 * failure callback, and otherwise an ActivityLauncher page starts with a wrapping callback. That
 * wrapper tracks the result, records the login through recordLogin and forwards to the game.
 * Account state is never cached on the instance: each method that needs it reloads the device
 * record and the logged-in account through a new AccountLoader.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.mpay.oversea.api.BaseTask;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.context.LoginState;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.data.codec.ByteCodec;
import com.netease.mpay.oversea.util.BitmapLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.profile.AccountProfile;
import com.netease.mpay.oversea.init.LoginFlow;
import com.netease.mpay.oversea.login.cache.LoginCache;
import com.netease.mpay.oversea.login.flow.AbstractLoginCallback;
import com.netease.mpay.oversea.login.flow.AccountLoginTask;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.login.net.web.migrate.MigrateCodePage;
import com.netease.mpay.oversea.account.refresh.AccountRefresher;
import com.netease.mpay.oversea.account.refresh.SessionRefresher;
import com.netease.mpay.oversea.payment.PaymentTask;
import com.netease.mpay.oversea.payment.api.PaymentResult;
import com.netease.mpay.oversea.feedback.FeedbackRequest;
import com.netease.mpay.oversea.request.RoleInfoUploader;
import com.netease.mpay.oversea.request.response.RoleInfoResponse;
import com.netease.mpay.oversea.thirdapi.LineGameAuth;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.trackers.TrackerConsts;
import com.netease.mpay.oversea.ui.LoginHelper;
import com.netease.mpay.oversea.ui.PermissionRequestPage;
import com.netease.mpay.oversea.ui.TokenLoginPage;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SoundBox;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds the host activity, its application context and the game id; methods that touch accounts
 * build an AccountLoader from activity and gameId on every call, so they always read the current
 * stored records.
 */
public class MpayOverseaApi {
    /**
     * Used both as the host for launched pages and as the context for AccountLoader; bind, unBind,
     * refresh and shouldAutoLogin throw when it is null or finishing, while getCurrentUser and
     * openFeedback quietly do nothing in that case.
     */
    private Activity activity;
    /**
     * Application context taken once in the constructor; handed to Tracker initialisation and to
     * SdkContext.applyConfig in updateConfig.
     */
    private Context appContext;
    /**
     * Set from config.gameId in the constructor and again in updateConfig; it keys every
     * AccountLoader, so changing it changes which stored device, user and profile records are
     * read.
     */
    private String gameId;
    /**
     * Page keys accepted by presentUserCenterFromViewController; PAGE_USER_CENTER and any string
     * that matches none of them both open the user center.
     */
    public static final String PAGE_BIND = "bind";
    public static final String PAGE_SWITCH_ACCOUNT = "switch";
    public static final String PAGE_SECURITY_EMAIL = "security_email";
    public static final String PAGE_RESTORE_ACCOUNT = "restore_account";
    public static final String PAGE_USER_CENTER = "user_center";

    /**
     * Touches no state and always returns false.
     */
    public boolean reset() {
        return false;
    }

    /**
     * Order of setup: the device record is read first so the tracker can be given its deviceId,
     * then Tracker, BitmapLoader, SdkContext and SoundBox are initialised. The assert only runs
     * when assertions are enabled; config is read without a null check, so a null config throws
     * NullPointerException at config.gameId.
     */
    public MpayOverseaApi(Activity activity, String channelName, GameConfig config) {
        Logger.log("MpayOverseaApi", "enter");
        assert (activity != null);

        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.gameId = config.gameId;
        // A null result means no device record is stored yet, for example on first run; the
        // tracker then gets an empty string as the device id.
        AccountInfo currentAccount = new AccountLoader(activity, gameId).deviceStore().load();

        // Tracker is initialised through two overloads: this one takes the context, app key,
        // platform tag, device id and game id; the next one takes the SDK version string, game id
        // and channel name.
        Tracker.getInstance().initialize(appContext, TrackerConsts.TRACKER_APP_KEY, "oversea", currentAccount != null ? currentAccount.deviceId : "", gameId);
        Tracker.getInstance().initialize("a2.19.0", gameId, channelName);
        BitmapLoader.getInstance().init(activity, gameId);
        // Login-blocked state, user settings, debug flag, language and memory checks used by the
        // rest of this class are all read from SdkContext, which receives the activity, channel
        // and config here.
        SdkContext.getInstance().init(this.activity, channelName, config);
        SoundBox.getInstance().init(this.activity);
    }

    /**
     * Static and independent of any instance; it only reports whether LineGameAuth finds its SDK
     * available for the given activity.
     */
    public static boolean initLineGame(Activity activity) {
        Logger.log("initLineGame", "enter");
        return LineGameAuth.isSdkAvailable(activity);
    }

    /**
     * Only a null callback throws; a call made while another login flow runs is answered with
     * onFailure(1000, ..., 102) and returns. The page runs in the AUTO_LOGIN scene and its
     * TokenLoginPage callback adds onLoginInfo on top of the usual four events.
     */
    public void autoLogin(final MpayLoginCallback callback) throws Exception {
        Logger.log("autoLogin", "enter");
        Tracker.getInstance().trackCall("autoLogin");

        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }
        if (LoginState.isInProgress()) {
            callback.onFailure(1000, "you have already called autoLogin().", 102);
            return;
        }
        // Starts a tracked attempt; the failure, success and logout paths below each close it with
        // trackResult, while onDialogFinish only forwards.
        Tracker.getInstance().trackStart();
        ActivityLauncher.launchLogin(this.activity, new TransmissionData.LoginData(com.netease.mpay.oversea.login.LoginType.AUTO_LOGIN, new TokenLoginPage.LoginCallback() {
            @Override
            public void onLoginInfo(AccountInfo2 loginAccount) {
                // The account the token page resolved is passed to AccountRefresher; nothing is
                // tracked or forwarded to the game on this path.
                new AccountRefresher(MpayOverseaApi.this.activity, MpayOverseaApi.this.gameId, loginAccount).refresh();
            }

            @Override
            public void onDialogFinish(User user) {
                callback.onDialogFinish(user);
            }

            @Override
            public void onFailure(int code, String error, int errorCode) {
                // The failure carries no channel, so the cancel event is tagged with the login
                // type stored in user settings; when none is stored the tag is null rather than a
                // crash.
                LoginType lt = SdkContext.getUserSettings().getLoginType();
                Tracker.getInstance().trackResult(lt != null ? Integer.valueOf(lt.getCode()): null, "cancel");
                callback.onFailure(code, error, errorCode);
            }

            @Override
            public void onLoginSuccess(User user) {
                // The tracker user id is set before trackResult, so the success event carries it;
                // recordLogin then starts an AccountLoginTask for the stored account before the
                // game is told.
                Tracker.getInstance().setUserId(user.uid);
                Tracker.getInstance().trackResult(Integer.valueOf(user.loginType), "success");
                MpayOverseaApi.this.recordLogin(com.netease.mpay.oversea.login.LoginType.AUTO_LOGIN);
                callback.onLoginSuccess(user);
            }

            @Override
            public void onUserLogout() {
                // A logout from inside the page counts as a cancel for the tracked attempt;
                // afterwards the game is told and GrowthyTracker user tracking is turned off.
                MpayOverseaApi.this.trackCancel();
                callback.onUserLogout();
                GrowthyTracker.getInstance().disableUserTracking();
            }
        }));
    }

    /**
     * Checks run in a fixed order: null callback throws, a running flow gives onFailure(1005), a
     * null or finishing activity throws, and a blocked login gives onFailure(1006, null). Because
     * the in-progress check comes first, a concurrent call with a finishing activity gets a
     * failure callback instead of an exception.
     */
    public void bind(final int loginType, final MpayBindCallback callback) throws Exception {
        Logger.log("bind", "enter");
        Tracker.getInstance().trackCall("bind");

        if (callback == null) {
            throw new Exception("MpayBindCallback is null");
        } else if (LoginState.isInProgress()) {
            callback.onFailure(1005, "you have already called bind().");
            return;
        } else if (this.activity == null || this.activity.isFinishing()) {
            throw new Exception("Activity is null or Activity is finishing");
        } else if (SdkContext.getSettings().isLoginBlocked()) {
            callback.onFailure(1006, null);
            return;
        } else {

            // Wraps the game's callback so that only a successful bind is recorded, in the
            // API_BIND scene; failures pass through unchanged and logout also disables
            // GrowthyTracker user tracking.
            MpayBindCallback bindCallback = new MpayBindCallback() {
                @Override
                public void onBindSuccess(User user) {
                    MpayOverseaApi.this.recordLogin(com.netease.mpay.oversea.login.LoginType.API_BIND);
                    callback.onBindSuccess(user);
                }

                @Override
                public void onFailure(int code, String msg) {
                    callback.onFailure(code, msg);
                }

                @Override
                public void onUserLogout() {
                    callback.onUserLogout();
                    GrowthyTracker.getInstance().disableUserTracking();
                }
            };

            // With enough memory the bind starts at once; otherwise PermissionRequestPage is shown
            // first and the bind starts in onResult whatever hasEnoughMemory it reports.
            if (SdkContext.getInstance().hasEnoughMemory(activity)) {
                LoginHelper.apiBind(this.activity, null, this.gameId, loginType, bindCallback);
                return;
            }
            PermissionRequestPage.start(activity, new PermissionRequestPage.PermissionCallback() {
                @Override
                public void onResult(boolean hasEnoughMemory) {
                    LoginHelper.apiBind(MpayOverseaApi.this.activity, null, MpayOverseaApi.this.gameId, loginType, bindCallback);
                }
            });
        }
    }

    /**
     * Runs the shared channel login in the LOGIN_BIND scene for the given channel code.
     */
    public void channelLogin(int channelType, MpayLoginCallback callback) throws Exception {
        startChannelLogin(channelType, com.netease.mpay.oversea.login.LoginType.LOGIN_BIND, callback);
    }

    /**
     * The debug flag set here is what syncRoleInfo checks before showing its upload result dialog;
     * unlike most setters this one is logged but not tracked.
     */
    public void enableDebugMode(boolean enable) {
        Logger.log("enableDebugMode", enable + "");
        SdkContext.getInstance().setDebugMode(enable);
    }

    /**
     * Stores the permission-retry switch in SdkContext and tracks the call.
     */
    public void enablePermissionRetry(boolean enable) {
        Logger.log("enablePermissionRetry", enable + "");
        Tracker.getInstance().trackCall("enablePermissionRetry");
        SdkContext.getInstance().setRetryPermission(enable);
    }

    /**
     * Stores whether the SD card permission may be requested in SdkContext and tracks the call.
     */
    public void enableRequestSdcardPermission(boolean enable) {
        Logger.log("enableRequestSdcardPermission", enable + "");
        Tracker.getInstance().trackCall("enableRequestSdcardPermission");
        SdkContext.getInstance().setRequestPermissionEnabled(enable);
    }

    /**
     * Stores the save-image switch in SdkContext and tracks the call.
     */
    @Deprecated
    public void enableSaveImageData(boolean enable) {
        Logger.log("enableSaveImageData", enable + "");
        Tracker.getInstance().trackCall("enableSaveImageData");
        SdkContext.getInstance().setSaveImage(enable);
    }

    /**
     * Needs both a device record with a non-empty deviceId and a valid logged-in account; if
     * either is missing the game gets onFailure(1006, "", 102). Once the page opens, every outcome
     * other than logout, including failure and success, reaches the game only as
     * onDialogFinish(null).
     */
    public void generateMigrateCode(final MpayLoginCallback callback) throws Exception {
        Logger.log("generateMigrateCode", "enter");
        Tracker.getInstance().trackCall("generateMigrateCode");

        if (callback == null) {
            throw new Exception("LoginCallback is null");
        } else if (LoginState.isInProgress()) {
            callback.onFailure(1000, "you have already called generateMigrateCode().", 102);
            return;
        } else {
            // Device and user records come from two separate stores of the same loader setup; the
            // migrate code page is built from the device id plus the logged-in account.
            AccountInfo accountInfo = new AccountLoader(activity, gameId).deviceStore().load();
            AccountInfo2 loginAccount = new AccountLoader(this.activity, this.gameId).userStore().load();
            if (accountInfo == null || TextUtils.isEmpty(accountInfo.deviceId) || loginAccount == null || !loginAccount.isValid()) {
                callback.onFailure(1006, "", 102);
                return;
            }

            ActivityLauncher.launchDynamicWeb(this.activity, new TransmissionData.LoginData(com.netease.mpay.oversea.login.LoginType.DYNAMIC_WEB, MigrateCodePage.build(this.activity, gameId, accountInfo.deviceId, loginAccount), "", new MpayLoginCallback() {
                @Override
                public void onDialogFinish(User user) {
                    callback.onDialogFinish(null);
                }

                @Override
                public void onFailure(int code, String error, int errorCode) {
                    callback.onDialogFinish(null);
                }

                @Override
                public void onLoginSuccess(User user) {
                    Tracker.getInstance().setUserId(user.uid);
                    Tracker.getInstance().trackResult(Integer.valueOf(user.loginType), "success");
                    // A success here is recorded in the INHERIT_LOGIN scene, the same scene
                    // migrateCodeLogin uses; no trackStart precedes it, yet a success result is
                    // still tracked.
                    MpayOverseaApi.this.recordLogin(com.netease.mpay.oversea.login.LoginType.INHERIT_LOGIN);
                    callback.onDialogFinish(null);
                }

                @Override
                public void onUserLogout() {
                    callback.onUserLogout();
                    GrowthyTracker.getInstance().disableUserTracking();
                }
            }));
        }
    }

    /**
     * Returns null when the activity is null or finishing, no account is stored, the account's
     * enabled flag is false, or the device record or its deviceId is null; an empty deviceId still
     * passes. Validity here is the enabled flag, not isValid as in the other methods.
     */
    public User getCurrentUser() {
        Logger.log("getCurrentUser", "enter");
        Tracker.getInstance().trackCall("getCurrentUser");

        User result = null;
        if (this.activity != null && !this.activity.isFinishing()) {
            AccountInfo accountInfo = new AccountLoader(this.activity, this.gameId).deviceStore().load();
            AccountInfo2 loginAccount = new AccountLoader(this.activity, this.gameId).userStore().load();
            if (loginAccount != null && loginAccount.enabled && accountInfo != null && accountInfo.deviceId != null) {
                // Bound login types are turned into their int codes by LoginType.toCodes, and the
                // account's login type by getCode, so the game only ever sees codes.
                result = new User(loginAccount.userId, loginAccount.token, loginAccount.loginType.getCode(), accountInfo.deviceId, loginAccount.securityEmail, loginAccount.minorStatus, LoginType.toCodes(loginAccount.boundLoginTypes));
            }
        }
        return result;
    }

    /**
     * Returns 0 while login is blocked; otherwise returns the value of the last login type kept by
     * AccountLoader. There is no activity check here.
     */
    public int getLastLoginType() {
        Logger.log("getLastLoginType", "enter");
        Tracker.getInstance().trackCall("getLastLoginType");
        if (SdkContext.getSettings().isLoginBlocked()) {
            return 0;
        }
        return (new AccountLoader(this.activity, this.gameId)).getLastLoginType().getValue();
    }

    /**
     * Returns whatever user id GrowthyTracker currently holds; logout paths in this class disable
     * its user tracking.
     */
    public String getLineGameAccount() {
        Logger.log("getLineGameAccount", "enter");
        Tracker.getInstance().trackCall("getLineGameAccount");
        return GrowthyTracker.getInstance().getUserId();
    }

    /**
     * Delegates to LoginHelper.syncApiAuthCheck; the boolean returned is LoginHelper's, and the
     * callback is passed on untouched.
     */
    public boolean getThirdPartyCredentials(int loginType, SyncApiAuthCallback callback) {
        Logger.log("getThirdPartyCredentials", loginType + "");
        Tracker.getInstance().trackCall("getThirdPartyCredentials");
        return LoginHelper.syncApiAuthCheck(this.activity, this.gameId, loginType, callback);
    }

    /**
     * Returns the third-party token string LoginHelper.getApiToken finds for this game and login
     * type.
     */
    public String getThirdPartyCredentialsInfo(int loginType) {
        Logger.log("getThirdPartyCredentialsInfo", loginType + "");
        Tracker.getInstance().trackCall("getThirdPartyCredentialsInfo");
        return LoginHelper.getApiToken(this.activity, this.gameId, loginType);
    }

    /**
     * Delegates to LoginHelper.checkApiAuth and returns its boolean; the callback is passed on
     * untouched.
     */
    public boolean isThirdPartyAuthValid(int loginType, CheckApiAuthCallback callback) {
        Logger.log("isThirdPartyAuthValid", loginType + "");
        Tracker.getInstance().trackCall("isThirdPartyAuthValid");
        return LoginHelper.checkApiAuth(this.activity, this.gameId, loginType, callback);
    }

    /**
     * Same flow as autoLogin, but it opens the initial page through launchInitial in the LOGIN
     * scene and records successes in that scene.
     */
    public void login(final MpayLoginCallback callback) throws Exception {
        Logger.log("login", "enter");
        Tracker.getInstance().trackCall("login");

        if (null == callback) {
            throw new Exception("LoginCallback is null");
        } else if (LoginState.isInProgress()) {
            callback.onFailure(1000, "you have already called login().", 102);
            return;
        } else {
            Tracker.getInstance().trackStart();
            // As in autoLogin, onLoginInfo hands the resolved account to AccountRefresher, and the
            // failure and logout paths close the tracked attempt as a cancel.
            ActivityLauncher.launchInitial(this.activity, new TransmissionData.LoginData(com.netease.mpay.oversea.login.LoginType.LOGIN, new TokenLoginPage.LoginCallback() {
                @Override
                public void onLoginInfo(AccountInfo2 loginAccount) {
                    new AccountRefresher(MpayOverseaApi.this.activity, MpayOverseaApi.this.gameId, loginAccount).refresh();
                }

                @Override
                public void onDialogFinish(User user) {
                    callback.onDialogFinish(user);
                }

                @Override
                public void onFailure(int code, String error, int errorCode) {
                    LoginType loginType = SdkContext.getUserSettings().getLoginType();
                    Tracker.getInstance().trackResult(loginType != null ? Integer.valueOf(loginType.getCode()): null, "cancel");
                    callback.onFailure(code, error, errorCode);
                }

                @Override
                public void onLoginSuccess(User user) {
                    Tracker.getInstance().setUserId(user.uid);
                    Tracker.getInstance().trackResult(Integer.valueOf(user.loginType), "success");
                    MpayOverseaApi.this.recordLogin(com.netease.mpay.oversea.login.LoginType.LOGIN);
                    callback.onLoginSuccess(user);
                }

                @Override
                public void onUserLogout() {
                    MpayOverseaApi.this.trackCancel();
                    callback.onUserLogout();
                    GrowthyTracker.getInstance().disableUserTracking();
                }
            }));
        }
    }

    /**
     * Uses channel code 1 with the START_NEW_GAME_WITHOUT_GUIDE scene; startChannelLogin still
     * records a success in the LOGIN_BIND scene whatever scene it is given.
     */
    public void loginNewGuest(MpayLoginCallback callback) throws Exception {
        this.startChannelLogin(1, com.netease.mpay.oversea.login.LoginType.START_NEW_GAME_WITHOUT_GUIDE, callback);
    }

    /**
     * Delegates to LoginHelper.syncApiAuth, the non-check counterpart of the call in
     * getThirdPartyCredentials, and returns its boolean.
     */
    public boolean loginThirdApi(int loginType, SyncApiAuthCallback callback) {
        Logger.log("loginThirdApi", loginType + "");
        Tracker.getInstance().trackCall("loginThirdApi");
        return LoginHelper.syncApiAuth(this.activity, this.gameId, loginType, callback);
    }

    public void logout() {
        Logger.log("logout", "enter");
        Tracker.getInstance().trackCall("logout");

        try {
            // startLogin failures are ignored. Tracking is reset, all third-party auth is revoked
            // and the stored session is cleared only in the success runnable, and any exception is
            // swallowed, so logout never throws to the caller.
            new LoginFlow().startLogin(activity, new SdkContext.FailureCallback() {
                @Override
                public void onFailure(int status, String content) {
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Cleanup order: the tracker forgets the user and logs an "api" logout,
                    // LoginHelper revokes every third-party auth, then only the user store is
                    // cleared. The device record stays, so getCurrentUser returns null afterwards
                    // while the device id survives.
                    Tracker.getInstance().setUserId(null);
                    Tracker.getInstance().trackLogout("api");
                    LoginHelper.revokeAllAuth(activity, gameId);
                    new AccountLoader(activity, gameId).userStore().clear();
                    GrowthyTracker.getInstance().disableUserTracking();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the inherit page in the INHERIT_LOGIN scene with no page or extra data, inside a
     * tracked attempt. Unlike login, a logout here is not tracked as a cancel; it only reaches the
     * game and disables GrowthyTracker user tracking.
     */
    public void migrateCodeLogin(final MpayLoginCallback callback) throws Exception {
        Logger.log("migrateCodeLogin", "enter");
        Tracker.getInstance().trackCall("migrateCodeLogin");

        if (callback == null) {
            throw new Exception("LoginCallback is null");
        } else if (LoginState.isInProgress()) {
            callback.onFailure(1000, "you have already called migrateCodeLogin().", 102);
            return;
        } else {
            Tracker.getInstance().trackStart();
            ActivityLauncher.launchInherit(this.activity, new TransmissionData.LoginData(com.netease.mpay.oversea.login.LoginType.INHERIT_LOGIN, null, null, new MpayLoginCallback() {
                @Override
                public void onDialogFinish(User user) {
                    callback.onDialogFinish(user);
                }

                @Override
                public void onFailure(int code, String error, int errorCode) {
                    LoginType loginType = SdkContext.getUserSettings().getLoginType();
                    Tracker.getInstance().trackResult(loginType != null ? Integer.valueOf(loginType.getCode()): null, "cancel");
                    callback.onFailure(code, error, errorCode);
                }

                @Override
                public void onLoginSuccess(User user) {
                    Tracker.getInstance().setUserId(user.uid);
                    Tracker.getInstance().trackResult(Integer.valueOf(user.loginType), "success");
                    MpayOverseaApi.this.recordLogin(com.netease.mpay.oversea.login.LoginType.INHERIT_LOGIN);
                    callback.onLoginSuccess(user);
                }

                @Override
                public void onUserLogout() {
                    callback.onUserLogout();
                    GrowthyTracker.getInstance().disableUserTracking();
                }
            }));
        }
    }

    /**
     * Requires a valid logged-in account; without one an error dialog is shown instead of the
     * page. No tracked attempt is started, but a success inside the page is tracked and recorded
     * in the BIND_USER scene.
     */
    public void openBindCenter(final MpayLoginCallback callback) throws Exception {
        Logger.log("openBindCenter", "enter");
        Tracker.getInstance().trackCall("openBindCenter");

        if (null == callback) {
            throw new Exception("LoginCallback is null");
        } else if (LoginState.isInProgress()) {
            callback.onFailure(1000, "you have called openBindCenter().", 102);
            return;
        } else {
            AccountInfo2 loginAccount = new AccountLoader(this.activity, this.gameId).userStore().load();
            if (loginAccount != null && loginAccount.isValid()) {
                ActivityLauncher.launchHomeBind(this.activity, new TransmissionData.LoginData(com.netease.mpay.oversea.login.LoginType.BIND_USER, new MpayLoginCallback() {
                    @Override
                    public void onDialogFinish(User user) {
                        callback.onDialogFinish(user);
                    }

                    @Override
                    public void onFailure(int code, String error, int errorCode) {
                        callback.onFailure(code, error, errorCode);
                    }

                    @Override
                    public void onLoginSuccess(User user) {
                        Tracker.getInstance().setUserId(user.uid);
                        Tracker.getInstance().trackResult(Integer.valueOf(user.loginType), "success");
                        MpayOverseaApi.this.recordLogin(com.netease.mpay.oversea.login.LoginType.BIND_USER);
                        callback.onLoginSuccess(user);
                    }

                    @Override
                    public void onUserLogout() {
                        callback.onUserLogout();
                        GrowthyTracker.getInstance().disableUserTracking();
                    }
                }));
            } else {
                // The failure reaches the game only when the user confirms the dialog, with code
                // 1003 and the localized message shown in it.
                final ErrorInfo error = new ErrorInfo(1003, this.activity.getString(R.string.netease_mpay_oversea__bind_error_required_login));
                DialogBuilder.create(this.activity, error, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        callback.onFailure(1003, error.message, 102);
                    }
                }).show();
            }
        }
    }

    /**
     * Nothing happens when the activity is null or finishing. Without a valid account the callback
     * gets onFailure, and a null callback is allowed in that case. This method is logged but not
     * tracked.
     */
    public void openFeedback(FeedbackCallback feedbackCallback) {
        Logger.log("openFeedback", "enter");

        if (this.activity != null && !this.activity.isFinishing()) {
            AccountInfo2 loginAccount = new AccountLoader(this.activity, this.gameId).userStore().load();
            if (loginAccount != null && loginAccount.isValid()) {
                ActivityLauncher.launchFeedback(this.activity, new TransmissionData.FeedbackData(feedbackCallback));
            } else if (feedbackCallback != null) {
                feedbackCallback.onFailure();
            }
        }
    }

    /**
     * Unlike openBindCenter there is no account check before the page opens; the user center page
     * handles whatever account state exists.
     */
    public void openUserCenter(final MpayLoginCallback callback) throws Exception {
        Logger.log("openUserCenter", "enter");
        Tracker.getInstance().trackCall("openUserCenter");

        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }
        if (LoginState.isInProgress()) {
            callback.onFailure(1000, "you have called presentAccountSwitch().", 102);
            return;
        }

        ActivityLauncher.launchHome(this.activity, new TransmissionData.LoginData(com.netease.mpay.oversea.login.LoginType.USER_CENTER, new MpayLoginCallback() {
            @Override
            public void onDialogFinish(User user) {
                callback.onDialogFinish(user);
            }

            @Override
            public void onFailure(int code, String error, int errorCode) {
                callback.onFailure(code, error, errorCode);
            }

            @Override
            public void onLoginSuccess(User user) {
                Tracker.getInstance().setUserId(user.uid);
                Tracker.getInstance().trackResult(Integer.valueOf(user.loginType), "success");
                MpayOverseaApi.this.recordLogin(com.netease.mpay.oversea.login.LoginType.USER_CENTER);
                callback.onLoginSuccess(user);
                // After the game's onLoginSuccess returns, the tracker user id is set to the same
                // uid a second time.
                Tracker.getInstance().setUserId(user.uid);
            }

            @Override
            public void onUserLogout() {
                callback.onUserLogout();
                GrowthyTracker.getInstance().disableUserTracking();
            }
        }));
    }

    /**
     * Every outcome reaches the game as one onPaymentFinish code: 2003 while another flow runs,
     * 2001 for a null or invalid request, 2004 when no valid account is stored. Otherwise a
     * PaymentTask creates the order and its callbacks map the result onto the same codes.
     */
    public void pay(PaymentRequest request, final PaymentCallback callback) throws Exception {
        Logger.log("pay", "enter");
        Tracker.getInstance().trackCall("pay");

        if (null == callback) {
            throw new Exception("PaymentCallback is null");
        }
        if (LoginState.isInProgress()) {
            callback.onPaymentFinish(2003);
            return;
        }
        if (request != null && request.isValid()) {
            AccountInfo2 loginAccount = new AccountLoader(this.activity, this.gameId).userStore().load();
            if (loginAccount != null && loginAccount.isValid()) {
                // A missing device record does not stop the payment; the task then gets an empty
                // device id.
                AccountInfo accountInfo = new AccountLoader(this.activity, this.gameId).deviceStore().load();
                // Every request field is copied into the task, which runs with an
                // AbstractLoginCallback in the PAYMENT scene, so it can report server failures,
                // errors and a login event as well as success.
                BaseTask<PaymentResult> task = new PaymentTask(this.activity, this.gameId, accountInfo != null ? accountInfo.deviceId : "", loginAccount, request.orderId, request.productId, request.productName, request.price, request.currency, request.quantity, request.roleId, request.extra, new AbstractLoginCallback<PaymentResult>(this.activity, this.gameId, com.netease.mpay.oversea.login.LoginType.PAYMENT) {

                    @Override
                    public void onSuccess(PaymentResult paymentResult) {
                        // The payment page of the order is opened only when the server returns a
                        // non-empty orderId. A null or empty one is treated as a failed order and
                        // reported as 2001.
                        if (paymentResult != null && !TextUtils.isEmpty(paymentResult.orderId)) {
                            ActivityLauncher.launchPayment(activity, paymentResult.payUrl, callback);
                        } else {
                            callback.onPaymentFinish(2001);
                        }
                    }

                    @Override
                    public void onFailWithCode(int code, ErrorInfo error) {
                        callback.onPaymentFinish(2001);
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        callback.onPaymentFinish(2004);
                    }

                    @Override
                    public void onFailure(int code, ErrorInfo error) {
                        callback.onPaymentFinish(2001);
                    }

                    // A login completing inside the payment task does not go on to the payment
                    // page; the game gets 2004.
                    @Override
                    public void onLoginSuccess(String message, LoginResult result) {
                        callback.onPaymentFinish(2004);
                    }

                    @Override
                    public void onFailure(ErrorInfo errorInfo) {
                        callback.onPaymentFinish(2004);
                    }
                });
                // Only the callback above reports the outcome to the game; pay itself returns
                // without a result.
                task.execute();
            } else {
                callback.onPaymentFinish(2004);
            }
        } else {
            callback.onPaymentFinish(2001);
        }

    }

    /**
     * Opens the account switch page in the SWITCH_ACCOUNT scene; a success is tracked and recorded
     * in that scene before the game's callback, and a logout also disables GrowthyTracker user
     * tracking.
     */
    public void presentAccountSwitch(final MpayLoginCallback callback) throws Exception {
        Logger.log("presentAccountSwitch", "enter");
        Tracker.getInstance().trackCall("presentAccountSwitch");

        if (callback == null) {
            throw new Exception("LoginCallback is null");
        } else if (LoginState.isInProgress()) {
            callback.onFailure(1000, "you have already called presentAccountSwitch().", 102);
            return;
        } else {
            ActivityLauncher.launchSwitchAccount(this.activity, new TransmissionData.LoginData(com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT, new MpayLoginCallback() {
                @Override
                public void onDialogFinish(User user) {
                    callback.onDialogFinish(user);
                }

                @Override
                public void onFailure(int code, String error, int errorCode) {
                    callback.onFailure(code, error, errorCode);
                }

                @Override
                public void onLoginSuccess(User user) {
                    Tracker.getInstance().setUserId(user.uid);
                    Tracker.getInstance().trackResult(Integer.valueOf(user.loginType), "success");
                    MpayOverseaApi.this.recordLogin(com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT);
                    callback.onLoginSuccess(user);
                }

                @Override
                public void onUserLogout() {
                    callback.onUserLogout();
                    GrowthyTracker.getInstance().disableUserTracking();
                }
            }));
        }
    }

    /**
     * Validates only the callback and then picks a page; each target method does its own
     * in-progress check. A null page throws NullPointerException, because a switch on a null
     * String throws in Java.
     */
    public void presentUserCenterFromViewController(String page, MpayLoginCallback callback) throws Exception {
        Logger.log("presentUserCenterFromViewController", "enter");
        Tracker.getInstance().trackCall("presentUserCenterFromViewController");

        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }

        switch (page) {
            case PAGE_BIND:
                openBindCenter(callback);
                return;
            case PAGE_SWITCH_ACCOUNT:
                presentAccountSwitch(callback);
                return;
            case PAGE_SECURITY_EMAIL:
                openSecurityEmail(callback);
                return;
            case PAGE_RESTORE_ACCOUNT:
                openRestoreAccount(callback);
                return;
            case PAGE_USER_CENTER:
            default:
                openUserCenter(callback);
        }
    }

    /**
     * Refreshes only when user settings allow it and an account is stored; any account object
     * passes here, even one isValid would reject. A running flow or a refused refresh both give
     * onFailure, and a success is recorded in the REFRESH scene.
     */
    public void refresh(final RefreshCallback callback) throws Exception {
        Logger.log("refresh", "enter");
        Tracker.getInstance().trackCall("refresh");

        if (callback == null) {
            throw new Exception("LoginCallback is null");
        } else if (LoginState.isInProgress()) {
            callback.onFailure();
            return;
        } else if (this.activity == null || this.activity.isFinishing()) {
            throw new Exception("Activity is null or Activity is finishing");
        } else {
            AccountInfo2 loginAccount = new AccountLoader(this.activity, this.gameId).userStore().load();
            if (SdkContext.getUserSettings().canRefresh() && loginAccount != null) {
                new SessionRefresher(this.activity).refresh(new RefreshCallback() {

                    @Override
                    public void onFailure() {
                        callback.onFailure();
                    }

                    @Override
                    public void onLogout() {
                        callback.onLogout();
                    }

                    @Override
                    public void onSuccess(User user) {
                        MpayOverseaApi.this.recordLogin(com.netease.mpay.oversea.login.LoginType.REFRESH);
                        callback.onSuccess(user);
                    }
                });
            } else {
                callback.onFailure();
            }
        }
    }

    /**
     * Stores the language in SdkContext and tracks the call.
     */
    public void setLanguage(GameLanguage language) {
        Logger.log("setLanguage", "enter");
        Tracker.getInstance().trackCall("setLanguage");
        SdkContext.getInstance().setLanguage(language);
    }

    /**
     * The path itself is written to the log; the call is tracked as a setting rather than a call.
     */
    public void setSkinPath(String skinPath) {
        Logger.log("setSkinPath", skinPath);
        Tracker.getInstance().trackSetting("setSkinPath");
        SdkContext.getInstance().setSkinPath(skinPath);
    }

    /**
     * Passes the value to SdkContext.setUiScale, then has SoundBox reload its sounds.
     */
    public void setSoundVolume(float volume) {
        Logger.log("setSoundVolume", "enter");
        Tracker.getInstance().trackCall("setSoundVolume");
        SdkContext.getInstance().setUiScale(volume);
        SoundBox.getInstance().loadSounds();
    }

    /**
     * Shows the loading dialog, then runs LoginFlow.startLogin; each path dismisses the dialog
     * before answering. Failure or an exception gives false. Success gives
     * LoginHelper.isAutoLoginEnabled, after PermissionRequestPage when the memory check fails.
     */
    public void shouldAutoLogin(final CheckAutoLoginCallback callback) throws Exception {
        Logger.log("shouldAutoLogin", "enter");
        Tracker.getInstance().trackCall("shouldAutoLogin");

        if (null == callback) {
            throw new Exception("CheckAutoLoginCallback is null");
        } else if (this.activity == null || this.activity.isFinishing()) {
            throw new Exception("Activity is null or Activity is finishing");
        } else {
            try {
                LoadingDialog.getInstance().show(activity);
                new LoginFlow().startLogin(activity, new SdkContext.FailureCallback() {
                    @Override
                    public void onFailure(int status, String content) {
                        LoadingDialog.getInstance().dismiss();
                        callback.shouldAutoLogin(false);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.getInstance().dismiss();
                        if (SdkContext.getInstance().hasEnoughMemory(activity)) {
                            boolean autoLoginEnable = LoginHelper.isAutoLoginEnabled(activity, gameId);
                            callback.shouldAutoLogin(autoLoginEnable);
                        } else {
                            // The permission page's result is not used; auto-login is checked
                            // after the page finishes either way.
                            PermissionRequestPage.start(activity, new PermissionRequestPage.PermissionCallback() {
                                @Override
                                public void onResult(boolean hasEnoughMemory) {
                                    boolean autoLoginEnable = LoginHelper.isAutoLoginEnabled(activity, gameId);
                                    callback.shouldAutoLogin(autoLoginEnable);
                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {
                LoadingDialog.getInstance().dismiss();
                callback.shouldAutoLogin(false);
            }
        }
    }

    /**
     * Requires an activity, a non-empty userId and a non-empty map; otherwise nothing happens. The
     * map is serialised to JSON and hashed so an unchanged role is not uploaded twice. The upload
     * only runs when the stored account is valid and its userId equals the one given.
     */
    public void syncRoleInfo(String userId, HashMap<String, String> map) {
        Logger.log("syncRoleInfo", "enter");
        Tracker.getInstance().trackCall("syncRoleInfo");

        if (this.activity != null && !TextUtils.isEmpty(userId) && map != null && !map.isEmpty()) {
            // Text used only for the log and the debug dialog; when RoleInfoKeys fails it stays
            // empty and the sync still goes on.
            String info = "";
            try {
                info = RoleInfoKeys.getRoleInfo(map);
            } catch (Exception ignored) {
            }

            Logger.log("Enter syncRoleInfo \n" + info);

            // Becomes null when the map has no role_id key; it is passed to the uploader as is.
            final String roleId = map.get("role_id");
            final String roleInfo;
            try {
                roleInfo =  (new JSONObject(map)).toString();
                // The hash is the hex form of the digest of the JSON string's bytes in the
                // platform default charset, so the same map contents yield the same hash.
                String hash = ByteCodec.toHex(ByteCodec.digest(roleInfo.getBytes()));
                // unchanged role info since the last sync is not uploaded again
                if (LoginCache.lastRoleInfoHash.equals(hash)) {
                    return;
                }
                // An empty hash is stored as NONE. The field is static on LoginCache, so the last
                // hash is shared by all instances, and it is stored before the user check and
                // upload, so an identical later call returns early whatever happened to this one.
                LoginCache.lastRoleInfoHash = (TextUtils.isEmpty(hash) ? "NONE" : hash);
            } catch (Exception e) {
                Logger.log(e);
                return;
            } catch (OutOfMemoryError e) {
                Logger.log(e);
                return;
            } catch (Throwable ignored) {
                return;
            }

            AccountInfo2 loginAccount = new AccountLoader(this.activity, this.gameId).userStore().load();
            if (loginAccount != null && loginAccount.isValid()) {
                // A userId that differs from the logged-in account ends the sync without a log
                // line.
                if (!loginAccount.userId.equals(userId)) {
                    return;
                }
                // When a profile exists for the account, its host name and nickname are updated
                // from the map and saved before the upload starts.
                AccountProfile accountProfile = new AccountLoader(this.activity, this.gameId).profileStore().findByUserId(loginAccount.userId);
                if (accountProfile != null) {
                    accountProfile.setProfile(map.get("host_name"), map.get("nickname"));
                    new AccountLoader(this.activity, this.gameId).profileStore().save(accountProfile);
                }
                // info is assigned inside a try block, so it is not effectively final and cannot
                // be read from the anonymous callback; this final copy can.
                final String displayInfo = info;
                (new RoleInfoUploader(this.activity, this.gameId, loginAccount, roleId, roleInfo, new RoleInfoUploader.UploadCallback() {
                    @Override
                    public void onUploadSuccess(RoleInfoResponse response, String hash) {
                        // A success with a null response shows nothing.
                        if (response != null) {
                            this.showResult(hash, displayInfo);
                        }

                    }

                    @Override
                    public void onUploadFailure(int errorCode, String message, String hash) {
                        this.showResult(hash, message);
                    }

                    // msg receives the upload hash and roleInfo receives either the display text
                    // or the error message. The separator lines are always logged; the dialog
                    // appears only in debug mode, with an activity, on the main looper.
                    private void showResult(String msg, String roleInfo) {
                        Logger.log("*****************");
                        if (SdkContext.getInstance().isDebug() && MpayOverseaApi.this.activity != null && Looper.myLooper() == Looper.getMainLooper()) {
                            DialogBuilder.create(MpayOverseaApi.this.activity, msg + '\n' + roleInfo, MpayOverseaApi.this.activity.getString(R.string.netease_mpay_oversea__confirm_sure), null).show();
                        }
                        Logger.log("*****************");
                    }
                })).start();
                return;
            }
            Logger.log("Enter syncRoleInfo, user has logout");
        }
    }

    /**
     * Same check order as bind, with failure code 3005 for a concurrent call and 1006 when login
     * is blocked. The game's callback goes straight to LoginHelper.unbind, so nothing is tracked
     * or recorded here. When memory is short the unbind waits for PermissionRequestPage and then
     * runs whatever it reports.
     */
    public void unBind(final int loginType, final UnBindCallback callback) throws Exception {
        Logger.log("unBind", "enter");
        Tracker.getInstance().trackCall("unBind");

        if (callback == null) {
            throw new Exception("UnBindCallback is null");
        } else if (LoginState.isInProgress()) {
            callback.onFailure(3005, "you have already called unbind().");
            return;
        } else if (this.activity == null || this.activity.isFinishing()) {
            throw new Exception("Activity is null or Activity is finishing");
        } else if (SdkContext.getSettings().isLoginBlocked()) {
            callback.onFailure(1006, null);
            return;
        } else if (SdkContext.getInstance().hasEnoughMemory(activity)) {
            LoginHelper.unbind(activity, this.gameId, loginType, callback);
        } else {
            PermissionRequestPage.start(activity, new PermissionRequestPage.PermissionCallback() {
                @Override
                public void onResult(boolean hasEnoughMemory) {
                    LoginHelper.unbind(activity, gameId, loginType, callback);
                }
            });
        }
    }

    /**
     * A null config is ignored. Otherwise gameId changes for this instance's later AccountLoader
     * reads and the config is applied to SdkContext, whose game id recordLogin uses for the login
     * task.
     */
    public void updateConfig(GameConfig config) {
        Logger.log("updateConfig", "enter");
        Tracker.getInstance().trackSetting("updateConfig");
        if (null != config) {
            this.gameId = config.gameId;
            SdkContext.getInstance().applyConfig(appContext, config);
        }
    }

    /**
     * The user id is sent only when a valid account is stored; with a null activity no account is
     * loaded and the feedback goes out without one. The result of FeedbackRequest.submitFeedback
     * is returned to the caller.
     */
    public MpayFeedbackResult uploadEmail(String content, String path) {
        Logger.log("uploadEmail", "enter");
        Tracker.getInstance().trackCall("uploadEmail");
        // File attachments are off (the server config's upload url is not used), so path is not
        // sent.
        AccountInfo2 account = this.activity == null ? null : new AccountLoader(this.activity, this.gameId).userStore().load();
        return FeedbackRequest.submitFeedback(this.activity, this.gameId, account != null && account.isValid() ? account.userId : null, content);
    }

    /**
     * The in-progress branch reports failure without an explicit return, which works because it is
     * the last branch before the method ends. A missing or invalid account shows an error dialog
     * and reports code 1006 once the user confirms.
     */
    private void openSecurityEmail(final MpayLoginCallback callback) throws Exception {
        Logger.log("openSecurityEmail", "enter");
        if (callback == null) {
            throw new Exception("LoginCallback is null");
        } else if (LoginState.isInProgress()) {
            callback.onFailure(1000, "you have called openSecurityEmail().", 102);
        } else {
            AccountInfo2 loginAccount = new AccountLoader(activity, gameId).userStore().load();
            if (loginAccount != null && loginAccount.isValid()) {
                ActivityLauncher.launchSecurityEmail(activity, new TransmissionData.LoginData(com.netease.mpay.oversea.login.LoginType.SECURITY_EMAIL, new MpayLoginCallback() {
                    @Override
                    public void onDialogFinish(User user) {
                        callback.onDialogFinish(user);
                    }

                    @Override
                    public void onFailure(int code, String error, int errorCode) {
                        callback.onFailure(code, error, errorCode);

                    }

                    @Override
                    public void onLoginSuccess(User user) {
                        Tracker.getInstance().setUserId(user.uid);
                        Tracker.getInstance().trackResult(Integer.valueOf(user.loginType), "success");
                        MpayOverseaApi.this.recordLogin(com.netease.mpay.oversea.login.LoginType.SECURITY_EMAIL);
                        callback.onLoginSuccess(user);
                    }

                    @Override
                    public void onUserLogout() {
                        callback.onUserLogout();
                        GrowthyTracker.getInstance().disableUserTracking();
                    }
                }));
            } else {
                final ErrorInfo error = new ErrorInfo(1006, this.activity.getString(R.string.netease_mpay_oversea__no_account));
                DialogBuilder.create(this.activity, error, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        callback.onFailure(1006, error.message, 102);
                    }
                }).show();
            }
        }
    }

    /**
     * Closes the tracked attempt as a cancel, tagged with the login type in user settings or null
     * when none is stored; used by the logout paths of login, autoLogin and the channel login.
     */
    private void trackCancel() {
        LoginType loginType = SdkContext.getUserSettings().getLoginType();
        Tracker.getInstance().trackResult(loginType != null ? Integer.valueOf(loginType.getCode()): null, "cancel");
    }

    /**
     * Shared by channelLogin and loginNewGuest. The channel code is checked with
     * LoginType.fromCode after trackStart; UNKNOWN gives onFailure(1003) with a localized message.
     * The raw channelType, not the parsed value, is passed to launchWithLoginType.
     */
    private void startChannelLogin(final int channelType, com.netease.mpay.oversea.login.LoginType loginScene, final MpayLoginCallback callback) throws Exception {
        Logger.log("channelLogin", "enter");
        Tracker.getInstance().trackCall("channelLogin");

        if (null == callback) {
            throw new Exception("LoginCallback is null");
        } else if (LoginState.isInProgress()) {
            callback.onFailure(1000, "you have already called channelLogin().", 102);
            return;
        } else {
            Tracker.getInstance().trackStart();
            final LoginType channel = LoginType.fromCode(channelType);
            if (LoginType.UNKNOWN == channel) {
                callback.onFailure(1003, activity.getString(R.string.netease_mpay_oversea__login_channel_not_support), 102);
                return;
            }
            ActivityLauncher.launchWithLoginType(this.activity, channelType, new TransmissionData.LoginData(loginScene, new MpayLoginCallback() {
                @Override
                public void onDialogFinish(User user){
                    // Unlike the other flows, finishing the dialog is also tracked as a success,
                    // using the user's login type.
                    Tracker.getInstance().trackResult(user.loginType, "success");
                    callback.onDialogFinish(user);
                }

                @Override
                public void onFailure(int code, String error, int errorCode) {
                    // The cancel is tagged with the parsed channel's code rather than the type
                    // held in user settings.
                    Tracker.getInstance().trackResult(channel != null ? Integer.valueOf(channel.getCode()): null, "cancel");
                    callback.onFailure(code, error, errorCode);
                }

                @Override
                public void onLoginSuccess(User user) {
                    Tracker.getInstance().setUserId(user.uid);
                    Tracker.getInstance().trackResult(user.loginType, "success");
                    // The login is always recorded in the LOGIN_BIND scene, whichever scene the
                    // page was opened in.
                    MpayOverseaApi.this.recordLogin(com.netease.mpay.oversea.login.LoginType.LOGIN_BIND);
                    callback.onLoginSuccess(user);
                }

                @Override
                public void onUserLogout() {
                    MpayOverseaApi.this.trackCancel();
                    callback.onUserLogout();
                    GrowthyTracker.getInstance().disableUserTracking();
                }
            }));
        }
    }

    /**
     * Neither logs nor tracks the call, and it opens the restore page without checking for a
     * stored account; success is recorded in the RESTORE_ACCOUNT scene.
     */
    private void openRestoreAccount(final MpayLoginCallback callback) throws Exception {
        if (callback == null) {
            throw new Exception("LoginCallback is null");
        }
        if (LoginState.isInProgress()) {
            callback.onFailure(1000, "you have called openRestoreAccount().", 102);
            return;
        }

        ActivityLauncher.launchRestoreAccount(this.activity, new TransmissionData.LoginData(com.netease.mpay.oversea.login.LoginType.RESTORE_ACCOUNT, new MpayLoginCallback() {
            @Override
            public void onDialogFinish(User user) {
                callback.onDialogFinish(user);
            }

            @Override
            public void onFailure(int code, String error, int errorCode) {
                callback.onFailure(code, error, errorCode);

            }

            @Override
            public void onLoginSuccess(User user) {
                Tracker.getInstance().setUserId(user.uid);
                Tracker.getInstance().trackResult(Integer.valueOf(user.loginType), "success");
                MpayOverseaApi.this.recordLogin(com.netease.mpay.oversea.login.LoginType.RESTORE_ACCOUNT);
                callback.onLoginSuccess(user);
            }

            @Override
            public void onUserLogout() {
                callback.onUserLogout();
                GrowthyTracker.getInstance().disableUserTracking();
            }
        }));
    }

    /**
     * Reloads the stored account and posts an AccountLoginTask only when it is valid, so a flow
     * that ends without a usable account records nothing. The task uses SdkContext's game id
     * rather than this instance's gameId, which only match while updateConfig keeps them in step.
     */
    private void recordLogin(com.netease.mpay.oversea.login.LoginType loginScene) {
        AccountInfo2 loginAccount = (new AccountLoader(this.activity, this.gameId)).userStore().load();
        if (loginAccount != null && loginAccount.isValid()) {
            AccountLoginTask task = new AccountLoginTask(this.activity, SdkContext.getInstance().getGameId(), loginScene, loginAccount.userId, loginAccount.token, loginAccount.loginType, false, null);
            task.execute();
        }
    }
}
