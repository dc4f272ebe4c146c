/*
 * Permission-page callback that ignores whether permission was granted. It saves the flow's
 * pending user record, then reports success with bindingHint true to the flow's listener.
 * ResultListener uses it when a confirmed login must first show the permission page.
 */
package com.netease.mpay.oversea.login.flow;

import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.ui.PermissionRequestPage;
import com.netease.mpay.oversea.data.AccountLoader;

class ConfirmCallback implements PermissionRequestPage.PermissionCallback {
    final ResultListener resultListener;
    /**
     * The login result captured at creation, passed on unchanged.
     */
    final LoginResult result;

    ConfirmCallback(ResultListener resultListener, LoginResult result) {
        this.resultListener = resultListener;
        this.result = result;
    }

    @Override
    public void onResult(boolean result1) {
        new AccountLoader(resultListener.activity, resultListener.sessionKey).userStore().save(resultListener.flow.userInfo);
        resultListener.flow.listener.onLoginSuccess(resultListener.flow.uid, result, true);
    }
}
