/*
 * Receives the ProfileTask result for code verification in the login and bind flows. Both paths
 * dismiss the loading dialog first. On success it stops the resend countdown, then either opens
 * the result page when binding or unwinds the stack and passes the session already stored on the
 * params to the handler.
 */
package com.netease.mpay.oversea.email;

import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.http.api.ApiResponse;
import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.login.email.EmailLoginPages;
import com.netease.mpay.oversea.login.email.EmailLoginParams;
import com.netease.mpay.oversea.widget.LoadingDialog;

class VerifyResultCallback implements TaskCallback<ApiResponse> {
    private final VerifyButtonListener listener;

    VerifyResultCallback(VerifyButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ApiResponse o) {
        LoadingDialog.getInstance().dismiss();
        listener.fragment.cancelCountdown();
        if (listener.fragment.pageInfo instanceof EmailLoginParams) {
            AccountSession session = ((EmailLoginParams) listener.fragment.pageInfo).getLoginInfo();
            // The account id and token come from the session saved on the params earlier, so for a
            // non-bind verification that session must already be set.
            if (listener.isBind) {
                listener.fragment.pageManager.switchTo(EmailLoginPages.newResultPage(listener.fragment.activity,
                        listener.fragment.pageItem.key,
                        ((EmailLoginParams) listener.fragment.pageInfo).getTitle(),
                        listener.fragment.loginData,
                        (EmailLoginParams) listener.fragment.pageInfo));
            } else {
                listener.fragment.pageManager.backTo(((EmailLoginParams) listener.fragment.pageInfo).getTitle());
                ((EmailLoginParams) listener.fragment.pageInfo).getHandler().onSuccess(session.accountId, session.accessToken, null);
            }
        }
    }

    @Override
    public void onFailure(int code, ErrorInfo errorInfo) {
        LoadingDialog.getInstance().dismiss();
        // A failure without ErrorInfo dismisses the dialog but shows no message.
        if (errorInfo != null) {
            listener.fragment.showToast(errorInfo.message);
        }
    }
}
