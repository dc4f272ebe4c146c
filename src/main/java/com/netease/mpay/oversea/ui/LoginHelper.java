/*
 * Static entry points for login, binding, unbinding and third-party auth checks, each working from
 * the stored account that AccountLoader loads for a user id. Auto login, hydra login, login-bind
 * and api-bind all go through startLogin. startLogin either runs the hydra email flow inline or
 * launches an activity for the login type, passing the caller's callback along. Bind and unbind
 * first require an enabled stored account with at least one bound type. Unbind then sends an
 * UnbindRequest, and UnbindTask turns the server outcome into UnBindCallback codes.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayBindCallback;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.UnBindCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.login.flow.AbstractLoginCallback;
import com.netease.mpay.oversea.network.request.UnbindRequest;
import com.netease.mpay.oversea.network.response.UnbindResponse;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.thirdapi.ThirdApiDispatcher;
import com.netease.mpay.oversea.ui.page.PageManager;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;
import com.netease.mpay.oversea.widget.log.Logger;

public class LoginHelper {
    /**
     * Throws IllegalArgumentException only for UNKNOWN, and each caller turns that into its own
     * failure code; otherwise it returns true. The trigger tells which entry point started the
     * login and travels with the callback inside LoginData.
     */
    private static boolean startLogin(final Activity activity, final PageManager pageManager, LoginType loginType, com.netease.mpay.oversea.login.LoginType trigger, final MpayLoginCallback callback)
            throws IllegalArgumentException {
        if (loginType == LoginType.UNKNOWN) {
            throw new IllegalArgumentException();
        }

        TransmissionData.LoginData loginData = new TransmissionData.LoginData(trigger, callback);
        // Hydra email is handled inline only when the host is an MpayActivity with a page host;
        // any other host (auto login has none) starts a separate activity for the type.
        if (activity instanceof MpayActivity && pageManager != null
                && LoginType.HYDRA_EMAIL == loginType) {
            new HydraEmailLoginHandler(
                    activity,
                    pageManager,
                    27,
                    loginData
            ).startLogin();

        } else {
            ActivityLauncher.launchWithLoginType(activity, loginType.getCode(), loginData);
        }
        return true;
    }

    /**
     * Chooses one of three paths from the stored account. With no usable account it fails with
     * 1006; with an empty token it retries the original login channel; with a stored token it
     * resumes through TokenLoginPage. After each hand-off the host activity is finished, except on
     * the error dialog path, where it finishes only after confirmation.
     */
    public static void autoLogin(final Activity activity, String userId, final MpayLoginCallback callback) {
        AccountLoader loader = new AccountLoader(activity, userId);
        final AccountInfo2 info = loader.userStore().load();

        // When nothing is stored, 102 is passed as the status; otherwise the stored account's
        // minorStatus is passed.
        if (info == null || !info.enabled || !info.isActive() || TextUtils.isEmpty(info.userId)) {
            callback.onFailure(1006,
                    "",
                    info == null ? 102 : info.minorStatus);
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            return;
        }

        if (TextUtils.isEmpty(info.token)) {
            // Without a token the stored session cannot be resumed, so the record is cleared and
            // the user goes through the original channel's login again, tagged AUTO_LOGIN.
            loader.userStore().clear();
            Logger.log("new LoginInfo:\n" +
                    "uid:" + info.userId + "\n" +
                    "token:" + info.token + "\n" +
                    "type:" + info.loginType.name() + "\n" +
                    "account:" + info.account);

            //try the login channel
            try {
                startLogin(activity, null, info.loginType, com.netease.mpay.oversea.login.LoginType.AUTO_LOGIN, callback);
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            } catch (IllegalArgumentException e) {
                // Reached only when the stored login type is UNKNOWN. The failure is reported only
                // after the user confirms the dialog. Confirming also turns off auto login in user
                // settings, so isAutoLoginEnabled returns false from then on.
                final ErrorInfo errorInfo = new ErrorInfo(1006, activity.getString(R.string.netease_mpay_oversea__login_expired));
                DialogBuilder.create(activity, errorInfo, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        SdkContext.getUserSettings().autoLoginEnabled.set(false);
                        callback.onFailure(1006, errorInfo.message, info.minorStatus);
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                }).show();
            }
        } else {
            // The token is masked in this log; the branch above logs it only when it is empty.
            Logger.log("LoginInfo:\n" +
                    "uid:" + info.userId + "\n" +
                    "token:***" + "\n" +
                    "type:" + info.loginType.name() + "\n" +
                    "account:" + info.account);
            TokenLoginPage.start(activity, new TransmissionData.LoginData(com.netease.mpay.oversea.login.LoginType.AUTO_LOGIN, callback));
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Applies the same usability test as autoLogin but returns the auto-login setting instead of
     * logging in. A caller can use it to decide whether to call autoLogin.
     */
    public static boolean isAutoLoginEnabled(final Activity activity, String userId) {
        AccountLoader loader = new AccountLoader(activity, userId);
        final AccountInfo2 info = loader.userStore().load();

        if (info == null || !info.enabled || !info.isActive() || TextUtils.isEmpty(info.userId)) {
            return false;
        }

        return SdkContext.getUserSettings().autoLoginEnabled.get();
    }

    public static void hydraLogin(Activity activity, PageManager pageManager, int channelType, final MpayLoginCallback callback) {
        try {
            // An unsupported channel surfaces as IllegalArgumentException from startLogin
            // rejecting UNKNOWN. It is reported as 1003 with the "channel not supported" message
            // and status 102.
            final LoginType loginType = LoginType.fromCode(channelType);
            startLogin(activity, pageManager, loginType, com.netease.mpay.oversea.login.LoginType.HYDRA_LOGIN, callback);
        } catch (IllegalArgumentException e) {
            callback.onFailure(1003,
                    activity.getString(R.string.netease_mpay_oversea__login_channel_not_support),
                            102);
        }
    }

    /**
     * Delegates directly to ThirdApiDispatcher and returns its result unchanged.
     */
    public static boolean syncApiAuth(Activity activity, String userId, int channelType, SyncApiAuthCallback callback) {
        return ThirdApiDispatcher.verifyAuthSync(activity, userId, channelType, callback);
    }

    /**
     * Same shape as hydraLogin, but the login is tagged LOGIN_BIND, so the same failure mapping
     * applies.
     */
    public static void loginBind(Activity activity, PageManager pageManager, int channelType, final MpayLoginCallback callback) {
        try {
            final LoginType loginType = LoginType.fromCode(channelType);
            startLogin(activity, pageManager, loginType, com.netease.mpay.oversea.login.LoginType.LOGIN_BIND, callback);
        } catch (IllegalArgumentException e) {
            callback.onFailure(1003,
                    activity.getString(R.string.netease_mpay_oversea__login_channel_not_support),
                        102);
        }
    }

    /**
     * Fails with 1006 unless an enabled stored account has a login type and at least one bound
     * type. GUEST and UNKNOWN channels are refused with 1007 before any login starts. The login
     * callback is then adapted into the bind callback.
     */
    public static void apiBind(final Activity activity, PageManager pageManager, String userId, int channelType, final MpayBindCallback bindCallback) {
        AccountLoader loader = new AccountLoader(activity, userId);
        AccountInfo2 info = loader.userStore().load();
        if (info == null || !info.enabled || info.loginType == null || info.boundLoginTypes == null || info.boundLoginTypes.isEmpty()) {
            bindCallback.onFailure(1006, null);
            return;
        }
        LoginType loginType = LoginType.fromCode(channelType);
        if (LoginType.GUEST == loginType || LoginType.UNKNOWN == loginType) {
            //绑定失败，不允许的绑定方式
            bindCallback.onFailure(1007, null);
            return;
        }
        startLogin(activity, pageManager, loginType, com.netease.mpay.oversea.login.LoginType.API_BIND, new MpayLoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
                if (bindCallback != null) {
                    bindCallback.onBindSuccess(user);
                }
            }

            @Override
            public void onDialogFinish(User user) {
                if (bindCallback == null) {
                    return;
                }
                // A dialog that finishes without a user counts as bind failure 1004.
                if (user != null) {
                    bindCallback.onBindSuccess(user);
                } else {
                    bindCallback.onFailure(1004, null);
                }
            }

            @Override
            public void onFailure(int errorCode, String message, int loginStatus) {
                // Login codes are mapped onto bind codes: 1006 stays 1006, 1000 becomes 1004, 1001
                // stays 1001, and 1002 or 1003 becomes 1003. Any other code becomes 1005. For
                // example, a login failure 1002 reaches the bind callback as 1003 with the same
                // message.
                int bindErrorCode = 1005;
                if (errorCode == 1006) {
                    bindErrorCode = 1006;
                } else if (errorCode == 1000) {
                    bindErrorCode = 1004;
                } else if (errorCode == 1001) {
                    bindErrorCode = 1001;
                } else if (errorCode == 1002 || errorCode == 1003) {
                    bindErrorCode = 1003;
                }
                if (bindCallback != null) {
                    bindCallback.onFailure(bindErrorCode, message);
                }
            }

            @Override
            public void onUserLogout() {
                if (bindCallback != null) {
                    bindCallback.onUserLogout();
                }
            }
        });
    }

    /**
     * Uses the same stored-account check as apiBind, but fails with 3003. GUEST, UNKNOWN and
     * HYDRA_EMAIL are refused with 3004. The request carries the caller's userId along with the
     * stored account's userId and token.
     */
    public static void unbind(final Activity activity, String userId, int channelType, final UnBindCallback callback) {
        AccountLoader loader = new AccountLoader(activity, userId);
        final AccountInfo2 info = loader.userStore().load();
        if (info == null || !info.enabled || info.loginType == null || info.boundLoginTypes == null || info.boundLoginTypes.isEmpty()) {
            callback.onFailure(3003, null);
            return;
        }
        LoginType loginType = LoginType.fromCode(channelType);
        if (LoginType.GUEST == loginType || LoginType.UNKNOWN == loginType || LoginType.HYDRA_EMAIL == loginType) {
            //解绑失败，不允许的解绑方式
            callback.onFailure(3004,
                    activity.getString(R.string.netease_mpay_oversea__unbind_not_support));
            return;
        }
        // The activity and userId are passed twice. One copy goes to the AbstractLoginCallback
        // base; the other becomes hostActivity and hostAccount, which the task uses for dialogs
        // and the device store lookup.
        new UnbindRequest(activity, userId, info.userId, info.token, loginType, new UnbindTask(activity, userId, com.netease.mpay.oversea.login.LoginType.BIND_USER, callback, activity, userId, info))
                .execute();
    }

    /**
     * Turns each request outcome into one UnBindCallback call. Success builds a User, a plain
     * failure reports logout, and an error reports 10001. A coded failure shows a dialog and
     * reports the mapped code once the user confirms. Every path does nothing when the callback is
     * null.
     */
    static final class UnbindTask extends AbstractLoginCallback<UnbindResponse> {
        final UnBindCallback callback;
        final Activity hostActivity;
        final String hostAccount;
        final AccountInfo2 accountInfo;

        UnbindTask(Activity activity, String userId, com.netease.mpay.oversea.login.LoginType scene, UnBindCallback callback, Activity hostActivity, String hostAccount, AccountInfo2 accountInfo) {
            super(activity, userId, scene);
            this.callback = callback;
            this.hostActivity = hostActivity;
            this.hostAccount = hostAccount;
            this.accountInfo = accountInfo;
        }

        @Override
        public void onSuccess(UnbindResponse mpayUpising) {
            if (callback != null) {
                // The account name comes from the local store; when nothing is stored it is an
                // empty string. The bound types are the server's answer; other fields come from the
                // account loaded before the request.
                AccountInfo accountInfo1 = new AccountLoader(hostActivity, hostAccount).deviceStore().load();
                String accountName = accountInfo1 == null ? "" : accountInfo1.deviceId;
                callback.onSuccess(new User(accountInfo.userId,
                        accountInfo.token,
                        accountInfo.loginType.getCode(),
                        accountName,
                        accountInfo.securityEmail,
                        accountInfo.minorStatus,
                        LoginType.toCodes(mpayUpising.boundAccountTypes)
                ));
            }
        }

        @Override
        public void onFailure(ErrorInfo info) {
            // A plain failure is reported as onLogout, not as onFailure.
            if (callback != null) {
                callback.onLogout();
            }
        }

        @Override
        public void onLoginSuccess(String token, LoginResult loginResult) {
            if (callback != null) {
                callback.onSuccess(
                        new User(loginResult.userId,
                                loginResult.token,
                                loginResult.currentAccountType.getCode(),
                                token,
                                loginResult.securityEmail,
                                loginResult.minorStatus,
                                LoginType.toCodes(loginResult.boundAccountTypes)));
            }
        }

        @Override
        public void onError(ErrorInfo info) {
            if (callback != null) {
                // Every error is reported with the single code 10001, carrying the ErrorInfo
                // message.
                callback.onFailure(10001, info.message);
            }
        }

        @Override
        public void onFailWithCode(final int code, final ErrorInfo info) {
            // Nothing is reported until the dialog's confirm button is pressed. The code is mapped
            // at that point through mapErrorCode.
            DialogBuilder.create(hostActivity, info.message,
                    hostActivity.getString(R.string.netease_mpay_oversea__confirm_sure),
                    new ConfirmClickListener(this, code, info)
            ).show();

        }

        class ConfirmClickListener implements DialogInterface.OnClickListener {
            final UnbindTask unbindTask;
            final int code;
            final ErrorInfo info;

            ConfirmClickListener(UnbindTask unbindTask, int code, ErrorInfo info) {
                this.unbindTask = unbindTask;
                this.code = code;
                this.info = info;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (unbindTask.callback == null) {
                    return;
                }
                int errorCode = unbindTask.mapErrorCode(code);
                unbindTask.callback.onFailure(errorCode, info.message);
            }
        }

        /**
         * Server codes 10002, 10003 and 10007 become 3002, a network error becomes 3001, and all
         * others become 3005. For example, 10003 is reported as 3002.
         */
        private int mapErrorCode(int code) {
            switch (code) {
                case 10002:
                case 10003:
                case 10007:
                    return 3002;
                case ErrorInfo.NETWORK_ERROR:
                    return 3001;
                default:
                    return 3005;
            }
        }
    }

    /**
     * Does nothing unless the api-logout setting is on and a stored account with a bound-type list
     * exists. UNKNOWN entries in that list are skipped.
     */
    public static void revokeAllAuth(final Activity activity, String userId) {
        if (!SdkContext.getUserSettings().isApiLogout()) {
            return;
        }

        AccountLoader loader = new AccountLoader(activity, userId);

        AccountInfo2 info = loader.userStore().load();
        if (info == null || info.boundLoginTypes == null) {
            return;
        }

        // Every channel bound to the account has its stored auth switched.
        for (LoginType t : info.boundLoginTypes) {
            if (LoginType.UNKNOWN != t) {
                ThirdApiDispatcher.switchAccount(activity, t.getCode());
            }
        }
    }

    /**
     * This method and the two below it pass straight through to ThirdApiDispatcher and return its
     * result unchanged.
     */
    public static boolean checkApiAuth(Activity activity, String userId, int loginType, CheckApiAuthCallback callback) {
        return ThirdApiDispatcher.checkAuthValid(activity, userId, loginType, callback);
    }

    public static boolean syncApiAuthCheck(Activity activity, String userId, int loginType, SyncApiAuthCallback callback) {
        return ThirdApiDispatcher.checkAuthSync(activity, userId, loginType, callback);
    }

    public static String getApiToken(Activity activity, String userId, int loginType) {
        return ThirdApiDispatcher.getAuthJson(activity, userId, loginType);
    }
}
