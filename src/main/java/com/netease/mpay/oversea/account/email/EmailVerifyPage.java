/*
 * Page where the user types the code mailed to an address, in reset, login or bind flows. Building
 * the view wires the back, close, clear, resend and verify buttons. It also starts a 60-second
 * countdown at once, which keeps resend disabled; each successful resend starts it again. The
 * verify button hands the code to EmailVerifyClickListener, whose callbacks read this page's
 * fields and call cancelCountdown. The casts here assume the page info is EmailLoginParams.
 */
package com.netease.mpay.oversea.account.email;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.netease.mpay.oversea.login.email.EmailLoginParams;
import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.ui.page.PageInfo;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.TextFitUtil;

public class EmailVerifyPage extends BasePage {

    /**
     * Holds the most recently started timer; cancelCountdown acts on this one only.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set in createView; the timer callbacks check for null before touching it.
     */
    private TextView retryButton;

    /**
     * Goes back one page, then reports a cancel to the handler only when the item's tab name is
     * empty or the info's tab name is not an email page.
     */
    private SafeClickListener cancelClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            pageManager.back();
            if (TextUtils.isEmpty(pageItem.tabName) || !PageInfo.isEmailPage(pageInfo.tabName)) {
                ((EmailLoginParams) pageInfo).getHandler().onCancel();
            }
        }
    };

    /**
     * Disables resend and starts a new timer of 60000 ms that ticks every 1000 ms, storing it so
     * cancelCountdown can stop it.
     */
    private void startCountdown() {
        if (retryButton != null) {
            retryButton.setEnabled(false);
        }
        final int m60s = 60000;
        int interval = 1000;
        countDownTimer = new CountDownTimer(m60s, interval) {
            @Override
            public void onFinish() {
                // When the minute runs out, codeSent is cleared and the button shows the enabled
                // retry label again.
                if (retryButton != null) {
                    pageItem.codeSent = false;
                    retryButton.setEnabled(true);
                    retryButton.setTextColor(SkinManager.getInstance().getColor(R.color
                            .netease_mpay_oversea__login_popup_edit));
                    retryButton.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_code_retry));
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated: 59400 ms remaining shows "59s".
                String message = millisUntilFinished / 1000 + "s";
                if (retryButton != null) {
                    retryButton.setTextColor(SkinManager.getInstance().getColor(R.color
                            .netease_mpay_oversea__login_email_inputbox_countdown));
                    retryButton.setText(message);
                }
            }
        }.start();
    }

    /**
     * Called from EmailVerifyCallback after a successful check; codeSent is cleared only if a
     * timer was ever started.
     */
    final void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            pageItem.codeSent = false;
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__hydra_email_verify,
                container, false);

        TextView backButton = (TextView) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__back));
        backButton.setOnClickListener(cancelClickListener);
        // Back is shown only on the reset tab; elsewhere it is invisible but keeps its layout
        // space.
        if (pageInfo.tabName.equals("hydra_email_password_reset")) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.INVISIBLE);
        }
        TextView closeButton = (TextView) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__close));
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Close returns to the page named by the title and always reports a cancel, unlike
                // back, which may skip it.
                pageManager.backTo(((EmailLoginParams) pageInfo).getTitle());
                ((EmailLoginParams) pageInfo).getHandler().onCancel();
            }
        });
        TextView titleView = (TextView) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title));
        titleView.setText(pageItem.text);
        TextView messageView = (TextView) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__hydra_email_verify_message));

        final String email = ((EmailLoginParams) pageInfo).getEmail();
        String messageSrc = activity.getString(R.string.netease_mpay_oversea__safe_mail_send_code_tips, email);
        int spannedColor = SkinManager.getInstance().getColor(R.color
                .netease_mpay_oversea__login_popup_text_highlight);
        // The email inside the message is coloured; if the span helper throws, the plain message
        // is shown instead.
        try {
            messageView.setText(TextFitUtil.applyColorSpans(messageSrc, new int[]{spannedColor}, new String[]{email}));
        } catch (Exception ex) {
            ex.printStackTrace();
            messageView.setText(messageSrc);
        }

        final EditText codeEdit = (EditText) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__hydra_email_code));
        final ImageView deleteButton = (ImageView) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__email_delete));
        deleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                codeEdit.setText("");
            }
        });
        // The clear icon starts hidden, and the watcher below shows it only while the field holds
        // text.
        deleteButton.setVisibility(View.GONE);

        codeEdit.addTextChangedListener(new TextWatcher() {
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

        retryButton = (TextView) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__code_retry));
        retryButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // On the reset tab, resend starts an account login with the email; other tabs
                // repeat the result login with the stored session. Either success restarts the
                // countdown, and failure only shows a toast.
                if (pageItem.tabName.equals("hydra_email_password_reset")) {
                    LoadingDialog.getInstance().show(activity);
                    (new LoginTask(activity, new LoginCallback() {
                        @Override
                        public void onSuccess(AccountSession accountSession) {
                            LoadingDialog.getInstance().dismiss();
                            startCountdown();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            LoadingDialog.getInstance().dismiss();
                            showToast(errorMessage);
                        }
                    })).startAccountLogin(email);
                } else {
                    LoadingDialog.getInstance().show(activity);
                    (new LoginTask(activity, new LoginCallback() {
                        @Override
                        public void onSuccess(AccountSession accountSession) {
                            LoadingDialog.getInstance().dismiss();
                            startCountdown();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            LoadingDialog.getInstance().dismiss();
                            showToast(errorMessage);
                        }
                    })).startResultLogin(((EmailLoginParams) pageInfo).getLoginInfo());
                }
            }
        });

        // The countdown runs from the moment the view is built, so resend is locked for the first
        // 60 seconds.
        startCountdown();

        Button button = (Button) layout.findViewById(
                SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__positive_button));
        // Binding is any of these three request types.
        boolean bind = loginData.request == LoginType.BIND_USER || loginData.request == LoginType.API_BIND
                || loginData.request == LoginType.QUICK_LOGIN_BIND;
        boolean reset = pageItem.tabName.equals("hydra_email_password_reset");
        // Bind wins over reset for the label, so a bind request on the reset tab still shows the
        // bind text.
        if (bind) {
            button.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_verify_bind));
        } else if (reset) {
            button.setText(activity.getString(R.string.netease_mpay_oversea__verify_email));
        } else {
            button.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_verify_login));
        }
        // The bind flag also decides, in EmailVerifyCallback, whether success opens the result
        // page or reports a login.
        button.setOnClickListener(new EmailVerifyClickListener(this, codeEdit, email, bind));

        return layout;
    }

    @Override
    public void onHide() {
        // Only on the reset tab does hiding pop this page, with the same cancel rule as the back
        // button.
        if (pageInfo.tabName.equals("hydra_email_password_reset")) {
            pageManager.back();
            if (TextUtils.isEmpty(pageItem.tabName) || !PageInfo.isEmailPage(pageInfo.tabName)) {
                ((EmailLoginParams) pageInfo).getHandler().onCancel();
            }
        }
    }
}
