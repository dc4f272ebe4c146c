/*
 * Runs guest sign-in: submitLogin reads loginData.request to pick a guest account (none, the last
 * stored one, a saved quick-login one or the cached one), then runs a LoginFlowTask whose outcome
 * goes to the shared state callback. The static startWithConfirm may show a permission page first,
 * then launches the guest activity with the login data attached. When a login fails and the error
 * lists other login types, handleLoginError shows a dialog or opens another login page. If it does
 * not handle the error, onLoginFailure reports an AuthFailEvent instead. onActivityResult retries
 * the guest login with a birthday and country code when request code 33 returns.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.error.ErrorDisplayMode;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.login.flow.LoginFlowTask;
import com.netease.mpay.oversea.lvu.PageFactory;
import com.netease.mpay.oversea.thirdapi.ThirdApiError;
import com.netease.mpay.oversea.ui.LoginFlowHandler.AuthFailEvent;
import com.netease.mpay.oversea.ui.LoginFlowHandler.LoginBindAction;
import com.netease.mpay.oversea.ui.callback.LoginCallback;
import com.netease.mpay.oversea.widget.LoginGuideDialog;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;

/**
 * A controller fixed to LoginType.GUEST; the cachedAccount, state, uiCallback, activity and
 * loginData it uses are inherited from LoginFlowController.
 */
public class GuestLoginHandler extends LoginFlowController {

    GuestLoginHandler(Activity activity, TransmissionData.LoginData loginData, LoginFlowHandler flowHandler) {
        super(activity, LoginType.GUEST, loginData, flowHandler);
    }

    /**
     * The login data is wrapped twice, first in a Bundle under "data" and then into the intent
     * under "data", so the receiving screen must read the bundle before the parcelable. Launch
     * type 27 is passed through to ActivityLauncher as is.
     */
    private static void startGuestActivity(final Activity activity, final TransmissionData.LoginData loginData) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", loginData);
        intent.putExtra("data", bundle);
        ActivityLauncher.startWithLaunchType(activity, 27, intent);
    }

    /**
     * When shouldRequestPermission is false the guest activity starts at once; otherwise it starts
     * from the permission page's callback.
     */
    public static void startWithConfirm(final Activity activity, final TransmissionData.LoginData loginData) {
        if (!SdkContext.getUserSettings().shouldRequestPermission(activity)) {
            startGuestActivity(activity, loginData);
        } else {
            PermissionRequestPage.start(activity, new PermissionRequestPage.PermissionCallback() {

                @Override
                public void onResult(boolean isPermissionGranted) {
                    // isPermissionGranted is not read, so the guest activity starts whether or not
                    // the permission was granted.
                    startGuestActivity(activity, loginData);
                }
            });
        }
    }

    @Override
    protected void submitLogin(String thirdPartyToken, String uid) {
        com.netease.mpay.oversea.login.LoginType request = loginData.request;
        ArrayList<RequestParam> requestParams;
        String lastAccountName;
        String account;
        String userId;
        // Both new-game types send a guest request with no account name, no user id and no extra
        // params, so the login starts a fresh guest account.
        if (request == com.netease.mpay.oversea.login.LoginType.START_NEW_GAME || request == com.netease.mpay.oversea.login.LoginType.START_NEW_GAME_WITHOUT_GUIDE) {
            new LoginFlowTask(activity, SdkContext.getInstance().getGameId(), LoginRequest.create(LoginType.GUEST, null,
                    null, null, null, true, loginData.request, null), false, new LoginCallback() {
                // A local callback is used here instead of state so that code 7999 can be caught
                // before state sees it; the other three outcomes pass straight to state.
                @Override
                public void onLoginSuccess(String channelToken, LoginResult loginResult, boolean bShowProtocol) {
                    state.onLoginSuccess(channelToken, loginResult, bShowProtocol);
                }

                @Override
                public void onFailWithCode(int lastType, ErrorInfo error) {
                    // code 7999 is handled by a dedicated page
                    if (lastType == 7999) {
                        // The current loginData is handed to the page for PageFactory key type 0,
                        // and state is not told about this failure.
                        ActivityLauncher.launchNavigation(activity, PageFactory.keyForType(0), loginData);
                    } else {
                        state.onFailWithCode(lastType, error);
                    }
                }

                @Override
                public void onError(ErrorInfo error) {
                    state.onError(error);
                }

                @Override
                public void onFailure(ErrorInfo error) {
                    state.onFailure(error);
                }

            }).execute();
        } else if (com.netease.mpay.oversea.login.LoginType.START_NEW_GAME_WITH_LAST == request) {
            // Reads the most recently stored guest account name for this game id.
            String userName2 = new AccountLoader(activity, SdkContext.getInstance().getGameId()).getLastGuestAccount();
            requestParams = new ArrayList<>();
            // Null or empty means no earlier guest exists; the flow dispatches a LoginBindAction
            // for the same request type and returns without a request.
            if (TextUtils.isEmpty(userName2)) {
                uiCallback.dispatchEvent(new LoginBindAction(request), loginData.getCallback());
                return;
            }
            // The name goes both into the "account" param and into the account argument of
            // LoginRequest.create.
            requestParams.add(new StringParam("account", userName2));
            // state is the callback here, so a 7999 code reaches state directly and is not sent to
            // the navigation page.
            new LoginFlowTask(activity, SdkContext.getInstance().getGameId(),
                    LoginRequest.create(LoginType.GUEST, userName2, null, null, null,
                            true,
                            loginData.request,
                            requestParams
                    ), false, state
            ).execute();
        } else if (com.netease.mpay.oversea.login.LoginType.isQuickLoginType(request)) {
            AccountInfo2 savedAccount = null;
            // The quick-login store is searched by user id, using loginData.loginName as that id.
            savedAccount = new AccountLoader(activity, SdkContext.getInstance().getGameId()).quickLoginStore().findByUserId(loginData.loginName);
            if (savedAccount != null) {
                account = savedAccount.account;
            } else {
                account = null;
            }
            // The request is sent only when a saved entry exists and its account is non-null; in
            // that case savedAccount is also non-null, so reading savedAccount.userId is safe.
            if (account != null) {
                requestParams = new ArrayList<>();
                requestParams.add(new StringParam("account", account));
                new LoginFlowTask(activity, SdkContext.getInstance().getGameId(),
                        LoginRequest.create(LoginType.GUEST, account, null, null, savedAccount.userId,
                                true,
                                loginData.request,
                                requestParams
                        ), false, state
                ).execute();
            } else {
                // No usable saved account: same bind action as an unknown request type.
                uiCallback.dispatchEvent(new LoginBindAction(request), loginData.getCallback());
            }
        } else if (request == com.netease.mpay.oversea.login.LoginType.LOGIN || request == com.netease.mpay.oversea.login.LoginType.AUTO_LOGIN || request == com.netease.mpay.oversea.login.LoginType.LOGIN_BIND
                || request == com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT || request == com.netease.mpay.oversea.login.LoginType.HYDRA_LOGIN) {
            // Both are reset because they are declared once for all branches.
            lastAccountName = null;
            userId = null;
            // The cached account's name comes first; the stored last guest name is used only when
            // the cached name is missing or empty.
            if (cachedAccount != null) {
                lastAccountName = cachedAccount.account;
            }
            if (TextUtils.isEmpty(lastAccountName)) {
                String storedName = new AccountLoader(activity, SdkContext.getInstance().getGameId()).getLastGuestAccount();
                lastAccountName = storedName;
            }
            requestParams = new ArrayList<>();
            if (!TextUtils.isEmpty(lastAccountName)) {
                requestParams.add(new StringParam("account", lastAccountName));
                // userId is taken from cachedAccount whenever it exists, even when the name came
                // from storage because the cached name was empty.
                if (cachedAccount != null) {
                    userId = cachedAccount.userId;
                }
                new LoginFlowTask(activity, SdkContext.getInstance().getGameId(),
                        LoginRequest.create(LoginType.GUEST, lastAccountName, null,
                                null, userId,
                                true,
                                loginData.request,
                                requestParams
                        ), false, state
                ).execute();
            } else {
                // No name found anywhere: the request goes out with an empty or null account and
                // no params, and 7999 is caught as in the new-game branch.
                new LoginFlowTask(activity, SdkContext.getInstance().getGameId(),
                        LoginRequest.create(LoginType.GUEST, lastAccountName, null,
                                null, null,
                                true,
                                loginData.request,
                                null
                        ), false, new LoginCallback() {
                    @Override
                    public void onLoginSuccess(String channelToken, LoginResult loginResult, boolean bShowProtocol) {
                        state.onLoginSuccess(channelToken, loginResult, bShowProtocol);
                    }

                    @Override
                    public void onFailWithCode(int lastType, ErrorInfo error) {
                        // code 7999 is handled by a dedicated page
                        if (lastType == 7999) {
                            // The outer instance is named explicitly because this anonymous class
                            // is nested inside the method's branch.
                            ActivityLauncher.launchNavigation(GuestLoginHandler.this.activity, PageFactory.keyForType(0), GuestLoginHandler.this.loginData);
                        } else {
                            GuestLoginHandler.this.state.onFailWithCode(lastType, error);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        GuestLoginHandler.this.state.onError(error);
                    }

                    @Override
                    public void onFailure(ErrorInfo error) {
                        GuestLoginHandler.this.state.onFailure(error);
                    }

                }).execute();
            }
        } else {
            uiCallback.dispatchEvent(new LoginBindAction(request), loginData.getCallback());
        }
    }

    @Override
    protected ErrorInfo buildLoginError(ThirdApiError error) {
        // Ignores the ThirdApiError and always returns code 10001 with an empty message.
        return new ErrorInfo(10001, "");
    }

    /**
     * Returns true when it has taken over the failure with a dialog or a new login page, and false
     * when the caller must report it. It acts only when the error is non-null and lists at least
     * one login type.
     */
    protected boolean handleLoginError(final com.netease.mpay.oversea.login.LoginType lastLoginType, final ErrorInfo error) {
        if (error != null && error.loginTypes.size() > 0) {
            String t = new AccountLoader(activity, SdkContext.getInstance().getGameId()).getLastGuestAccount();
            // hasCachedAccount is true only when memory is enough, a last guest name is stored and
            // the cached account exists with a login type other than GUEST.
            boolean hasCachedAccount = SdkContext.getInstance().hasEnoughMemory(activity) && !TextUtils.isEmpty(t)
                    && cachedAccount != null && LoginType.GUEST != cachedAccount.loginType;
            // The bound-guest dialog appears for LOGIN_BIND, or for any other request except
            // SWITCH_ACCOUNT when hasCachedAccount is true.
            if (com.netease.mpay.oversea.login.LoginType.LOGIN_BIND == lastLoginType || (hasCachedAccount && com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT != lastLoginType)) {
                String message = activity.getString(R.string.netease_mpay_oversea__login_guest_bounded_tips);
                String btnText = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
                String btnText2 = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
                DialogBuilder.create(activity, message, btnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming replaces loginData with a START_NEW_GAME request that keeps
                        // the same callback, so the restarted login takes the new-game branch of
                        // submitLogin.
                        loginData = new TransmissionData.LoginData(com.netease.mpay.oversea.login.LoginType.START_NEW_GAME, loginData.getCallback());
                        GuestLoginHandler.this.startLogin();
                    }

                }, btnText2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling marks the error NO_ALERTER before dispatching a bind action
                        // for the failed request type.
                        error.displayMode = ErrorDisplayMode.NO_ALERTER;
                        uiCallback.dispatchEvent(new LoginBindAction(lastLoginType), loginData.getCallback());
                    }
                }).show();
                return true;
            } else if (com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT == lastLoginType && !TextUtils.isEmpty(error.message)) {
                String btnText = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
                DialogBuilder.create(activity, error.message, btnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        error.displayMode = ErrorDisplayMode.NO_ALERTER;
                        uiCallback.dispatchEvent(new LoginBindAction(lastLoginType, error), loginData.getCallback());
                    }
                }).show();
                return true;
            } else {
                // The first listed type that is neither UNKNOWN nor GUEST decides what happens.
                // For example, ids that map to [UNKNOWN, GUEST, X] skip two entries and act on X.
                // If every entry is skipped, the loop ends and the method returns false.
                final ArrayList<LoginType> loginTypes = toLoginTypes(error.loginTypes);
                for (int i = 0; i < loginTypes.size(); ++i) {
                    final LoginType type = loginTypes.get(i);
                    if (LoginType.UNKNOWN == type) {
                        continue;
                    }

                    if (LoginType.GUEST == type) {
                        continue;
                    }

                    // After a QUICK_LOGIN_GUIDE request, the type is offered in a guide dialog
                    // with a channel button instead of opening its page directly.
                    if (com.netease.mpay.oversea.login.LoginType.QUICK_LOGIN_GUIDE == lastLoginType) {
                        LoginGuideDialog dialog = new LoginGuideDialog();
                        dialog.showGuideDialog(activity, error.message, type, ChannelItem.createChannelButton(activity, type, false), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                error.displayMode = ErrorDisplayMode.NO_ALERTER;
                                // The first listener reports an AuthFailEvent that carries the
                                // type code, the login name and the original request; the second
                                // listener returns to the bind action.
                                uiCallback.dispatchEvent(new AuthFailEvent(type.getCode(), loginData.loginName, loginData.request, error),
                                        loginData.getCallback());
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                error.displayMode = ErrorDisplayMode.NO_ALERTER;
                                uiCallback.dispatchEvent(new LoginBindAction(lastLoginType), loginData.getCallback());
                            }
                        });
                        return true;
                    }

                    // In other cases the login page for that type opens and this activity
                    // finishes, and the return stops the loop at the first usable type.
                    this.openLoginPage(type, error);
                    this.uiCallback.finishActivity();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onLoginFailure(com.netease.mpay.oversea.login.LoginType lastLoginType, ErrorInfo error) {
        if (!handleLoginError(lastLoginType, error)) {
            error.message = activity.getString(R.string.netease_mpay_oversea__login_unknown_type);
            uiCallback.dispatchEvent(new AuthFailEvent(lastLoginType, error), loginData.getCallback());
        }
    }

    /**
     * Maps each id through LoginType.fromId in order; the result has the same size as ids, and
     * unmatched ids stay in the list as whatever fromId returns.
     */
    private ArrayList<LoginType> toLoginTypes(ArrayList<Integer> ids) {
        ArrayList<LoginType> loginTypes = new ArrayList<>();
        for (int i = 0; i < ids.size(); ++i) {
            loginTypes.add(LoginType.fromId(ids.get(i).intValue()));
        }
        return loginTypes;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 33 is handled here. RESULT_OK with an intent retries the guest login with
        // the "birthday" and "iso_code" extras; any other result is reported to state as code
        // 10003.
        if (33 == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String bornday = data.getStringExtra("birthday");
                String countryIso = data.getStringExtra("iso_code");
                Logger.debug("onLUVFinish:" + bornday + "," + countryIso);
                new LoginFlowTask(activity, SdkContext.getInstance().getGameId(),
                        LoginRequest.createWithBirthday(LoginType.GUEST, null, null, null, null,
                                true,
                                loginData.request,
                                bornday, countryIso, null
                        ), false, state
                ).execute();
            } else {
                state.onFailWithCode(10003, new ErrorInfo(10003, null));
            }
        } else {
            // Every other request code goes to the base controller.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
