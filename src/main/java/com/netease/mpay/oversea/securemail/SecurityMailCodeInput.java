/*
 * Drives the page where the user types a six-digit code mailed to a security address, for the flow
 * picked by pageItem.cacheId. createView loads the stored account, fills the tips for that id and
 * wires the buttons. Resend calls sendCode and startCountdown; confirm checks the code, then sends
 * id 122 to recoverVerifyCode and every other id to verifyEmailCode. A successful check moves on
 * through goToNextStep, or, for recovery, through loginWithToken after the user confirms.
 * pageItem.loaded is shared state: it is set when a send succeeds and cleared when the countdown
 * ends or is stopped, and createView restarts the countdown while it is set.
 */
package com.netease.mpay.oversea.securemail;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.api.BaseTask;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.http.api.ApiResponse;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.login.flow.AbstractLoginCallback;
import com.netease.mpay.oversea.login.flow.LoginFlowTask;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.securemail.request.MailBindRequest;
import com.netease.mpay.oversea.securemail.request.SendEmailCodeRequest;
import com.netease.mpay.oversea.securemail.request.VerifyEmailCodeRequest;
import com.netease.mpay.oversea.securemail.response.SendCodeResponse;
import com.netease.mpay.oversea.securemail.response.VerifyCodeResponse;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.callback.LoginCallback;
import com.netease.mpay.oversea.ui.LoginFlowHandler.AuthFailEvent;
import com.netease.mpay.oversea.ui.LoginFlowHandler.LoginSuccessEvent;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.ui.page.PageItem;
import com.netease.mpay.oversea.widget.DrawableUtils;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;

/**
 * 安全邮箱 - 输入验证码
 */
public class SecurityMailCodeInput extends BasePage {
    /**
     * Resend label that also shows the countdown; it is disabled while a timer runs and re-enabled
     * in onFinish.
     */
    private TextView codeRetryView;
    /**
     * Address shown on the page. It comes from loginData.loginName for ids 102, 114 and 122 and
     * from the stored account for 111, 112 and 132; for any other id it stays null.
     */
    private String email;
    private EditText codeInput;
    /**
     * Each startCountdown call creates a new timer and overwrites this reference, so stopCountdown
     * cancels only the most recent one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Stored account, loaded in createView and reloaded after a successful check; its userId and
     * token go into the send and check requests, with empty strings sent when it is null.
     */
    private AccountInfo2 accountInfo;

    /**
     * Recovery path, used only for cacheId 122. It verifies the code against loginData.loginName and,
     * on success, asks the user to confirm before logging in with the returned userId and token.
     */
    private void recoverVerifyCode(final String code) {
        // Unlike sendCode and verifyEmailCode, this request carries only the code and
        // loginData.loginName, with no stored user id or token.
        new VerifyEmailCodeRequest(activity, SdkContext.getInstance().getGameId(), code, loginData.loginName, new AbstractLoginCallback<VerifyCodeResponse>(activity, SdkContext.getInstance().getGameId(), loginData.request) {
            @Override
            public void onFailure(ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Failure and error end the flow with an AuthFailEvent that keeps the original
                // request type.
                flowHandler.dispatchEvent(new AuthFailEvent(loginData.request, error), loginData.getCallback());
            }

            @Override
            public void onError(ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                flowHandler.dispatchEvent(new AuthFailEvent(loginData.request, error), loginData.getCallback());
            }

            @Override
            public void onFailWithCode(int errorCode, ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // A coded failure only shows a dialog whose confirm does nothing, so the user
                // stays on this page and can enter the code again.
                DialogBuilder.create(activity, error, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                    }
                }).show();
            }

            @Override
            public void onLoginSuccess(String msg, LoginResult loginResult) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The account type is set to GUEST before the success event is dispatched.
                loginResult.currentAccountType = LoginType.GUEST;
                flowHandler.dispatchEvent(new LoginSuccessEvent(loginData.request, msg, loginResult), loginData.getCallback());
            }

            @Override
            public void onSuccess(final VerifyCodeResponse verifyResponse) {
                // The login starts only from this dialog's confirm click listener, which passes
                // the userId and token from the verify response.
                DialogBuilder.create(activity, verifyResponse.message, activity.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginWithToken(verifyResponse.userId, verifyResponse.token);
                    }
                }).show();
            }
        }).execute();
    }

    /**
     * Asks the server to mail a code, using the stored account's credentials. The cacheId picks
     * the send method, and each method gets loginData.loginName. Ids 101, 103, 113, 115 and 121
     * send nothing and only dismiss the loading dialog.
     */
    private void sendCode() {
        LoadingDialog.getInstance().show(activity);
        MailBindRequest request = new MailBindRequest(activity, SdkContext.getInstance().getGameId(), accountInfo != null ? accountInfo.userId : "", accountInfo != null ? accountInfo.token : "", new AbstractLoginCallback<ApiResponse>(activity, SdkContext.getInstance().getGameId(), loginData.request) {
            @Override
            public void onFailure(ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                flowHandler.dispatchEvent(new AuthFailEvent(loginData.request, error), loginData.getCallback());
            }

            @Override
            public void onError(ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                flowHandler.dispatchEvent(new AuthFailEvent(loginData.request, error), loginData.getCallback());
            }

            @Override
            public void onFailWithCode(int errorCode, ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                // Shows the error's message text and leaves the user on the page.
                DialogBuilder.create(activity, error.message).show();
            }

            @Override
            public void onLoginSuccess(final String msg, LoginResult loginResult) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // This path marks the account as GUEST and reports SWITCH_ACCOUNT as the action,
                // not loginData.request.
                loginResult.currentAccountType = LoginType.GUEST;
                // 切换账号
                flowHandler.dispatchEvent(new LoginSuccessEvent(com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT, msg, loginResult), loginData.getCallback());
            }

            @Override
            public void onSuccess(ApiResponse verifyResponse) {
                LoadingDialog.getInstance().dismiss();
                // Marking the page loaded makes a recreated view restart the countdown in
                // createView.
                pageItem.loaded = true;
            }
        });
        // Example: cacheId 132 calls sendForUnbind(loginData.loginName); cacheId 102 calls
        // sendForBind with the same name.
        switch (pageItem.cacheId) {
            case 122:
                request.sendForRecover(loginData.loginName).execute();
                break;
            case 132:
                request.sendForUnbind(loginData.loginName).execute();
                break;
            case 102:
                request.sendForBind(loginData.loginName).execute();
                break;
            case 112:
                request.sendForModify(loginData.loginName).execute();
                break;
            case 114:
                request.sendForVerify(loginData.loginName).execute();
                break;
            case 101:
            case 103:
            case 113:
            case 115:
            case 121:
                LoadingDialog.getInstance().dismiss();
                break;
        }
    }

    /**
     * SecureMailSteps decides the following page; a null result leaves the user here with the
     * countdown still running, and the countdown is stopped only after a real switch.
     */
    private void goToNextStep() {
        PageItem next = SecureMailSteps.nextStep(pageItem, loginData);
        if (next == null) {
            return;
        }
        pageManager.switchTo(next);
        stopCountdown();
    }

    /**
     * Checks the entered code with the stored account's credentials. Bind (102) and verify (114)
     * send loginData.loginName with the code, while unbind (132) and modify (112) send only the
     * code. Any other id just dismisses the loading dialog without a request.
     */
    private void verifyEmailCode(String verifyCode) {
        LoadingDialog.getInstance().show(activity);
        SendEmailCodeRequest request = new SendEmailCodeRequest(activity, SdkContext.getInstance().getGameId(), accountInfo != null ? accountInfo.userId : "", accountInfo != null ? accountInfo.token : "", new AbstractLoginCallback<SendCodeResponse>(activity, SdkContext.getInstance().getGameId(), loginData.request) {
            @Override
            public void onFailure(ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                flowHandler.dispatchEvent(new AuthFailEvent(loginData.request, error), loginData.getCallback());
            }

            @Override
            public void onError(ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                flowHandler.dispatchEvent(new AuthFailEvent(loginData.request, error), loginData.getCallback());
            }

            @Override
            public void onFailWithCode(int errorCode, ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                DialogBuilder.create(activity, error, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                    }
                }).show();
            }

            @Override
            public void onLoginSuccess(final String msg, LoginResult loginResult) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                loginResult.currentAccountType = LoginType.GUEST;
                flowHandler.dispatchEvent(new LoginSuccessEvent(loginData.request, msg, loginResult), loginData.getCallback());
            }

            @Override
            public void onSuccess(SendCodeResponse verifyResponse) {
                LoadingDialog.getInstance().dismiss();
                // The account is reloaded from the user store before moving on, so later pages in
                // the flow read the store's current state.
                accountInfo = new AccountLoader(activity, SdkContext.getInstance().getGameId()).userStore().load();
                goToNextStep();
            }
        });
        switch (pageItem.cacheId) {
            case 102:
                request.checkBindCode(loginData.loginName, verifyCode).execute();
                break;
            case 114:
                request.checkVerifyCode(loginData.loginName, verifyCode).execute();
                break;
            case 132:
                request.checkUnbindCode(verifyCode).execute();
                break;
            case 112:
                request.checkModifyCode(verifyCode).execute();
                break;
            default:
                LoadingDialog.getInstance().dismiss();
                break;
        }
    }

    /**
     * Builds the page: title, tips chosen by cacheId, the numeric code field with its clear
     * button, resend, and a confirm button that validates before dispatching.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // The account is loaded before any view setup, because the unbind and modify branches
        // below read accountInfo.securityEmail directly. For ids 111, 112 and 132 a missing account
        // throws here.
        accountInfo = new AccountLoader(activity, SdkContext.getInstance().getGameId()).userStore().load();
        View layout = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__security_mail_code_input, container, false);
        ImageView backButton = (ImageView) layout.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_back));
        // Back pops the page and stops the countdown, so the timer no longer updates this page's
        // resend label.
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                pageManager.back();
                stopCountdown();
                Tracker.getInstance().trackClick(backButton.getContext(), "return");
            }
        }.build());

        TextView title = (TextView) layout.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_title));
        title.setText(pageInfo.text);
        TextView tips = (TextView) layout.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__tips));
        TextView current = (TextView) layout.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__safe_mail));
        // Bind, verify and recover show the target address highlighted inside the tip. Unbind and
        // modify show a plain tip plus a separate "current address" line taken from the stored
        // account.
        switch (pageItem.cacheId) {
            case 102:
            case 114:
            case 122:
                email = loginData.loginName;
                int textHighlightColor = SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__usercenter_security_email_highlight);
                String highlightTips = activity.getString(R.string.netease_mpay_oversea__safe_mail_send_code_tips, email);
                SpannableString sp = new SpannableString(highlightTips);
                ForegroundColorSpan span = new ForegroundColorSpan(textHighlightColor);
                int index = highlightTips.indexOf(loginData.loginName);
                sp.setSpan(span, index, index + loginData.loginName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                Logger.debug("tips:" + highlightTips);
                tips.setText(sp);
                // The separate address line is hidden because the tip already includes the
                // address.
                current.setVisibility(View.GONE);
                break;
            case 111:
            case 132:
                // Ids 111 and 132 share the unbind wording; 112 differs only in its tip text.
                email = accountInfo.securityEmail;
                tips.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_unbind_code_tips));
                current.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_current, email));
                current.setVisibility(View.VISIBLE);
                break;
            case 112:
                email = accountInfo.securityEmail;
                tips.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_edit_tips));
                current.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_current, email));
                current.setVisibility(View.VISIBLE);
                break;
        }
        codeInput = (EditText) layout.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__code_input));
        // Limits the keyboard to digits, matching the six-digit check below.
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        final TextView deleteButton = (TextView) layout.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__email_delete));
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field holds text.
                if (!TextUtils.isEmpty(s)) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }
        });
        Tracker.getInstance().trackInput(codeInput, "enter_code");
        codeRetryView = (TextView) layout.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__code_retry));
        // Resend clears the field, requests a new code and starts the countdown right away; the
        // countdown does not wait for the send to succeed.
        codeRetryView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                codeInput.setText("");
                sendCode();
                startCountdown();
                Tracker.getInstance().trackClick(codeRetryView.getContext(), "resend");
            }
        });
        // The clear button starts hidden because the field starts empty; the watcher shows it once
        // text is typed.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                codeInput.setText("");
            }
        });

        final Button button = (Button) layout.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__positive_button));
        button.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The code is trimmed, then checked in two steps. An empty code shows the field's
                // hint as the message, and any length other than 6 shows the format error. For
                // example, "12345" is rejected, while " 123456 " passes as "123456".
                String verifyCode = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    DialogBuilder.create(activity, codeInput.getHint().toString()).show();
                } else if (verifyCode.length() != 6) {
                    DialogBuilder.create(activity, activity.getString(SkinManager.getInstance().mapResourceId(R.string.netease_mpay_oversea__safe_code_format_error))).show();
                } else {
                    // Only recovery (122) uses the dedicated verify request; every other id goes
                    // through verifyEmailCode.
                    switch (pageItem.cacheId) {
                        case 122:
                            recoverVerifyCode(verifyCode);
                            break;
                        default:
                            verifyEmailCode(verifyCode);
                            break;
                    }
                }
                // The click is tracked on every tap, including taps that fail validation.
                Tracker.getInstance().trackClick(button.getContext(), "next");
            }
        });
        // A set loaded flag means a code was already sent, so recreating the view restarts a full
        // 60-second countdown.
        if (pageItem.loaded) {
            startCountdown();
        }
        return layout;
    }

    /**
     * Logs in with the user id and token returned by recovery. It always reports LOGIN as the
     * action, not loginData.request, because recovery signs the user into the recovered account.
     */
    protected void loginWithToken(String userId, String token) {
        // The login sends the recovered user_id and token together with the account types the SDK
        // supports, as JSON.
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("support_account_types", SdkContext.getUserSettings().getAccountTypesJson(activity)));
        // Builds a TOKEN login; the stored account's userId is passed when available, otherwise
        // null.
        BaseTask<LoginResult> loginFlow = new LoginFlowTask(activity, SdkContext.getInstance().getGameId(), LoginRequest.create(LoginType.TOKEN, null, null, null, accountInfo != null ? accountInfo.userId : null, true, com.netease.mpay.oversea.login.LoginType.LOGIN, params), false, new LoginCallback() {
            @Override
            public void onLoginSuccess(String msg, LoginResult loginResult, boolean force) {
                LoadingDialog.getInstance().dismiss();
                flowHandler.dispatchEvent(new LoginSuccessEvent(com.netease.mpay.oversea.login.LoginType.LOGIN, msg, loginResult), loginData.getCallback());
            }

            @Override
            public void onFailWithCode(int code, ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                DialogBuilder.create(activity, error, new DialogCallback() {
                    @Override
                    public void onConfirm() {
                    }
                }).show();
            }

            @Override
            public void onError(ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                flowHandler.dispatchEvent(new AuthFailEvent(loginData.request, error), loginData.getCallback());
            }

            @Override
            public void onFailure(ErrorInfo error) {
                LoadingDialog.getInstance().dismiss();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                flowHandler.dispatchEvent(new AuthFailEvent(loginData.request, error), loginData.getCallback());
            }
        });
        loginFlow.execute();
    }

    /**
     * Runs a 60-second timer that ticks once per second, with the resend label disabled and
     * showing the whole seconds left. For example, 59400 ms left gives 59400 / 1000 = 59,
     * displayed as "59s".
     */
    private void startCountdown() {
        if (codeRetryView != null) {
            codeRetryView.setEnabled(false);
        }
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String time = millisUntilFinished / 1000 + "s";
                if (codeRetryView != null) {
                    codeRetryView.setTextColor(SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__usercenter_inputbox_countdown));
                    codeRetryView.setText(time);
                }
            }

            @Override
            public void onFinish() {
                if (codeRetryView != null) {
                    // When the timer ends it clears the loaded flag, re-enables resend and
                    // restores the label's colour and retry text.
                    pageItem.loaded = false;
                    codeRetryView.setEnabled(true);
                    codeRetryView.setTextColor(SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__usercenter_inputbox_send));
                    codeRetryView.setText(activity.getString(R.string
                            .netease_mpay_oversea__safe_mail_code_retry));
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * The loaded flag is cleared only when a timer exists; before the first countdown this does
     * nothing.
     */
    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            pageItem.loaded = false;
        }
    }

    /**
     * A touch that starts outside the code field hides the soft keyboard; touches are ignored
     * until createView has created the field.
     */
    @Override
    public void onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (codeInput == null) {
                return;
            }
            if (DrawableUtils.isTouchOutside(codeInput, motionEvent)) {
                DrawableUtils.hideSoftInput(activity);
            }
        }
    }

    /**
     * Returns null while no account is stored, and an empty string for ids without a tracking
     * name, such as 111.
     */
    @Override
    public String getPageName() {
        if (accountInfo == null) {
            return null;
        }
        String entryPoint = "";
        switch (pageItem.cacheId) {
            case 102:
                entryPoint = "set_backup_email_verify";
                break;
            case 112:
                entryPoint = "modify_backup_email_verify";
                break;
            case 114:
                entryPoint = "verify_backup_email_verify";
                break;
            case 122:
                entryPoint = "recover_verify";
                break;
            case 132:
                entryPoint = "unbind_backup_email_verify";
                break;
        }
        return entryPoint;
    }
}
