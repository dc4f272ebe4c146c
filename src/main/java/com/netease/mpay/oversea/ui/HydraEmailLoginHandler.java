/*
 * Runs email sign-in through a HydraEmailLogin provider that works inside a PageManager. Of the
 * two public constructors, one takes a request code and sends events to
 * MpayActivity.onActivityResult through ActivityResultForwarder; the other builds a PageManager on
 * the channel login content view. For API_BIND with a cached account not yet bound to HYDRA_EMAIL,
 * submitLogin first sends a bind request. On success it switches loginData to API_BIND_VERIFY and
 * starts the provider's login with the session it looks up. All other cases go to
 * LoginFlowController.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.store.AccountManager;
import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.login.flow.LoginFlowTask;
import com.netease.mpay.oversea.thirdapi.HydraEmailLogin;
import com.netease.mpay.oversea.thirdapi.ThirdPartyAuthProvider;
import com.netease.mpay.oversea.ui.callback.LoginCallback;
import com.netease.mpay.oversea.ui.page.PageManager;

public class HydraEmailLoginHandler extends LoginFlowController {
    /**
     * Key of the page item that was current at construction, or "" when there was none; it is not
     * updated when the page changes later.
     */
    private String channelKey;
    private PageManager channelContent;

    public HydraEmailLoginHandler(Activity activity, PageManager itemManager, int requestCode, TransmissionData.LoginData data) {
        this(activity, itemManager, data, new ActivityResultForwarder(activity, requestCode));
    }

    public HydraEmailLoginHandler(Activity activity, TransmissionData.LoginData data, LoginFlowHandler flowHandler) {
        this(activity, new PageManager(activity, R.id.netease_mpay_oversea__channel_login_content), data, flowHandler);
    }

    private HydraEmailLoginHandler(Activity activity, PageManager itemManager, TransmissionData.LoginData data, LoginFlowHandler flowHandler) {
        super(activity, LoginType.HYDRA_EMAIL, data, flowHandler);

        this.channelKey = itemManager.getCurrentItem() != null ? itemManager.getCurrentItem().key : "";
        this.channelContent = itemManager;
    }

    @Override
    protected ThirdPartyAuthProvider createThirdParty() {
        // The provider gets the loginData held at the moment of creation, so a provider made
        // before loginData is replaced keeps the older object.
        return new HydraEmailLogin(channelContent, channelKey, loginData);
    }

    @Override
    protected void submitLogin(String loginName, String password) {
        // The bind-first path needs both an API_BIND request and a cached account to bind to.
        if (loginData.request == com.netease.mpay.oversea.login.LoginType.API_BIND && null != cachedAccount) {
            // A null boundLoginTypes counts as not bound, so the bind request is still sent.
            if (cachedAccount.boundLoginTypes == null || !cachedAccount.boundLoginTypes.contains(LoginType.HYDRA_EMAIL)) {
                LoginRequest request = LoginRequest.create(thirdParty.getChannelType(),
                        password,
                        cachedAccount.userId,
                        cachedAccount.token,
                        cachedAccount.userId, true, loginData.request,
                        thirdParty.buildRequestParams(loginName, password)
                );
                // These assignments after create leave userName holding loginName and account
                // holding the password value; the cached user id and token come from
                // cachedAccount.
                request.userName = loginName;
                request.account = password;
                new LoginFlowTask(activity, SdkContext.getInstance().getGameId(), request, false, new LoginCallback() {
                    @Override
                    public void onLoginSuccess(String channelToken, LoginResult loginResult, boolean bShowProtocol) {
                        // The session to verify is looked up by loginResult.remark for this game
                        // id.
                        AccountSession account = AccountManager.getInstance(activity, SdkContext.getInstance().getGameId())
                                .findSession(loginResult.remark);
                        // thirdParty may still be null here, so it is created on demand before the
                        // cast below.
                        if (null == thirdParty) {
                            thirdParty = createThirdParty();
                        }
                        // loginData is replaced before startLogin, so the provider call and later
                        // submitLogin calls see API_BIND_VERIFY and no longer take the bind-first
                        // path.
                        loginData = new TransmissionData.LoginData(com.netease.mpay.oversea.login.LoginType.API_BIND_VERIFY, loginData.getCallback());
                        ((HydraEmailLogin) thirdParty).startLogin(activity, channelKey, account, loginData);
                    }

                    @Override
                    public void onFailWithCode(int lastType, ErrorInfo error) {
                        state.onFailWithCode(lastType, error);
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
            } else {
                super.submitLogin(loginName, password);
            }
        } else {
            super.submitLogin(loginName, password);
        }
    }

    /**
     * Creates the provider on first use, then starts its login for the given channel and session;
     * ext does not feed the call.
     */
    public void loginWithUi(String channel, AccountSession loginAccount, String ext) {
        if (null == thirdParty) {
            thirdParty = createThirdParty();
        }
        ((HydraEmailLogin) thirdParty).login(this.activity, channel, loginAccount, loginData);
    }

    /**
     * Same lazy creation as loginWithUi, but it calls the provider's startLogin, which the bind
     * success path also uses.
     */
    public void bindAccount(String channel, AccountSession hydraAccount, String ext) {
        if (null == thirdParty) {
            thirdParty = createThirdParty();
        }
        ((HydraEmailLogin) thirdParty).startLogin(this.activity, channel, hydraAccount, loginData);
    }

    @Override
    public void deliverResult(String channel, TransmissionData.LoginData data, ErrorInfo error) {
        ((HydraEmailLogin) thirdParty).handleCredentials(this.activity, channel, data, error);
    }

    /**
     * A flow handler that leaves the activity open (finishActivity does nothing) and delivers each
     * result event as an activity result. The event goes into an intent under the ExtraKey.RESULT
     * name and is passed with the stored request code and RESULT_OK. If the activity is not an
     * MpayActivity, nothing is delivered.
     */
    public static class ActivityResultForwarder extends LoginFlowHandler {
        private int requestCode;

        public ActivityResultForwarder(Activity activity, int requestCode) {
            super(activity);
            this.requestCode = requestCode;
        }

        @Override
        public void finishActivity() {
        }

        @Override
        protected void setResultAndFinish(LoginFlowHandler.LoginEvent event) {
            if (activity instanceof MpayActivity) {
                Intent intent = new Intent();
                intent.putExtra(ExtraKey.RESULT.name(), event);
                ((MpayActivity) activity).onActivityResult(requestCode, Activity.RESULT_OK, intent);
            }
        }
    }
}
