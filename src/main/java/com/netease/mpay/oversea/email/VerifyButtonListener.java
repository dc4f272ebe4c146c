/*
 * Handles the verify button of EmailVerifyFragment. It checks the entered code, then verifies it
 * through LoginTask for a password reset, or through ProfileTask for login and binding. Its fields
 * keep what the fragment decided when it built the page, and the two result callbacks reach the
 * fragment through this listener.
 */
package com.netease.mpay.oversea.email;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.login2.LoginTask;
import com.netease.mpay.oversea.login2.ProfileTask;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SafeClickListener;

class VerifyButtonListener extends SafeClickListener {
    final boolean isBind;
    final EmailVerifyFragment fragment;
    final EditText codeText;
    final boolean isReset;
    final String email;

    VerifyButtonListener(EmailVerifyFragment fragment, EditText codeText, boolean isReset, String email, boolean isBind) {
        this.fragment = fragment;
        this.codeText = codeText;
        this.isReset = isReset;
        this.email = email;
        this.isBind = isBind;
    }

    @Override
    public void onSafeClick(View view) {
        String code = codeText.getText().toString();
        // A code is accepted only if it is non-empty and at most 16 characters long. A
        // 17-character code, for example, shows the format-error toast and sends no request.
        if (TextUtils.isEmpty(code) || code.length() > 16) {
            fragment.showToast(fragment.activity.getString(R.string.netease_mpay_oversea__safe_code_format_error));
            return;
        }

        // Reset calls startEmailLogin with the email and code; on success VerifyLoginCallback
        // opens the new-password page.
        if (isReset) {
            LoadingDialog.getInstance().show(fragment.activity);
            new LoginTask(fragment.activity, new VerifyLoginCallback(this)).startEmailLogin(email, code);
        } else {
            // Verification for login or binding uses the stored account, if any.
            String accountId = null;
            // With no stored account, both values stay null and are passed to setVerify as null.
            String oldCode = null;
            AccountInfo2 oldAccount = new AccountLoader(fragment.activity, SdkContext.getInstance().getGameId()).userStore().load();
            if (oldAccount != null) {
                accountId = oldAccount.userId;
                oldCode = oldAccount.token;
            }
            LoadingDialog.getInstance().show(fragment.activity);
            // Passes isBind together with the stored account id and token. VerifyResultCallback
            // then chooses between opening the result page and returning to the caller.
            new ProfileTask(fragment.activity, email, codeText.getText().toString(), new VerifyResultCallback(this))
                    .setVerify(isBind, accountId, oldCode).execute();
        }
    }
}
