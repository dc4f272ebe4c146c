/*
 * Finishes the SDK login screen from a LoginEvent. dispatchEvent switches on the event type and
 * reports success (possibly after a guest bind dialog and a verify page), rebuilds the stored user
 * on close, or shows an error dialog and maps the error for the game callback. Events pass between
 * activities as a Serializable extra under ExtraKey.RESULT: setResultAndFinish writes it and
 * parseResultEvent reads it back for handleResultIntent. Result intents are set only when the held
 * activity is an MpayActivity or MpayActivityStub that is not already finishing.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.MpayActivityStub;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.login.net.api.verify.VerifyWebHelper;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;
import com.netease.mpay.oversea.widget.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginFlowHandler {

    /**
     * The name of RESULT is the extra key used both when writing and reading the event, so
     * renaming it breaks the hand-off between activities.
     */
    public enum ExtraKey {
        RESULT
    }

    /**
     * setResultAndFinish uses the ordinal as the activity result code (CANCEL 0, LOGIN_SUCCESS 1,
     * LOGOUT 2, CLOSE_VIEW 3), so reordering these constants changes the codes.
     */
    public enum EventType {
        CANCEL,
        LOGIN_SUCCESS,
        LOGOUT,
        CLOSE_VIEW
    }

	/**
	 * Serializable because whole events are put into intents, so any field added to a subclass
	 * must be serializable as well.
	 */
	public static class LoginEvent implements Serializable {
		public EventType type;
		public LoginType loginType;
		public String extra;

        LoginEvent(EventType type, LoginType loginType) {
            this(type, loginType, null);
        }

        LoginEvent(EventType type, LoginType loginType, String extra) {
            this.type = type;
            this.loginType = loginType;
            this.extra = extra;
        }
    }

    public static class LoginSuccessEvent extends LoginEvent {

        /**
         * A status of 0 means no bind prompt. Any other value opens the guest bind dialog (except
         * after HYDRA_LOGIN), and 2 makes that dialog enforced.
         */
        public final int status;
		public final String uid;
		public final com.netease.mpay.oversea.data.model.LoginType platform;
		public final String displayName;
        public final String token;
        public final ArrayList<com.netease.mpay.oversea.data.model.LoginType> linkedAccounts;
        public final com.netease.mpay.oversea.data.model.LoginType accountType; //mpay账号类型
		public final int minorStatus;

        /**
         * Copies the LoginResult fields into the full constructor by position, so the argument
         * order there decides which result field lands in which event field.
         */
        public LoginSuccessEvent(LoginType loginType, String uid, LoginResult result) {
            this(loginType, uid, result.userId, result.token, result.currentAccountType, result.selectedAccountType, result.loginToken,
                    result.securityEmail, result.boundAccountTypes, result.notifyGuestBind, result.minorStatus);
        }

        public LoginSuccessEvent(LoginType loginType, String uid,
								 String extra, String token, com.netease.mpay.oversea.data.model.LoginType accountType, com.netease.mpay.oversea.data.model.LoginType platform, String displayName,
                                 String securityEmail, ArrayList<com.netease.mpay.oversea.data.model.LoginType> linkedAccounts,
								 int status, int minorStatus) {
			super(EventType.LOGIN_SUCCESS, loginType, extra);
			this.uid = uid;
			this.platform = platform;
			this.token = token;
			this.displayName = securityEmail;
			this.linkedAccounts = linkedAccounts;
            // A null account type is stored as UNKNOWN, so notifyLoginSuccess can call getCode on
            // it without a null check.
            this.accountType = accountType != null ? accountType : com.netease.mpay.oversea.data.model.LoginType.UNKNOWN;
			this.status = status;
			this.minorStatus = minorStatus;
        }
    }

    public static class FailureResult extends LoginEvent {

        public ErrorInfo error;
        /**
         * Starts false. handleCancelOrError reports straight away, without the error dialog, only
         * when this is true.
         */
        private boolean handled;

        FailureResult(String extra, EventType type, LoginType loginType, ErrorInfo error) {
            super(type, loginType, extra);
            this.error = error;
            this.handled = false;
        }
    }

    public static class LoginBindAction extends FailureResult {

        /**
         * For CANCEL events this becomes the third argument of the game's onFailure. The shorter
         * constructors default it to 102.
         */
        private int resultCode;

        /**
         * Defaults to error 10003 with an empty message. mapErrorCode turns that into 1000, and
         * the empty message falls back to a string resource.
         */
        public LoginBindAction(LoginType loginType) {
            this(loginType, new ErrorInfo(10003, ""), 102);
        }

        public LoginBindAction(LoginType loginType, ErrorInfo error) {
            this(null, EventType.CANCEL, loginType, error, 102);
        }

        public LoginBindAction(LoginType loginType, ErrorInfo error, int resultCode) {
            this(null, EventType.CANCEL, loginType, error, resultCode);
        }

        public LoginBindAction(String extra, EventType type, LoginType loginType, ErrorInfo error, int resultCode) {
            super(extra, type, loginType, error);
            this.resultCode = resultCode;
        }
    }

    public static class AuthFailEvent extends FailureResult {

        /**
         * Set only by the four-argument constructor and otherwise 0. handleLoginFailure reads
         * error.code rather than this field.
         */
        public int errorCode;

        public AuthFailEvent(LoginType loginType, ErrorInfo error) {
            super(null, EventType.LOGOUT, loginType, error);
        }

        public AuthFailEvent(int errorCode, String extra, LoginType type, ErrorInfo error) {
            super(extra, EventType.LOGOUT, type, error);
            this.errorCode = errorCode;
        }
    }

    /**
     * A CLOSE_VIEW event with no login type. If refreshUser is set, handleCloseView rebuilds the
     * user from storage instead of reporting null.
     */
    public static class LoginNavigation extends LoginEvent {

        public boolean refreshUser = false;

        public LoginNavigation() {
            super(EventType.CLOSE_VIEW, null);
        }

        public LoginNavigation(boolean refreshUser) {
            this();
            this.refreshUser = refreshUser;
        }
    }

    /**
     * May be null. setResultAndFinish, finishActivity and dispatchEvent check it for null and for
     * finishing before use.
     */
    protected Activity activity;

    public LoginFlowHandler(Activity activity) {
        this.activity = activity;
    }


    /**
     * The verify page opens after a login when the server's config asks for it (verify_status).
     * HYDRA_LOGIN never opens it, and neither does any login while guest mode is hidden.
     */
    void openVerifyWeb(LoginType loginType) {
        if (LoginType.HYDRA_LOGIN == loginType) {
            return;
        }

        if (!SdkContext.getInstance().isHiddenGuest() && SdkContext.getUserSettings().isVerifyEnabled()) {
            String gameId = SdkContext.getInstance().getGameId();
            String verifyText = VerifyWebHelper.getVerifyText(activity, gameId);
            VerifyWebPage.start(activity, new TransmissionData.VerifyWebData(verifyText, null));
        }
    }

    void finishLoginResult(LoginSuccessEvent successEvent) {
        setResultAndFinish(successEvent);
    }

    void notifyLoginSuccess(LoginSuccessEvent successEvent, MpayLoginCallback callback) {
        // The logged-in flag is set before the callback runs.
        SdkContext.getUserSettings().loggedIn.set(true);
        User user = new User(successEvent.extra, successEvent.token, successEvent.accountType.getCode(), successEvent.uid,
                successEvent.displayName, successEvent.minorStatus, com.netease.mpay.oversea.data.model.LoginType.fromList(successEvent.linkedAccounts));
        if (callback != null) {
            callback.onLoginSuccess(user);
        }
    }

    private void showGuestBindDialog(final boolean enforced, final LoginSuccessEvent successEvent, final MpayLoginCallback callback) {
        final String goText = activity.getString(R.string.netease_mpay_oversea__go_bind);
        // When enforced, the second button is a cancel that ends the login. Otherwise it lets the
        // player keep the guest account.
        final String ignoreText = enforced ? activity.getString(R.string.netease_mpay_oversea__confirm_cancel) :
                activity.getString(R.string.netease_mpay_oversea__login_guest_bind_tips_ignore);
        final String tips = enforced ? activity.getString(R.string.netease_mpay_oversea__login_guest_bind_tips_enforced) :
                activity.getString(R.string.netease_mpay_oversea__login_guest_bind_tips);
        DialogBuilder.create(activity, tips, goText, new BindDialogClickListener(this, successEvent, tips, callback, enforced),
                ignoreText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (enforced) {
                            // Enforced quick-login accounts cannot skip the bind requirement: the
                            // click does nothing further, matching BindLoginCallback.
                            if (LoginType.isQuickLoginType(successEvent.loginType)) {
                                return;
                            }
                            if (callback != null) {
                                callback.onFailure(1000, tips, successEvent.minorStatus);
                            }
                            finishActivity();
                        } else {
                            // With weak binding, skipping continues exactly like a login that
                            // needed no bind prompt.
                            openVerifyWeb(successEvent.loginType);
                            finishLoginResult(successEvent);
                            notifyLoginSuccess(successEvent, callback);
                        }
                    }
                }).show();
    }

    public void handleResultIntent(Intent intent, MpayLoginCallback callback) {
        LoginEvent event = parseResultEvent(intent);
        if (event == null) {
            return;
        }

        // A CANCEL event only shows its error in a dialog here and never reaches the callback. The
        // cast assumes every CANCEL event is a LoginBindAction.
        if (LoginFlowHandler.EventType.CANCEL == event.type) {
            DialogBuilder.create(activity, ((LoginBindAction) event).error, null).show();
        } else {
            dispatchEvent(event, callback);
        }
    }

    /** 解析Intent中携带的登录结果 */
    public LoginEvent parseResultEvent(Intent intent) {
        if (intent == null) {
            return null;
        }
        // The event is read straight from the intent first, and from the extras bundle only when
        // that gives null. A failing read or cast is logged and yields null.
        LoginEvent loginEvent = null;
        try {
            Bundle bundle = intent.getExtras();
            loginEvent = (LoginEvent) intent.getSerializableExtra(ExtraKey.RESULT.name());
            if (bundle != null && loginEvent == null) {
                loginEvent = (LoginEvent) bundle.getSerializable(ExtraKey.RESULT.name());

            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return loginEvent;
    }

    void handleCloseView(LoginNavigation navigation, MpayLoginCallback callback) {
        // With refreshUser, the user is rebuilt from the stored account and device. If the account
        // lacks its account name or user id, or the device lacks an id, null is reported instead.
        if (navigation.refreshUser) {
            // Auto-login is turned off before the stored account is read.
            SdkContext.getUserSettings().autoLoginEnabled.set(false);
            String gameId = SdkContext.getInstance().getGameId();
            AccountInfo2 account = new AccountLoader(activity, gameId).userStore().load();
            AccountInfo guest = new AccountLoader(activity, gameId).deviceStore().load();

            if (account == null || TextUtils.isEmpty(account.account) || TextUtils.isEmpty(account.userId) || guest == null || TextUtils.isEmpty(guest.deviceId)) {
                setResultAndFinish(navigation);
                // The callback is used without a null check; dispatchEvent only calls this method
                // with a non-null callback.
                callback.onDialogFinish(null);
            } else {
                final User user = new User(account.userId, account.token, account.loginType.getCode(), guest.deviceId, account.securityEmail,
                        account.minorStatus, com.netease.mpay.oversea.data.model.LoginType.fromList(account.boundLoginTypes));
                setResultAndFinish(navigation);
                callback.onDialogFinish(user);
            }
        } else {
            setResultAndFinish(navigation);
            callback.onDialogFinish(null);
        }
    }

    private void handleLoginFailure(FailureResult fr, int resultCode, MpayLoginCallback callback) {
        // 非绑定流程的登出（错误码不为101）直接通知游戏登出
        if (fr != null && EventType.LOGOUT == fr.type && fr.loginType != LoginType.LOGIN_BIND && fr.error != null && fr.error.code != 101) {
            setResultAndFinish(fr);
            callback.onUserLogout();
            return;
        }

        // A missing failure or error defaults to 10001, which mapErrorCode turns into 1002. An
        // AuthFailEvent with code 101 skips the logout branch above and arrives here, ending up as
        // 1008.
        int errorCode = fr == null || fr.error == null ? 10001 : fr.error.code;
        errorCode = mapErrorCode(errorCode);
        String message = fr != null && fr.error != null ? fr.error.message : "";
        if (TextUtils.isEmpty(message)) {
            // An empty message falls back to the bind cancel text for BIND_USER and API_BIND, and
            // to the login cancel text otherwise.
            int strId = LoginType.BIND_USER == fr.loginType || LoginType.API_BIND == fr.loginType ? R.string.netease_mpay_oversea__bind_error_cancel : R.string.netease_mpay_oversea__login_error_cancel;
            message = activity.getString(strId);
        }

        setResultAndFinish(fr);
        callback.onFailure(errorCode, message, resultCode);
    }

    // 将内部错误码转换为回调给游戏的错误码
    private int mapErrorCode(int errorCode) {
        // 101 and 100 are checked before the pass-through for codes below 10000, so they become
        // 1008 and 1007, while for example 500 is returned unchanged.
        if (errorCode == 101) {
            return 1008;
        } else if (errorCode == 100) {
            return 1007;
        }

        if (errorCode < 10000) {
            return errorCode;
        }

        // Codes of 10000 or more are grouped into broad game codes: for example, 10006 becomes
        // 1003 and 10010 becomes 1000. Any code matching no case becomes 1005.
        switch (errorCode) {
            case 10001:
            case 10002:
            case 10005:
            case 10011:
            case 10012:
                errorCode = 1002;
                break;
            case 10003:
            case 10010:
                errorCode = 1000;
                break;
            case ErrorInfo.NETWORK_ERROR:
                errorCode = 1001;
                break;
            case 10006:
            case 10007:
            case 10008:
            case 10009:
                errorCode = 1003;
                break;
            default:
                errorCode = 1005;
                break;
        }
        return errorCode;
    }

    protected void setResultAndFinish(LoginEvent event) {
        if (activity != null && !activity.isFinishing()) {
            // Only SDK activities get the result intent and are finished here. For any other
            // activity this method does nothing.
            if (activity instanceof MpayActivityStub || activity instanceof MpayActivity) {
                Intent data = new Intent();
                data.putExtra(ExtraKey.RESULT.name(), event);
                activity.setResult(event.type.ordinal(), data);
                finishActivity();
            }
        }
    }

    public void finishActivity() {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** 按LoginEvent类型处理后续操作 */
    public void dispatchEvent(LoginEvent event, MpayLoginCallback callback) {
        if (event == null) {
            return;
        }

        // Events that arrive after the activity has started finishing are dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Without a callback, the event is only handed back as the activity result, with no dialog
        // and no verify page.
        if(callback == null) {
            setResultAndFinish(event);
            return;
        }
        switch (event.type) {
            case LOGIN_SUCCESS:
                LoginSuccessEvent successEvent = (LoginSuccessEvent) event;
                final int status = successEvent.status;
                // For example, status 1 shows the skippable bind dialog and status 2 the enforced
                // one. Status 0 or a HYDRA_LOGIN goes straight to success.
                if (status != 0 && LoginType.HYDRA_LOGIN != successEvent.loginType) {
                    showGuestBindDialog(status == 2, successEvent, callback);
                }
                else {
                    openVerifyWeb(event.loginType);
                    finishLoginResult(successEvent);
                    notifyLoginSuccess(successEvent, callback);
                }
                break;
            case CLOSE_VIEW:
                handleCloseView((LoginNavigation) event, callback);
                break;
            case CANCEL:
                LoginBindAction action = (LoginBindAction) event;
                // A CANCEL event carries its own result code, while LOGOUT always uses 102.
                handleCancelOrError(action, action.resultCode, callback);
                break;
            case LOGOUT:
                handleCancelOrError((AuthFailEvent) event, 102, callback);
                break;
        }
    }

	private void handleCancelOrError(final FailureResult fr, final int resultCode, final MpayLoginCallback callback) {
		// While handled is false, SDK activities first show the error dialog and report only when
		// the player confirms. A null failure also takes this branch, with a default ErrorInfo.
		if (fr == null || !fr.handled) {
			if (activity instanceof MpayActivity || activity instanceof MpayActivityStub) {
				DialogBuilder.create(activity, fr == null ? new ErrorInfo() : fr.error, new DialogCallback() {
					@Override
					public void onConfirm() {
						if (callback != null) {
							handleLoginFailure(fr, resultCode, callback);
						}
					}
				}).show();
			} else {
				// Outside the SDK activities, the raw error code goes to the game unmapped,
				// defaulting to 10003 with a null message, and the activity is not finished here.
				int errorCode = 10003;
				String errorMsg = null;

				if (null != fr && null != fr.error) {
					errorCode = fr.error.code;
					errorMsg = fr.error.message;
				}

				if (callback != null) {
					callback.onFailure(errorCode, errorMsg, resultCode);
				}
			}
		}
		else {
			// Failures marked handled skip the dialog and go straight to mapping and reporting.
			handleLoginFailure(fr, resultCode, callback);
		}
	}
}
