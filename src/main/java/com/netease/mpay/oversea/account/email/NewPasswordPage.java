/*
 * Page for entering a new password twice after the reset code has been accepted. Each field has a
 * clear icon that shows only while it holds text. Submitting checks the pair locally, then sends a
 * bind request with the session stored in the email parameters and the chosen password. On success
 * the returned session replaces the stored one, and the result page is opened from the same
 * parameters.
 */
package com.netease.mpay.oversea.account.email;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.login2.LoginCallback;
import com.netease.mpay.oversea.login2.LoginTask;
import com.netease.mpay.oversea.login.email.EmailLoginPages;
import com.netease.mpay.oversea.login.email.EmailLoginParams;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.TextFitUtil;

public class NewPasswordPage extends BasePage {

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = SkinManager.getInstance().inflate(activity,
                R.layout.netease_mpay_oversea__hydra_email_password_new,
                container, false);
        TextView backButton = (TextView) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__back));
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Back only pops this page; no cancel is reported.
                pageManager.back();
            }
        });
        TextView closeButton = (TextView) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__close));
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Close returns to the titled page and tells the handler the flow was cancelled.
                pageManager.backTo(((EmailLoginParams) pageInfo).getTitle());
                ((EmailLoginParams) pageInfo).getHandler().onCancel();
            }
        });
        TextView titleView = (TextView) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title));
        titleView.setText(pageItem.text);

        final EditText editTextFirst = (EditText) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__hydra_email_password_first));
        final ImageView deleteButton = (ImageView) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__password_delete));
        deleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                editTextFirst.setText("");
            }
        });
        // Keeps the first clear icon in step with the field: visible with any text, gone when
        // empty.
        editTextFirst.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }
        });
        // Hidden at start because the field opens empty and the watcher only runs on a change.
        deleteButton.setVisibility(View.GONE);

        final EditText editTextSecond = (EditText) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__hydra_email_password_second));
        final ImageView secondDeleteButton = (ImageView) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__password_second_delete));
        secondDeleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                editTextSecond.setText("");
            }
        });
        // The same rule applies to the second field and its own clear icon.
        editTextSecond.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    secondDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    secondDeleteButton.setVisibility(View.GONE);
                }
            }
        });
        secondDeleteButton.setVisibility(View.GONE);

        Button button = (Button) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__positive_button));
        button.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Both fields are read at click time, so edits up to the tap count.
                final String firstPassword = editTextFirst.getText().toString();
                final String secondPassword = editTextSecond.getText().toString();
                // An empty value in either box asks the user to set a password. For example, an
                // empty second box stops here, before any format or match check.
                if (TextUtils.isEmpty(firstPassword) || TextUtils.isEmpty(secondPassword)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__set_password));
                    return;
                }
                // Either value failing TextFitUtil.isAscii shows the format error.
                if (!TextFitUtil.isAscii(firstPassword) || !TextFitUtil.isAscii(secondPassword)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__hydra_email_format_error));
                    return;
                }
                // Only identical strings pass; the comparison is case-sensitive.
                if (!firstPassword.equals(secondPassword)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__hydra_email_password_error));
                    return;
                }
                // Only the first password is sent, since by now it equals the second.
                LoadingDialog.getInstance().show(activity);
                (new LoginTask(activity, new LoginCallback() {
                    @Override
                    public void onSuccess(AccountSession accountSession) {
                        LoadingDialog.getInstance().dismiss();
                        ((EmailLoginParams) pageInfo).setLoginInfo(accountSession);
                        // The returned session replaced the stored one just above, before the
                        // result page is built from these parameters.
                        pageManager.switchTo(EmailLoginPages.newResultPage(activity,
                                pageItem.key, ((EmailLoginParams) pageInfo).getTitle(),
                                loginData, ((EmailLoginParams) pageInfo)));
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Failure keeps both fields as typed, so the user can retry.
                        LoadingDialog.getInstance().dismiss();
                        showToast(errorMessage);
                    }
                })).startBindLogin(((EmailLoginParams) pageInfo).getLoginInfo(), firstPassword);
            }
        });
        return layout;
    }
}
