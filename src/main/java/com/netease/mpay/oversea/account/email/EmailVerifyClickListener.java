/*
 * Click handler for the verify button of the email code page. It checks the typed code and sends
 * it through one of two requests, chosen by the page's tab. The callbacks reach the page and the
 * bind flag through this listener's fields.
 */
package com.netease.mpay.oversea.account.email;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login2.LoginTask;
import com.netease.mpay.oversea.login2.ProfileTask;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SafeClickListener;

class EmailVerifyClickListener extends SafeClickListener {

    final EmailVerifyPage page;
    final EditText codeEdit;
    final String email;
    final boolean isBind;

    EmailVerifyClickListener(EmailVerifyPage page, EditText codeEdit, String email, boolean isBind) {
        this.page = page;
        this.codeEdit = codeEdit;
        this.email = email;
        this.isBind = isBind;
    }

    @Override
    public void onSafeClick(View view) {
        String code = codeEdit.getText().toString();
        // Codes that are empty or longer than 16 characters are rejected locally, so a
        // 17-character code only shows the format toast and sends nothing.
        if (TextUtils.isEmpty(code) || code.length() > 16) {
            page.showToast(page.activity.getString(R.string.netease_mpay_oversea__safe_code_format_error));
            return;
        }
        // The reset tab logs in with the email and code; every other tab runs the profile request.
        if (page.pageItem.tabName.equals("hydra_email_password_reset")) {
            LoadingDialog.getInstance().show(page.activity);
            (new LoginTask(page.activity,
                    new EmailSendCallback(this)))
                    .startEmailLogin(email, code);
        } else {
            LoadingDialog.getInstance().show(page.activity);
            (new ProfileTask(page.activity, email, codeEdit.getText().toString(),
                    new EmailVerifyCallback(this))).execute();
        }
    }
}
