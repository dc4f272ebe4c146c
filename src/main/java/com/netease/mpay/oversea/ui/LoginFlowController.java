/*
 * Runs one sign-in through a third-party provider for a single LoginType, then turns the
 * provider's answer into a server login and reports the outcome to the hosting screen. After
 * construction, startLogin must run first: it picks one of two state handlers, creates the
 * provider and may ask the user to confirm before calling state.start(). A provider success lands
 * in ThirdPartyLoginCallback, which stores the user id and session token and calls submitLogin.
 * submitLogin then runs a LoginFlowTask with the current state as its listener. Failures and
 * cancels go through notifyState to the state's onFailWithCode, and every final result goes out
 * through uiCallback.dispatchEvent with loginData's callback.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.GrowthyTracker;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.login.ChannelSupport;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.account.model.AccountBindings;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.core.message.ErrorMessageBuilder;
import com.netease.mpay.oversea.login.flow.LoginFlowTask;
import com.netease.mpay.oversea.context.LoginState;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.data.model.AccountSession;
import com.netease.mpay.oversea.data.store.AccountSessionStore;
import com.netease.mpay.oversea.thirdapi.AuthListener;
import com.netease.mpay.oversea.thirdapi.ThirdApiError;
import com.netease.mpay.oversea.thirdapi.ThirdApiDispatcher;
import com.netease.mpay.oversea.ui.ConfirmDialog.ConfirmCallback;
import com.netease.mpay.oversea.ui.LoginFlowHandler.AuthFailEvent;
import com.netease.mpay.oversea.ui.LoginFlowHandler.LoginBindAction;
import com.netease.mpay.oversea.ui.LoginFlowHandler.LoginSuccessEvent;
import com.netease.mpay.oversea.ui.PermissionRequestPage.PermissionCallback;
import com.netease.mpay.oversea.ui.TransmissionData.LoginData;
import com.netease.mpay.oversea.ui.state.LoginStateHandler;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.LoginGuideDialog;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.Set;

/**
 * Keeps mutable flags shared by both inner state classes and the provider callback: guideShown,
 * bindFlow, useApi, userId and sessionToken. All of them are set during startLogin or by later
 * callbacks, so they are only meaningful after startLogin has run.
 */
public class LoginFlowController {

    protected Activity activity;
    protected LoginFlowHandler uiCallback;

    /**
     * Set to true only in createLoginState when the guide state is chosen. submitLogin reads it to
     * pick the request shape, onLoginFailure reads it to decide whether to retry, and
     * buildLoginError reads it to pick the message wording.
     */
    protected boolean guideShown = false;
    /**
     * Set in startLogin for BIND_USER, API_BIND and QUICK_LOGIN_BIND requests. When true,
     * startLogin skips the confirm dialog and the tracking call, and submitLogin sends the bound
     * account's id and token.
     */
    protected boolean bindFlow = false;
    /**
     * Null until startLogin calls createThirdParty. startThirdPartyLogin, submitLogin,
     * deliverResult and onLoginFailure use it directly, so they rely on startLogin having set it;
     * the lifecycle forwarders check for null instead.
     */
    protected com.netease.mpay.oversea.thirdapi.ThirdPartyAuthProvider thirdParty;

    /**
     * The handler that createLoginState chose: an ApiLoginState or a GuideLoginState. It receives
     * every task result and every failure routed through notifyState.
     */
    protected LoginStateHandler state;

    protected final LoginType loginType;

    /**
     * Display label of the provider, resolved once in the constructor and inserted into the dialog
     * and error strings.
     */
    protected String platformName;
    /**
     * Read from the user store once, in the constructor. It is not reloaded after
     * saveAccountAndFinish writes a new account, so comparisons later in the same flow still see
     * the earlier account.
     */
    protected AccountInfo2 cachedAccount;
    /**
     * Its request value decides which branches run almost everywhere in this class; its callback
     * is handed along with every dispatched event.
     */
    protected LoginData loginData;

    private String gameId;

    /**
     * Filled by ThirdPartyLoginCallback.onSuccess before submitLogin runs. showQueryError reuses
     * both to resubmit without a new provider login, and onFailWithCode passes userId to
     * deliverResult.
     */
    private String userId, sessionToken;

    /**
     * Starts as isFirstLogin() and is passed to loginWithListener. Each retry path clears it, so
     * onLoginFailure retries at most once while it is still true. Example: a LOGIN request with a
     * valid cached account of the same type starts with true. The first failure sets it to false
     * and restarts the provider login; a second failure dispatches an AuthFailEvent.
     */
    protected boolean useApi;

    public LoginFlowController(
            Activity host,
            final LoginType loginType,
            final LoginData loginData,
            LoginFlowHandler uiCallback
    ) {
        activity = host;
        this.uiCallback = uiCallback;
        this.loginType = loginType;
        this.platformName = ThirdApiDispatcher.getLoginTypeLabel(host, loginType);
        this.loginData = loginData;
        gameId = SdkContext.getInstance().getGameId();
        // Builds a fresh AccountLoader just to read the stored account. A missing account leaves
        // cachedAccount null, and many branches below test for that.
        cachedAccount = new AccountLoader(activity, gameId).userStore().load();

        // The current action is only recorded when loginData exists; the other methods read
        // loginData.request without this guard.
        if (null != loginData) {
            LoginState.setCurrentAction(loginData.request);
        }
    }

    public void cancel() {
        onLoginCancel();
    }

    /**
     * Protected so a subclass can supply another provider; startLogin checks the result for null
     * before calling setLoginType on it.
     */
    protected com.netease.mpay.oversea.thirdapi.ThirdPartyAuthProvider createThirdParty() {
        return ThirdApiDispatcher.createProvider(loginType);
    }

    /**
     * Picks the guide state only for LOGIN, AUTO_LOGIN and HYDRA_LOGIN requests. The guide is
     * shown when a cached account has an empty login token or fails isValid(), or when there is no
     * cached account but the quick-login history has a non-empty first user id. Example: an
     * AUTO_LOGIN with no cached account and a history entry "u1" gives GuideLoginState. A
     * SWITCH_ACCOUNT request gives ApiLoginState whatever is cached.
     */
    protected LoginStateHandler createLoginState() {
        LoginStateHandler state = null;

        boolean grantLogin = com.netease.mpay.oversea.login.LoginType.LOGIN == loginData.request
                || com.netease.mpay.oversea.login.LoginType.AUTO_LOGIN == loginData.request
                || com.netease.mpay.oversea.login.LoginType.HYDRA_LOGIN == loginData.request;

        boolean showGuide = false;
        java.util.ArrayList<AccountInfo2> history = new AccountLoader(activity, gameId).quickLoginStore().list();
        // Only the first history entry is read, and only to test whether its user id is empty; an
        // empty list counts the same as an empty id.
        String lastNoneSensitiveUserId = history.isEmpty() ? null : history.get(0).userId;
        if (grantLogin) {
            if (cachedAccount != null) {
                if (TextUtils.isEmpty(cachedAccount.loginToken) || !cachedAccount.isValid()) {
                    showGuide = true;
                }
            } else if (!TextUtils.isEmpty(lastNoneSensitiveUserId)) {
                showGuide = true;
            }
        }

        if (showGuide) {
            // Setting this here, before any request is built, makes submitLogin use the
            // guide-style request and makes buildLoginError use the retry wording.
            guideShown = true;
            state = new GuideLoginState();
        } else {
            state = new ApiLoginState();
        }
        return state;
    }

    /**
     * State used when no guide is needed. It works as a plain API login, with extra dialogs for
     * QUERY and QUICK_LOGIN_GUIDE actions and a same-account check on success.
     */
    private class ApiLoginState implements LoginStateHandler {

        /**
         * Copied from the request but mutable. showQueryError switches it to LOGIN before
         * resubmitting, so later failures and success events report LOGIN instead of QUERY.
         */
        com.netease.mpay.oversea.login.LoginType action = loginData.request;

        public ApiLoginState() {
        }

        LoginFlowController getController() {
            return LoginFlowController.this;
        }

        public com.netease.mpay.oversea.login.LoginType getAction() {
            return action;
        }

        @Override
        public void onFailure(ErrorInfo error) {
            onLoginFailure(action, error);
        }

        @Override
        public void onFailWithCode(int stage, final ErrorInfo error) {
            Logger.log("ApiStateImpl:" + stage);
            LoadingDialog.getInstance().dismiss();
            // Stage 9001 skips all action-specific handling and goes straight to deliverResult,
            // which logs out and reports a LoginBindAction.
            if (9001 == stage) {

                deliverResult(userId, loginData, error);
            } else {
                // For QUERY, stages 10007, 10008 and 10009 send the user straight to a fresh LOGIN
                // screen. Any other stage asks whether to retry the provider login or to go to the
                // login screen.
                if (com.netease.mpay.oversea.login.LoginType.QUERY == action) {
                    if (stage == 10007 || stage == 10009 || stage == 10008) {
                        thirdParty.logout(activity, new Runnable() {
                            @Override
                            public void run() {
                                ActivityLauncher.launchLogin(activity, new LoginData(com.netease.mpay.oversea.login.LoginType.LOGIN, loginData.getCallback()));
                                uiCallback.finishActivity();
                            }
                        });
                    } else {
                        DialogBuilder.create(
                                activity,
                                activity.getString(R.string.netease_mpay_oversea__login_guest_tips, platformName),
                                activity.getString(R.string.netease_mpay_oversea__confirm_retry),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clearing useApi makes the retried provider login run
                                        // with false, and it stops onLoginFailure from retrying
                                        // again.
                                        useApi = false;
                                        thirdParty.logout(activity, new Runnable() {
                                            @Override
                                            public void run() {
                                                startThirdPartyLogin();
                                            }
                                        });
                                    }
                                },
                                activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        thirdParty.logout(activity, new Runnable() {
                                            @Override
                                            public void run() {
                                                ActivityLauncher.launchLogin(
                                                        activity,
                                                        new LoginData(com.netease.mpay.oversea.login.LoginType.LOGIN, loginData.getCallback())
                                                );
                                                uiCallback.finishActivity();
                                            }
                                        });
                                    }
                                }
                        ).show();
                    }
                } else if (com.netease.mpay.oversea.login.LoginType.QUICK_LOGIN_GUIDE == action
                        && null != error
                        && error.code == 10011) {
                    DialogBuilder.create(
                            activity,
                            null != error.message ? error.message
                                    : activity.getString(R.string.netease_mpay_oversea__login_connect_retry, platformName),
                            activity.getString(R.string.netease_mpay_oversea__confirm_retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    useApi = false;
                                    thirdParty.logout(activity, new Runnable() {
                                        @Override
                                        public void run() {
                                            startThirdPartyLogin();
                                        }
                                    });
                                }
                            },
                            activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    thirdParty.logout(activity, new Runnable() {
                                        @Override
                                        public void run() {
                                            uiCallback.finishActivity();
                                        }
                                    });
                                }
                            }
                    ).show();
                } else {
                    // Any other action and stage ends the flow: after logout it reports a
                    // LoginBindAction carrying the action and the error.
                    thirdParty.logout(activity, new Runnable() {
                        @Override
                        public void run() {
                            getController().uiCallback.dispatchEvent(
                                    new LoginBindAction(action, error),
                                    loginData.getCallback()
                            );
                        }
                    });
                }
            }
        }

        @Override
        public void start() {
            startThirdPartyLogin();
        }

        @Override
        public void onError(ErrorInfo error) {
            if (com.netease.mpay.oversea.login.LoginType.QUERY == action) {
                showQueryError(error);
            } else {
                thirdParty.logout(activity, null);
                uiCallback.dispatchEvent(new LoginBindAction(action, error), loginData.getCallback());
            }
        }

        /**
         * Confirm resubmits the last provider credentials as a LOGIN without asking the provider
         * again. Cancel logs out and reopens the login screen with a LOGIN request.
         */
        void showQueryError(ErrorInfo error) {
            String errorMessage = error.message;
            String positiveBtn = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
            String nativeBtn = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);

            DialogBuilder.create(activity, errorMessage, positiveBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    action = com.netease.mpay.oversea.login.LoginType.LOGIN;
                    // userId and sessionToken come from the most recent provider success; action
                    // is changed first so the new task's results are reported as LOGIN.
                    getController().submitLogin(userId, sessionToken);
                }
            }, nativeBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    thirdParty.logout(activity, new Runnable() {
                        @Override
                        public void run() {
                            ActivityLauncher.launchLogin(
                                    activity,
                                    new LoginData(com.netease.mpay.oversea.login.LoginType.LOGIN, loginData.getCallback())
                            );
                            uiCallback.finishActivity();
                        }
                    });
                }
            }).show();
        }

        @Override
        public void onLoginSuccess(final String userName, final LoginResult result, final boolean isGuest) {
            if (!TextUtils.isEmpty(result.confirmMessage)) {
                DialogBuilder.create(activity, result.confirmMessage, activity.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkAccountSwitch(userName, result, isGuest);
                    }
                }).show();
            } else {
                checkAccountSwitch(userName, result, isGuest);
            }
        }


        /**
         * The single button goes on to finishApiLogin, so the warning never blocks the login.
         */
        void showSameAccountWarning(final String userName, final LoginResult result, final boolean isGuest) {
            DialogBuilder.create(
                    activity,
                    activity.getString(R.string.netease_mpay_oversea__switch_same_account_warning, platformName),
                    activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishApiLogin(userName, result, isGuest);
                        }
                    }
            ).show();
        }


        /**
         * Switching to the same account that is already cached is only warned about, and the login
         * still completes. Guest and inherit logins never get this warning; a new account has a new
         * user id, so it never counts as the same.
         */
        private void checkAccountSwitch(final String userName, final LoginResult result, boolean isGuest) {
            if (cachedAccount != null && loginType != LoginType.GUEST && loginType != LoginType.INHERIT) {
                if (com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT == this.action && TextUtils.equals(cachedAccount.userId, result.userId)) {
                    showSameAccountWarning(userName, result, isGuest);
                    return;
                }
            }
            // The stored session is cleared for every SWITCH_ACCOUNT that gets this far, and for
            // LOGIN_BIND when the new user id differs from the cached one. Example: cached "a",
            // result "b" with LOGIN_BIND clears it; the same id "a" keeps it.
            if (com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT == this.action
                    || (cachedAccount != null && com.netease.mpay.oversea.login.LoginType.LOGIN_BIND == this.action && !TextUtils.equals(cachedAccount.userId, result.userId))) {
                AccountSessionStore sessionStore = new AccountSessionStore(activity, SdkContext.getInstance().getGameId());
                AccountSession session = sessionStore.load();
                session.clear();
                sessionStore.save(session);
            }
            finishApiLogin(userName, result, isGuest);
        }

        /**
         * Fills in currentAccountType only when the server left it UNKNOWN: GUEST for a guest
         * result, else this controller's loginType. Unlike the guide state, this path does not
         * write the account to the user store.
         */
        private void finishApiLogin(String userName, LoginResult result, boolean isGuest) {
            LoginType self = isGuest ? LoginType.GUEST : loginType;
            LoginType accountType = LoginType.UNKNOWN == result.currentAccountType ? self : result.currentAccountType;
            result.currentAccountType = accountType;
            uiCallback.dispatchEvent(new LoginSuccessEvent(action, userName, result), loginData.getCallback());
        }

    }

    /**
     * State used when a cached login needs renewing. It offers retry, guest or new-game choices
     * through dialogs, and it saves the account itself on success.
     */
    private class GuideLoginState implements LoginStateHandler {
        public com.netease.mpay.oversea.login.LoginType getAction() {
            // Always the original request; this state never changes its action.
            return loginData.request;
        }

        @Override
        public void onFailure(ErrorInfo error) {
            onLoginFailure(getAction(), error);
        }

        /**
         * Reports the end of the flow with no error attached.
         */
        private void finishLogin() {
            uiCallback.dispatchEvent(new LoginBindAction(loginData.request), loginData.getCallback());
        }

        /** Whether the guest login is offered, so the guest prompts may show. */
        private boolean guideEnabled() {
            return SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.GUEST) && !SdkContext.getInstance().isHiddenGuest();
        }

        /**
         * Retry logs out and restarts the provider login with useApi off. Cancel either goes to
         * the guest prompts or writes canLoginAgain into the auto-login setting and finishes.
         */
        private void showRetryDialog(final boolean showGuestMsg, final boolean canLoginAgain, ErrorInfo error) {
            String retryBtn = activity.getString(R.string.netease_mpay_oversea__confirm_retry);
            String cancelBtn = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);

            DialogBuilder.create(activity,
                    error.message,
                    retryBtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            retryLogin();
                        }
                    }, cancelBtn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (showGuestMsg) {
                                checkGuestState();
                            } else {
                                // Auto login therefore stays on only when the caller judged a
                                // later attempt worthwhile; every other cancel here turns it off.
                                SdkContext.getUserSettings().autoLoginEnabled.set(canLoginAgain);
                                finishLogin();
                            }
                        }
                    }
            ).show();
        }

        @Override
        public void onFailWithCode(final int stage, final ErrorInfo error) {
            Logger.log("LoginWithGuideStateImpl:" + stage);
            LoadingDialog.getInstance().dismiss();
            // As in ApiLoginState, stage 9001 skips the dialogs and is reported at once.
            if (9001 == stage) {

                deliverResult(userId, loginData, error);
            } else {
                // Example: an AUTO_LOGIN failing with stage 10002 gives showGuestMsg false and
                // canLoginAgain true, so cancel keeps auto login on. A LOGIN failing at any stage
                // gives canLoginAgain false, and showGuestMsg follows guideEnabled().
                boolean showGuestMsg = guideEnabled() && com.netease.mpay.oversea.login.LoginType.AUTO_LOGIN != getAction();
                boolean canLoginAgain = com.netease.mpay.oversea.login.LoginType.AUTO_LOGIN == getAction() &&
                        (
                                stage == 10002
                                        || stage == ErrorInfo.NETWORK_ERROR);
                // Fills in a message only for stage 10007 when none was given, because the dialog
                // shows error.message as its text.
                if (stage == 10007 && TextUtils.isEmpty(error.message)) {
                    error.message = activity.getString(R.string.netease_mpay_oversea__login_google_unsupported);
                }
                showRetryDialog(showGuestMsg, canLoginAgain, error);
            }
        }

        @Override
        public void onError(ErrorInfo error) {
            showRetryDialog(guideEnabled() && com.netease.mpay.oversea.login.LoginType.AUTO_LOGIN != getAction(),
                    com.netease.mpay.oversea.login.LoginType.AUTO_LOGIN != getAction(), error);
        }

        @Override
        public void onLoginSuccess(final String userName, final LoginResult result, final boolean isGuest) {
            if (isGuest) {
                result.currentAccountType = LoginType.GUEST;
                uiCallback.dispatchEvent(new LoginSuccessEvent(loginData.request, userName, result), loginData.getCallback());
            } else {
                if (cachedAccount != null && !TextUtils.isEmpty(cachedAccount.userId)) {
                    if (!result.userId.equals(cachedAccount.userId)) {
                        DialogBuilder.create(activity,
                                activity.getString(R.string.netease_mpay_oversea__login_account_changed, platformName, platformName),
                                activity.getString(R.string.netease_mpay_oversea__confirm_retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        retryLogin();
                                    }
                                }, activity.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveAccountAndFinish(userName, result);
                                    }
                                }).show();
                        return;
                    }
                }
                saveAccountAndFinish(userName, result);
            }
        }

        /**
         * Clears useApi before logout so the restarted provider login runs in non-API mode.
         */
        private void retryLogin() {
            useApi = false;
            thirdParty.logout(activity, new Runnable() {
                @Override
                public void run() {
                    startThirdPartyLogin();
                }
            });
        }

        /**
         * Builds the stored account from the fresh result, applies the bound nickname, saves it
         * and reports success. For a guest account that needs permissions, saving and reporting
         * wait until the permission page calls back.
         */
        private void saveAccountAndFinish(String userName, LoginResult result) {

            // from(cachedAccount) fills only what the fresh fields leave unset, and only for the same
            // user. cachedAccount may be null here.
            final AccountInfo2 accountInfo = new AccountInfo2.Builder(result.userId, result.token, result.loginToken, result.account, loginType, result.boundAccountIds, result.boundAccountTypes, result.quickLoginEnabled)
                    .from(cachedAccount)
                    .securityEmail(result.securityEmail)
                    .ageStatus(result.ageStatus)
                    .minorStatus(result.minorStatus)
                    .loginAction(loginData.request)
                    .build();

            // Bindings may be absent for a new user, and then the nickname is left as the builder
            // set it.
            AccountBindings bindings = SdkContext.getUserSettings().getBindings(accountInfo.userId);
            if (bindings != null) {
                accountInfo.nickname = bindings.getNickname(accountInfo.loginType);
            }

            if (accountInfo.loginType == LoginType.GUEST && SdkContext.getUserSettings().shouldRequestPermission(activity)) {
                final String finalUserName = userName;
                final LoginResult finalResult = result;
                PermissionRequestPage.start(activity, new PermissionCallback() {
                    @Override
                    public void onResult(boolean success) {
                        AccountLoader loader = new AccountLoader(activity, gameId);
                        loader.userStore().save(accountInfo);
                        finalResult.currentAccountType = accountInfo.loginType;
                        uiCallback.dispatchEvent(new LoginSuccessEvent(loginData.request, finalUserName, finalResult), loginData.getCallback());
                    }
                });
            } else {
                AccountLoader loader = new AccountLoader(activity, gameId);
                loader.userStore().save(accountInfo);
                result.currentAccountType = accountInfo.loginType;
                uiCallback.dispatchEvent(new LoginSuccessEvent(loginData.request, userName, result), loginData.getCallback());
            }
        }


        /**
         * No cached account gives the new-guest tips. A cached guest account, while this login is
         * for another type, gives the bound-guest tips. Every other case asks to confirm a fresh
         * LOGIN.
         */
        private void checkGuestState() {
            if (cachedAccount == null) {

                showNewGuestTips(activity.getString(R.string.netease_mpay_oversea__login_new_guest_tips));
            } else if (LoginType.GUEST == cachedAccount.loginType && LoginType.GUEST != loginType) {
                showNewGuestTips(activity.getString(R.string.netease_mpay_oversea__login_guest_bounded_tips));
            } else {
                showGuestConfirm();
            }
        }

        /**
         * Confirm relaunches with START_NEW_GAME_WITHOUT_GUIDE, so the next screen skips this
         * guide; cancel ends the flow through finishLogin.
         */
        private void showNewGuestTips(String msg) {
            String sureBtn = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
            String cancelBtn = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
            DialogBuilder.create(activity,
                    msg,
                    sureBtn,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            relaunchLogin(com.netease.mpay.oversea.login.LoginType.START_NEW_GAME_WITHOUT_GUIDE);
                        }
                    },
                    cancelBtn,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishLogin();
                        }
                    }).show();
        }

        /**
         * Confirm relaunches the login screen with a plain LOGIN request; cancel ends the flow.
         */
        private void showGuestConfirm() {
            String sureBtn = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
            String cancelBtn = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
            DialogBuilder.create(activity,
                    activity.getString(R.string.netease_mpay_oversea__login_guest_tips, platformName),
                    sureBtn,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            relaunchLogin(com.netease.mpay.oversea.login.LoginType.LOGIN);
                        }
                    },
                    cancelBtn,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishLogin();
                        }
                    }).show();
        }

        /**
         * The new login activity is launched with the same callback and only after logout, and
         * then this screen closes. The result is reported by the new activity, not by this
         * controller.
         */
        private void relaunchLogin(final com.netease.mpay.oversea.login.LoginType action) {
            thirdParty.logout(activity, new Runnable() {
                @Override
                public void run() {
                    ActivityLauncher.launchLogin(activity, new LoginData(action, loginData.getCallback()));
                    uiCallback.finishActivity();
                }
            });
        }


        @Override
        public void start() {
            if (loginType == LoginType.GUEST) {

                startThirdPartyLogin();
            } else if (loginType == LoginType.UNKNOWN || !SdkContext.getUserSettings().isLoginTypeEnabled(loginType)) {
                ErrorInfo err = new ErrorInfo(1003,
                        ChannelSupport.getString(activity, R.string.netease_mpay_oversea__login_expired));
                DialogBuilder.create(activity, err, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // For AUTO_LOGIN the error turns auto login off and ends the flow. Other
                        // requests open the home screen in USER_CENTER mode and close this one.
                        if (com.netease.mpay.oversea.login.LoginType.AUTO_LOGIN == loginData.request) {
                            SdkContext.getUserSettings().autoLoginEnabled.set(false);
                            finishLogin();
                        } else {
                            ActivityLauncher.launchHome(activity,
                                    new LoginData(com.netease.mpay.oversea.login.LoginType.USER_CENTER, loginData.getCallback()));
                            uiCallback.finishActivity();
                        }
                    }
                }).show();
            } else {
                // The guide message is only used when the guest login is offered; otherwise the
                // same expired-login text as above is shown.
                String hintString = guideEnabled()
                        ? activity.getString(R.string.netease_mpay_oversea__login_guide_msg) : activity.getString(R.string.netease_mpay_oversea__login_expired);

                LoginGuideDialog dialog = new LoginGuideDialog().setTrackInfo("login_guide", "login", "close");
                dialog.showGuideDialog(activity,
                        hintString,
                        loginType,
                        ChannelItem.createChannelButton(activity, loginType, false),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startThirdPartyLogin();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the guide follows the same rule as showRetryDialog:
                                // guest prompts when offered and not auto login. Otherwise it
                                // finishes, turning auto login off only for AUTO_LOGIN.
                                boolean checkGuestState = guideEnabled()
                                        && com.netease.mpay.oversea.login.LoginType.AUTO_LOGIN != getAction();
                                if (checkGuestState) {
                                    checkGuestState();
                                } else {
                                    if (com.netease.mpay.oversea.login.LoginType.AUTO_LOGIN == getAction()) {
                                        SdkContext.getUserSettings().autoLoginEnabled.set(false);
                                    }
                                    finishLogin();
                                }
                            }
                        }
                );
            }
        }


    }

    /**
     * Always returns true, so the back press is treated as handled. The provider's UI host gets
     * the first chance, and the login is cancelled only if the host declines or no host exists.
     */
    public boolean handleBack() {
        if (null != thirdParty && null != thirdParty.getUiHost()) {
            if (!thirdParty.getUiHost().onBackPressed()) {
                onLoginCancel();
            }
        } else {
            onLoginCancel();
        }
        return true;
    }

    /**
     * This and the lifecycle forwarders below check for a provider and a host, so they are
     * harmless before startLogin.
     */
    public void onResume() {
        if (null != thirdParty && null != thirdParty.getUiHost()) {
            thirdParty.getUiHost().onResume();
        }
    }

    public void onPause() {
        if (null != thirdParty && null != thirdParty.getUiHost()) {
            thirdParty.getUiHost().onPause();
        }
    }

    public void onDestroy() {
        if (null != thirdParty && null != thirdParty.getUiHost()) {
            thirdParty.getUiHost().onDestroy();
        }
    }

    /**
     * The order matters. createLoginState sets guideShown before useApi is computed, and state
     * must exist before the confirm dialog can call state.start(). Always returns true.
     */
    public boolean startLogin() {
        bindFlow = loginData.request == com.netease.mpay.oversea.login.LoginType.BIND_USER
                || loginData.request == com.netease.mpay.oversea.login.LoginType.API_BIND
                || loginData.request == com.netease.mpay.oversea.login.LoginType.QUICK_LOGIN_BIND;

        state = createLoginState();

        useApi = isFirstLogin();
        thirdParty = createThirdParty();
        if (null != thirdParty) {
            thirdParty.setLoginType(activity, loginData.request);
        }

        // User tracking is turned off for every non-bind login.
        if (!bindFlow) {
            GrowthyTracker.getInstance().disableUserTracking();
        }

        // True only when the cached account is a guest with a non-empty token. Both comparisons
        // test the same type, once by identity and once by value.
        boolean warnAccountStatus = cachedAccount != null
                && (LoginType.GUEST == cachedAccount.loginType || LoginType.GUEST.getValue() == cachedAccount.loginType.getValue())
                && !TextUtils.isEmpty(cachedAccount.token);

        // START_NEW_GAME and QUICK_LOGIN always qualify. LOGIN_BIND and SWITCH_ACCOUNT qualify
        // only for non-GUEST, non-TOKEN login types.
        boolean matchCachedLoginData = loginData.request == com.netease.mpay.oversea.login.LoginType.START_NEW_GAME
                || loginData.request == com.netease.mpay.oversea.login.LoginType.QUICK_LOGIN
                || ((loginData.request == com.netease.mpay.oversea.login.LoginType.LOGIN_BIND || loginData.request == com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT) && loginType != LoginType.GUEST && loginType != LoginType.TOKEN);
        // For quick-login requests, the history entry is looked up by loginData.loginName, and the
        // match is kept only when both accounts exist.
        if (com.netease.mpay.oversea.login.LoginType.isQuickLoginType(loginData.request)) {
            final AccountInfo2 previous = new AccountLoader(activity, SdkContext.getInstance().getGameId())
                    .quickLoginStore()
                    .findByUserId(loginData.loginName);
            // only a different account than the cached one needs confirmation
            matchCachedLoginData = matchCachedLoginData
                    && null != cachedAccount && null != previous
                    && !previous.userId.equals(cachedAccount.userId);

        }

        // Example: a SWITCH_ACCOUNT to a non-guest type while a cached guest holds a token shows
        // the dialog. With no token, or in a bind flow, the state starts directly.
        boolean showConfirmDialog = matchCachedLoginData && warnAccountStatus && !bindFlow;

        if (showConfirmDialog) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.show(activity, SdkContext.getInstance().getGameId(), loginData.request, cachedAccount, new ConfirmCallback() {

                @Override
                public void onCancel() {
                    // Cancel reports code 10003 with an empty message, and the provider login
                    // never starts.
                    uiCallback.dispatchEvent(new LoginBindAction(loginData.request, new ErrorInfo(10003, "")), loginData.getCallback());
                }

                @Override
                public void onConfirm() {
                    state.start();
                }

                @Override
                public void onError(ErrorInfo error) {
                    uiCallback.dispatchEvent(new LoginBindAction(loginData.request, error), loginData.getCallback());
                }
            });
        } else {
            state.start();
        }
        return true;
    }

    /**
     * Example: a LOGIN request whose cached account is valid and of the same type as loginType
     * gives true; an invalid account, another type or another request gives false.
     */
    protected boolean isFirstLogin() {
        return com.netease.mpay.oversea.login.LoginType.LOGIN == loginData.request
                && matchesCachedLogin(cachedAccount, loginType);
    }

    /**
     * userName is not used; only data.request and error are reported after logout.
     */
    public void deliverResult(final String userName, final LoginData data, final ErrorInfo error) {
        thirdParty.logout(activity, new Runnable() {
            @Override
            public void run() {
                uiCallback.dispatchEvent(new LoginBindAction(data.request, error), loginData.getCallback());
            }
        });
    }

    /**
     * An unavailable provider is reported as stage 10006, with a VK-specific, WeChat-specific or
     * generic message. Bind, switch, quick-login and LOGIN_BIND requests log out first so the
     * provider asks for a fresh account.
     */
    protected void startThirdPartyLogin() {
        if (!thirdParty.isAvailable(activity)) {
            String error = null;
            if (loginType == LoginType.VK) {
                error = activity.getString(R.string.netease_mpay_oversea__login_vk_not_found);
            } else if (loginType == LoginType.WECHAT) {
                error = activity.getString(R.string.netease_mpay_oversea__login_wechat_not_found);
            } else {
                error = activity.getString(R.string.netease_mpay_oversea__login_connect_err, platformName);
            }

            state.onFailWithCode(10006,
                    new ErrorInfo(error));
            return;
        }
        // Sets the request again on every attempt, since retries come back here without going
        // through startLogin.
        thirdParty.setLoginType(activity, loginData.request);
        if (com.netease.mpay.oversea.login.LoginType.BIND_USER == loginData.request
                || com.netease.mpay.oversea.login.LoginType.API_BIND == loginData.request
                || com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT == loginData.request
                || com.netease.mpay.oversea.login.LoginType.isQuickLoginType(loginData.request)
                || com.netease.mpay.oversea.login.LoginType.LOGIN_BIND == loginData.request) {
            thirdParty.logout(activity, new Runnable() {
                @Override
                public void run() {
                    thirdParty.loginWithListener(activity, useApi, new ThirdPartyLoginCallback(LoginFlowController.this));
                }
            });
        } else {
            thirdParty.loginWithListener(activity, useApi, new ThirdPartyLoginCallback(this));
        }
    }

    /**
     * Returns false without launching for UNKNOWN or MORE. Otherwise it opens that type's login
     * page, passing the error message or the guide text as the confirm message.
     */
    public final boolean openLoginPage(final LoginType next, ErrorInfo error) {

        String loginConfirmMsg = (null != error && !TextUtils.isEmpty(error.message))
                ? error.message
                : activity.getString(R.string.netease_mpay_oversea__login_guide_msg);

        if (LoginType.UNKNOWN != next && LoginType.MORE != next) {
            ActivityLauncher.launchWithLoginType(activity, next.getValue(), new LoginData(loginData.request, loginConfirmMsg, loginData.getCallback()));
            return true;
        }
        return false;
    }

    /**
     * Shows the loading dialog that the states dismiss in onFailWithCode. The guide branch never
     * sends a bound account or token and passes false for the flag after the user id; the other
     * branch passes true.
     */
    protected void submitLogin(String userName, String account) {
        LoadingDialog.getInstance().show(activity);

        if (guideShown) {
            LoginRequest request = LoginRequest.create(
                    thirdParty.getChannelType(),
                    account,
                    null,
                    null,
                    com.netease.mpay.oversea.login.LoginType.isQuickLoginType(loginData.request)
                            ? loginData.loginName
                            : (null != cachedAccount ? cachedAccount.userId : null),
                    false,
                    loginData.request,
                    thirdParty.buildRequestParams(userName, account));
            request.userName = userName;
            request.account = account;

            LoginFlowTask task = new LoginFlowTask(
                    activity,
                    gameId,
                    request,
                    false,
                    state);
            task.execute();
        } else {
            String accountBind = null;
            String t = null;

            if (bindFlow) {
                // A bind flow takes the id and token to bind from the quick-login entry for
                // loginName, or from the cached account. Either one may be missing, and then both
                // stay null.
                if (com.netease.mpay.oversea.login.LoginType.isQuickLoginType(loginData.request)) {
                    final AccountInfo2 previous = new AccountLoader(activity, SdkContext.getInstance().getGameId())
                            .quickLoginStore()
                            .findByUserId(loginData.loginName);
                    accountBind = null != previous ? previous.userId : null;
                    t = null != previous ? previous.token : null;
                } else if (null != cachedAccount) {
                    accountBind = cachedAccount.userId;
                    t = cachedAccount.token;
                }
            }

            LoginRequest request = LoginRequest.create(
                    thirdParty.getChannelType(),
                    account,
                    accountBind,
                    t,
                    com.netease.mpay.oversea.login.LoginType.isQuickLoginType(loginData.request)
                            ? loginData.loginName
                            : (null != cachedAccount ? cachedAccount.userId : null),
                    true,
                    loginData.request,
                    thirdParty.buildRequestParams(userName, account));
            request.userName = userName;
            request.account = account;
            LoginFlowTask task = new LoginFlowTask(
                    activity,
                    gameId,
                    request,
                    false,
                    state);
            task.execute();
        }
    }

    /**
     * Only a non-guide login that used API mode gets one silent retry with useApi off; every other
     * failure ends as an AuthFailEvent after logout.
     */
    public void onLoginFailure(final com.netease.mpay.oversea.login.LoginType action, final ErrorInfo error) {
        thirdParty.logout(activity, new Runnable() {
            @Override
            public void run() {
                if (!guideShown && useApi) {
                    Logger.log("api login failed, try to connect api service");
                    useApi = false;
                    startThirdPartyLogin();
                } else {
                    uiCallback.dispatchEvent(new AuthFailEvent(action, error), loginData.getCallback());
                }
            }
        });
    }

    /**
     * Provider failures and cancels both end here, so the current state's onFailWithCode decides
     * what the user sees next.
     */
    public void notifyState(int stage, ErrorInfo error) {
        state.onFailWithCode(stage, error);
    }

    /**
     * Static, so it holds the controller explicitly. A cancel type goes to onLoginCancel, any
     * other error to onLoginFailed, and a success feeds submitLogin.
     */
    protected static class ThirdPartyLoginCallback implements AuthListener {
        LoginFlowController controller;

        public ThirdPartyLoginCallback(LoginFlowController controller) {
            this.controller = controller;
        }

        @Override
        public void onFailure(ThirdApiError error) {
            if (error.type == ThirdApiError.ErrorType.LOGIN_CANCEL) {
                controller.onLoginCancel();
            } else {
                controller.onLoginFailed(error);
            }
        }

        @Override
        public void onSuccess(String userName, String account, Set<String> requestedPermissions) {
            // Stored before submitting so that showQueryError and deliverResult can reuse them
            // later; requestedPermissions is ignored.
            controller.userId = userName;
            controller.sessionToken = account;
            controller.submitLogin(userName, account);
        }
    }

    /**
     * The stage passed on equals the built code, so it is 10010 for a cancel and 10006 for any
     * other failure.
     */
    protected void onLoginFailed(final ThirdApiError error) {
        Logger.log("dealApiLoginFailed");
        final ErrorInfo errorInfo = buildLoginError(error);
        notifyState(errorInfo.code, errorInfo);
    }

    /**
     * Reported as stage 10003, while the ErrorInfo inside carries the cancel code 10010 from
     * buildLoginError.
     */
    public void onLoginCancel() {
        Logger.log("dealApiLoginCancel");
        ErrorInfo errorInfo = buildLoginError(new ThirdApiError(ThirdApiError.ErrorType.LOGIN_CANCEL));
        notifyState(10003, errorInfo);
    }

    /**
     * GUEST and TOKEN logins get fixed cancel or network messages. Other types get code 10010 or
     * 10006 and a message looked up from the provider's code, or -1 when it has none, falling back
     * to the connect-error text.
     */
    protected ErrorInfo buildLoginError(ThirdApiError error) {

        int errorCode;
        String errorMsg;

        if (loginType == LoginType.GUEST || loginType == LoginType.TOKEN) {
            if (error.type == ThirdApiError.ErrorType.LOGIN_CANCEL) {
                errorCode = 10010;
                errorMsg = activity.getString(R.string.netease_mpay_oversea__login_error_cancel);
                return new ErrorInfo(errorCode, errorMsg);
            } else {
                errorCode = 10006;
                errorMsg = activity.getString(R.string.netease_mpay_oversea__login_network_err_others);
                return new ErrorInfo(errorCode, errorMsg);
            }
        }

        errorCode = (error != null && error.type == ThirdApiError.ErrorType.LOGIN_CANCEL)
                ? 10010
                : 10006;
        String gameId = SdkContext.getInstance().getGameId();
        ErrorMessageBuilder builder = new ErrorMessageBuilder(gameId)
                .setDefaultMessage(activity.getString(R.string.netease_mpay_oversea__login_connect_err, platformName));
        errorMsg = builder.withCode(activity, (error != null && error.code != null) ? error.code : -1)
                .build().getMessage();
        ErrorInfo errorInfo = new ErrorInfo(errorCode, errorMsg);

        // With the guide shown, only the message is rebuilt with the retry-style default; the code
        // stays the same.
        if (guideShown) {
            builder = new ErrorMessageBuilder(gameId)
                    .setDefaultMessage(activity.getString(R.string.netease_mpay_oversea__login_connect_retry, platformName));
            errorMsg = builder.withCode(activity, (error != null && error.code != null) ? error.code : -1)
                    .build().getMessage();
            errorInfo.message = errorMsg;
        }
        return errorInfo;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != thirdParty && null != thirdParty.getUiHost()) {
            this.thirdParty.getUiHost().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (null != thirdParty && null != thirdParty.getUiHost()) {
            thirdParty.getUiHost().onWindowFocusChanged(hasFocus);
        }
    }

    /**
     * A null or invalid cached account never matches; otherwise the stored login type must be the
     * same as the target.
     */
    private boolean matchesCachedLogin(AccountInfo2 cached, LoginType target) {
        return cached != null
                && cached.isValid()
                && target == cached.loginType;
    }

}
