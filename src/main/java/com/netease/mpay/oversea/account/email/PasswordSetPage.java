/*
 * Page where the user types the email address of the account whose password is to be set. After
 * local checks the address is saved into the email parameters and an account login is started with
 * it. On success the page manager switches to a verify page built from those parameters. Back pops
 * the page, close returns to the titled page and cancels, and hiding the page also pops it.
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
import com.netease.mpay.oversea.util.ContextUtils;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.TextFitUtil;

public class PasswordSetPage extends BasePage {

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Any hide pops this page, whichever flow opened it.
     */
    @Override
    public void onHide() {
        pageManager.back();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = SkinManager.getInstance().inflate(activity,
                R.layout.netease_mpay_oversea__hydra_email_password,
                container, false);
        TextView backButton = (TextView) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__back));
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                pageManager.back();
            }
        });
        TextView closeButton = (TextView) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__close));
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Close reports a cancel to the handler; back does not.
                pageManager.backTo(((EmailLoginParams) pageInfo).getTitle());
                ((EmailLoginParams) pageInfo).getHandler().onCancel();
            }
        });
        TextView titleView = (TextView) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title));
        titleView.setText(pageItem.text);
        ViewGroup container2 = (ViewGroup) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__flex_region));
        // In a Chinese locale the flexible region shrinks to its content; otherwise it keeps the
        // layout's height.
        if (TextFitUtil.isChineseLocale()) {
            container2.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        final EditText editText = (EditText) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__hydra_email_text));
        final ImageView deleteButton = (ImageView) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__email_delete));
        deleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                editText.setText("");
            }
        });
        // Hidden until the watcher sees text in the field.
        deleteButton.setVisibility(View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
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

        Button button = (Button) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__positive_button));
        button.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Empty input, and then an address rejected by ContextUtils.isValidEmail, each
                // stop with their own toast, and nothing is sent.
                final String email = editText.getText().toString();
                if (TextUtils.isEmpty(email)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__login_email_inputbox_text_tips));
                    return;
                }
                if (!ContextUtils.isValidEmail(email)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__safe_mail_format_error));
                    return;
                }
                ((EmailLoginParams) pageInfo).setEmailAndPassword(email, null);
                // The email was saved just above with a null password before the request, so the
                // verify page built on success can read it back.
                LoadingDialog.getInstance().show(activity);
                (new LoginTask(activity, new LoginCallback() {
                    @Override
                    public void onSuccess(AccountSession accountSession) {
                        LoadingDialog.getInstance().dismiss();
                        // Success moves to the verify page built from the same parameters,
                        // carrying the saved email.
                        pageManager.switchTo(EmailLoginPages.newVerifyPageFromParams(activity, pageItem.key,
                                ((EmailLoginParams) pageInfo).getTitle(), loginData, ((EmailLoginParams) pageInfo)));
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Failure leaves the typed address saved in the parameters, so a retry
                        // simply overwrites it.
                        LoadingDialog.getInstance().dismiss();
                        showToast(errorMessage);
                    }
                })).startAccountLogin(email);
            }
        });

        return layout;
    }
}
