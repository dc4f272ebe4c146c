/*
 * Hosts one login controller chosen by login type and forwards back presses, lifecycle calls,
 * window focus and activity results to it. onCreate starts the login. When there is no controller
 * or startLogin returns false, it dispatches a LoginBindAction whose error the controller builds
 * from a LOGIN_FAILED ThirdApiError.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.thirdapi.ThirdApiDispatcher;
import com.netease.mpay.oversea.thirdapi.ThirdApiError;
import com.netease.mpay.oversea.ui.LoginFlowHandler.LoginBindAction;

public class LoginPresenter extends BaseActivityPage {

    protected LoginFlowController loginHandler;
    protected TransmissionData.LoginData loginData;

    public LoginPresenter(Activity activity, LoginType loginType, TransmissionData.LoginData loginData) {
        super(activity);
        // createHandler runs right after super(activity) and reads flowHandler as BaseActivityPage
        // left it; loginData is assigned afterwards, so createHandler uses only its parameter.
        this.loginHandler = createHandler(activity, loginType, loginData);
        ThirdApiDispatcher.getLoginTypeLabel(activity, loginType);
        this.loginData = loginData;
    }

    /**
     * Maps the login type to a controller; GUEST, TOKEN and HYDRA_EMAIL get their own classes, the
     * web types get a LoginPanel and every other type gets the plain LoginFlowController.
     */
    public LoginFlowController createHandler(Activity activity, LoginType loginType, TransmissionData.LoginData loginData) {
        LoginFlowController handler = null;
        switch (loginType) {
            case TOKEN:
                handler = new TokenLoginPage(activity, loginData, flowHandler);
                break;
            case GUEST:
                handler = new GuestLoginHandler(activity, loginData, flowHandler);
                break;
            case HYDRA_EMAIL: {
                // The layout must be set first, because this HydraEmailLoginHandler constructor
                // builds its PageManager on the channel login content id found in that layout.
                activity.setContentView(R.layout.netease_mpay_oversea__channel_login);
                handler = new HydraEmailLoginHandler(activity, loginData, flowHandler);
                break;
            }
            case GOOGLE:
                // ThirdApiDispatcher.createProvider picks the Google client.
                handler = new LoginFlowController(activity, loginType, loginData, flowHandler);
                break;
            case STEAM:
            case PSN:
            case INHERIT:
            case UNKNOWN:
                // Sign-in on a web page (UNKNOWN: the dynamic web page whose URL the data carries).
                handler = createWebLogin(activity, loginType, loginData);
                break;
            default:
                handler = new LoginFlowController(activity, loginType, loginData, flowHandler);
                break;
        }
        return handler;
    }

    /**
     * Builds a LoginPanel that shows a WebViewPage and links web events to the panel: errors
     * become notifyState calls with the same code, and a login result goes to onLoginResult.
     */
    private LoginFlowController createWebLogin(Activity activity, LoginType loginType, TransmissionData.LoginData loginData) {
        final LoginPanel panel = new LoginPanel(activity, loginType, loginData, flowHandler);
        panel.setPage(new WebViewPage(activity));
        View view = panel.createView(R.layout.netease_mpay_oversea__web, null, new WebViewPage.Listener() {
            // Leaving the page, or a page that verifies without signing in, cancels the login.
            @Override
            public void onClose() {
                // Code 10003 is used for a closed page, the same code GuestLoginHandler reports
                // when its request-33 result is not OK.
                panel.notifyState(10003, new ErrorInfo(10003, null));
            }

            @Override
            public void onVerify(String token) {
                onClose();
            }

            @Override
            public void onError(int code, ErrorInfo errorInfo) {
                panel.notifyState(code, errorInfo);
            }

            @Override
            public void onLogin(LoginResult loginResult) {
                panel.onLoginResult(loginResult);
            }
        });
        // The content view is replaced only when the panel returns a view; otherwise the current
        // layout stays.
        if (view != null) {
            activity.setContentView(view);
        }
        return panel;
    }

    @Override
    public boolean onBackPressed() {
        // With no controller, false is returned, so the caller handles the back press itself.
        if (loginHandler != null) {
            return loginHandler.handleBack();
        }
        return false;
    }

    @Override
    public void onResume() {
        if (loginHandler != null) {
            loginHandler.onResume();
        }
    }

    @Override
    public void onPause() {
        if (loginHandler != null) {
            loginHandler.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (loginHandler != null) {
            loginHandler.onDestroy();
        }
    }

    protected ErrorInfo buildError(ThirdApiError tae) {
        // Without a controller, an empty ErrorInfo is used; with GuestLoginHandler this returns
        // code 10001 with an empty message.
        return loginHandler != null ? loginHandler.buildLoginError(tae) : new ErrorInfo();
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The || short-circuits, so a null controller skips startLogin and goes straight to the
        // failure dispatch.
        if (loginHandler == null || !loginHandler.startLogin()) {
            // A missing request is reported as LOGIN so the bind action always has a request type.
            com.netease.mpay.oversea.login.LoginType lt = null == loginData.request ? com.netease.mpay.oversea.login.LoginType.LOGIN : loginData.request;
            ErrorInfo info = buildError(new ThirdApiError(ThirdApiError.ErrorType.LOGIN_FAILED, 30));
            flowHandler.dispatchEvent(new LoginBindAction(lt, info), loginData.getCallback());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean bToUser) {
        if (loginHandler != null) {
            loginHandler.onWindowFocusChanged(bToUser);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginHandler != null) {
            // Every request code is forwarded; GuestLoginHandler, for example, handles 33 itself
            // and passes the rest to its base class.
            loginHandler.onActivityResult(requestCode, resultCode, data);
        }
    }
}
