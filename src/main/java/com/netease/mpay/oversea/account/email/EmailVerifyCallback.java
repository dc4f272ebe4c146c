/*
 * Handles the result of the profile verification request sent from the email code page. Success
 * closes the loading dialog and stops the resend countdown. For email parameters it then either
 * opens the result page when binding, or returns to the titled page and reports the stored
 * session's account id and token to the handler. Failure closes the dialog and toasts the error
 * message if one is given.
 */
package com.netease.mpay.oversea.account.email;

import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.login.email.EmailLoginPages;
import com.netease.mpay.oversea.login.email.EmailLoginParams;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.http.api.ApiResponse;
import com.netease.mpay.oversea.widget.LoadingDialog;

class EmailVerifyCallback implements TaskCallback<ApiResponse> {

    final EmailVerifyClickListener listener;

    EmailVerifyCallback(EmailVerifyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ApiResponse response) {
        LoadingDialog.getInstance().dismiss();
        listener.page.cancelCountdown();
        // Any other parameter type gets no navigation and no handler call.
        if (listener.page.pageInfo instanceof EmailLoginParams) {
            AccountSession session = ((EmailLoginParams) listener.page.pageInfo).getLoginInfo();
            if (listener.isBind) {
                listener.page.pageManager.switchTo(EmailLoginPages.newResultPage(listener.page.activity,
                        listener.page.pageItem.key, ((EmailLoginParams) listener.page.pageInfo).getTitle(),
                        listener.page.loginData, ((EmailLoginParams) listener.page.pageInfo)));
            } else {
                listener.page.pageManager.backTo(((EmailLoginParams) listener.page.pageInfo).getTitle());
                ((EmailLoginParams) listener.page.pageInfo).getHandler().onSuccess(session.accountId,
                        session.accessToken, null);
            }
        }
    }

    @Override
    public void onFailure(int errorCode, ErrorInfo error) {
        LoadingDialog.getInstance().dismiss();
        // A null error only closes the dialog and shows no toast.
        if (null != error) {
            listener.page.showToast(error.message);
        }
    }
}
