/*
 * Adapts a LoginFlowTask's task callback to the flow's LoginCallback. On success it saves the
 * flow's pending record when needsConfirm is set, then reports with a guest-binding hint. Failures
 * pass straight through. Successes from the base class's guest retry may go through the permission
 * page first. Every path does nothing when the flow has no listener.
 */
package com.netease.mpay.oversea.login.flow;

import android.app.Activity;

import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.ui.PermissionRequestPage;
import com.netease.mpay.oversea.data.AccountLoader;

class ResultListener extends AbstractLoginCallback<LoginResult> {
    final LoginFlowTask flow;
    /**
     * Same value the base class keeps as its session; used to open the AccountLoader.
     */
    final String sessionKey;

    ResultListener(LoginFlowTask flow, Activity activity, String sessionId, LoginType loginType) {
        super(activity, sessionId, loginType);
        this.flow = flow;
        this.sessionKey = sessionId;
    }

    @Override
    public void onSuccess(LoginResult result) {
        if (flow.listener == null) {
            return;
        }
        boolean bindingHint = false;
        // The hint is set only when the bound types are exactly GUEST. [GUEST] gives true and
        // forces currentAccountType to GUEST; [GUEST, EMAIL] gives false.
        if (result.boundAccountTypes != null) {
            if (result.boundAccountTypes.size() == 1 && result.boundAccountTypes.contains(com.netease.mpay.oversea.data.model.LoginType.GUEST)) {
                bindingHint = true;
                result.currentAccountType = com.netease.mpay.oversea.data.model.LoginType.GUEST;
            }
        }
        // Both branches report the same way; the only difference is whether the record is saved
        // first.
        if (flow.needsConfirm) {
            new AccountLoader(activity, sessionKey).userStore().save(flow.userInfo);
            this.flow.listener.onLoginSuccess(flow.uid, result, bindingHint);
        } else {
            this.flow.listener.onLoginSuccess(flow.uid, result, bindingHint);
        }
    }

    @Override
    public void onFailWithCode(int code, ErrorInfo info) {
        if (flow.listener != null) {
            flow.listener.onFailWithCode(code, info);
        }
    }

    @Override
    public void onError(ErrorInfo info) {
        if (flow.listener != null) {
            flow.listener.onError(info);
        }
    }

    /**
     * Reached from the guest retry with bindingHint always true. flow is still the original task,
     * so its needsConfirm and userInfo are used, not the retry's.
     */
    @Override
    public void onLoginSuccess(String userId, LoginResult result) {
        if (flow.listener != null) {
            if (flow.needsConfirm) {
                // With a permission request, the save and the report wait until ConfirmCallback
                // runs after the page.
                if (SdkContext.getUserSettings().shouldRequestPermission(activity)) {
                    PermissionRequestPage.start(activity, new ConfirmCallback(this, result));
                } else {
                    new AccountLoader(activity, sessionKey).userStore().save(flow.userInfo);
                    this.flow.listener.onLoginSuccess(flow.uid, result, true);
                }
            } else {
                this.flow.listener.onLoginSuccess(flow.uid, result, true);
            }
        }
    }

    @Override
    public void onFailure(ErrorInfo info) {
        if (flow.listener != null) {
            flow.listener.onFailure(info);
        }
    }
}
