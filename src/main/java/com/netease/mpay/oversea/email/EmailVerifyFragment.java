/*
 * Runs the email verification-code page. It shows the address the code was sent to, allows a
 * resend only after a 60-second cooldown, and hands the entered code to VerifyButtonListener. The
 * cooldown state lives in the sendCodeView and countDownTimer fields, so LoginTask callbacks can
 * restart it and VerifyResultCallback can stop it through cancelCountdown. The loginData request
 * type and the tab name decide the title, the button label, which resend call is made, and whether
 * verification resets a password, binds or logs in.
 */
package com.netease.mpay.oversea.email;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.login2.LoginCallback;
import com.netease.mpay.oversea.login2.LoginTask;
import com.netease.mpay.oversea.login.email.EmailLoginParams;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.TextFitUtil;

public class EmailVerifyFragment extends BasePage {
    /**
     * Kept as a field so that timer callbacks outside createView can update it; it is null until
     * createView assigns it, and the callbacks check for that.
     */
    private TextView sendCodeView;
    /**
     * Holds the latest timer. startCountdown replaces it and cancelCountdown stops whichever one
     * it holds.
     */
    private CountDownTimer countDownTimer;

    /**
     * Disables the resend link and starts a 60-second timer that ticks every second. Each tick
     * shows the remaining whole seconds, so 42500 ms left shows "42s"; when the timer finishes,
     * the link is enabled again with retry text and codeSent is cleared.
     */
    private void startCountdown() {
        if (sendCodeView != null) {
            sendCodeView.setEnabled(false);
        }
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String text = millisUntilFinished / 1000 + "s";
                if (sendCodeView != null) {
                    sendCodeView.setTextColor(SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__usercenter_inputbox_countdown));
                    sendCodeView.setText(text);
                }
            }

            @Override
            public void onFinish() {
                if (sendCodeView != null) {
                    pageItem.codeSent = false;
                    sendCodeView.setEnabled(true);
                    sendCodeView.setTextColor(SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__usercenter_inputbox_send));
                    sendCodeView.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_code_retry));
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Stops the countdown and clears codeSent. onFinish does not run after cancel, so the link is
     * not re-enabled here. It is called on a successful verification, just before the page is
     * left.
     */
    final void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            pageItem.codeSent = false;
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__uc_hydra_email_verify, container, false);
        view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_back)).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // For the password-reset tab, back pops one page and does not call the handler. In
                // other flows it unwinds to the titled entry and reports a cancel.
                if (pageInfo.tabName.equals("hydra_email_password_reset")) {
                    pageManager.back();
                } else {
                    pageManager.backTo(((EmailLoginParams) pageInfo).getTitle());
                    ((EmailLoginParams) pageInfo).getHandler().onCancel();
                }
            }
        });
        TextView title = (TextView) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_title));
        // Bind requests and BIND_VERIFY_EMAIL get the email-account title; all other requests get
        // the verify-email title.
        if (LoginType.isBindType(loginData.request) || LoginType.BIND_VERIFY_EMAIL == loginData.request) {
            title.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_account));
        } else {
            title.setText(activity.getString(R.string.netease_mpay_oversea__verify_email_title));
        }

        TextView message = (TextView) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__hydra_email_verify_message));
        final String email = ((EmailLoginParams) pageInfo).getEmail();
        String tips = activity.getString(R.string.netease_mpay_oversea__safe_mail_send_code_tips, email);
        int secondColor = SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__usercenter_security_email_highlight);
        // The email inside the tip is drawn in the highlight colour. If applying the spans throws,
        // the plain tip text is used instead, so the message still appears.
        try {
            message.setText(TextFitUtil.applyColorSpans(tips, new int[]{secondColor}, new String[]{email}));
        } catch (Exception e) {
            e.printStackTrace();
            message.setText(tips);
        }

        final EditText codeText = (EditText) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__hydra_email_code));
        final ImageView codeDelete = (ImageView) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__email_delete));
        codeDelete.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                codeText.setText("");
            }
        });
        codeDelete.setVisibility(View.GONE);
        codeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    codeDelete.setVisibility(View.VISIBLE);
                } else {
                    codeDelete.setVisibility(View.GONE);
                }
            }
        });
        // The link starts disabled because startCountdown, called below, begins the first cooldown
        // as soon as the page is built.
        sendCodeView = (TextView) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__code_retry));
        sendCodeView.setEnabled(false);
        sendCodeView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The resend request depends on the flow. The reset tab or BIND_RESET_PWD calls
                // startAccountLogin with the email; other flows call startResultLogin with the
                // session saved on the params. Success restarts the 60-second cooldown, while
                // failure only shows the message and leaves the link enabled.
                if (pageItem.tabName.equals("hydra_email_password_reset") || LoginType.BIND_RESET_PWD == loginData.request) {
                    LoadingDialog.getInstance().show(activity);
                    new LoginTask(activity, new LoginCallback() {
                        @Override
                        public void onSuccess(AccountSession session) {
                            LoadingDialog.getInstance().dismiss();
                            startCountdown();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            LoadingDialog.getInstance().dismiss();
                            showToast(message);
                        }
                    }).startAccountLogin(email);
                } else {
                    LoadingDialog.getInstance().show(activity);
                    new LoginTask(activity, new LoginCallback() {
                        @Override
                        public void onSuccess(AccountSession session) {
                            LoadingDialog.getInstance().dismiss();
                            startCountdown();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            LoadingDialog.getInstance().dismiss();
                            showToast(message);
                        }
                    }).startResultLogin(((EmailLoginParams) pageInfo).getLoginInfo());
                }
            }
        });
        startCountdown();

        Button button = (Button) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__positive_button));
        // Bind means BIND_USER, API_BIND or QUICK_LOGIN_BIND; reset is tested the same way as for
        // resend. If both flags hold, the bind label wins. Both flags go to VerifyButtonListener,
        // which uses isReset to choose the request and passes isBind to it.
        final boolean isBind = loginData.request == LoginType.BIND_USER || loginData.request == LoginType.API_BIND || loginData.request == LoginType.QUICK_LOGIN_BIND;
        final boolean isReset = pageItem.tabName.equals("hydra_email_password_reset") || loginData.request == LoginType.BIND_RESET_PWD;
        if (isBind) {
            button.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_verify_bind));
        } else if (isReset) {
            button.setText(activity.getString(R.string.netease_mpay_oversea__verify_email));
        } else {
            button.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_verify_login));
        }
        button.setOnClickListener(new VerifyButtonListener(this, codeText, isReset, email, isBind));

        return view;
    }

    @Override
    public String getPageName() {
        return null;
    }
}
