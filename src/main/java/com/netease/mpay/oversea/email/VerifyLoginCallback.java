/*
 * Receives the result of the password-reset code check started by VerifyButtonListener. On success
 * it saves the session on the fragment's EmailLoginParams and opens the new-password page with the
 * current page key, title, loginData and params. On error it only dismisses the loading dialog and
 * shows the message, so the user stays on the verify page.
 */
package com.netease.mpay.oversea.email;

import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.login2.LoginCallback;
import com.netease.mpay.oversea.login.email.EmailLoginPages;
import com.netease.mpay.oversea.login.email.EmailLoginParams;
import com.netease.mpay.oversea.widget.LoadingDialog;

class VerifyLoginCallback implements LoginCallback {
    private final VerifyButtonListener listener;

    VerifyLoginCallback(VerifyButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(AccountSession session) {
        LoadingDialog.getInstance().dismiss();
        ((EmailLoginParams) listener.fragment.pageInfo).setLoginInfo(session);
        listener.fragment.pageManager.switchTo(EmailLoginPages.newNewPasswordPage(listener.fragment.activity,
                listener.fragment.pageItem.key,
                ((EmailLoginParams) listener.fragment.pageInfo).getTitle(),
                listener.fragment.loginData,
                (EmailLoginParams) listener.fragment.pageInfo
        ));
    }

    @Override
    public void onError(int errorCode, String message) {
        LoadingDialog.getInstance().dismiss();
        listener.fragment.showToast(message);
    }
}
