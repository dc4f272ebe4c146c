/*
 * Handles the result of submitting an email code in the password-reset flow. On success it closes
 * the loading dialog and moves to the new-password page built from the page's email parameters. On
 * failure it closes the dialog and shows the message as a toast.
 */
package com.netease.mpay.oversea.account.email;

import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.login2.LoginCallback;
import com.netease.mpay.oversea.login.email.EmailLoginPages;
import com.netease.mpay.oversea.login.email.EmailLoginParams;
import com.netease.mpay.oversea.widget.LoadingDialog;

class EmailSendCallback implements LoginCallback {

    final EmailVerifyClickListener listener;

    EmailSendCallback(EmailVerifyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(AccountSession session) {
        LoadingDialog.getInstance().dismiss();
        ((EmailLoginParams) listener.page.pageInfo).setLoginInfo(session);
        // The session is stored just above, before the switch, because the new-password page reads
        // it back for its bind request.
        listener.page.pageManager.switchTo(EmailLoginPages.newNewPasswordPage(listener.page.activity,
                listener.page.pageItem.key, ((EmailLoginParams) listener.page.pageInfo).getTitle(),
                listener.page.loginData, ((EmailLoginParams) listener.page.pageInfo)));
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        LoadingDialog.getInstance().dismiss();
        listener.page.showToast(errorMessage);
    }
}
