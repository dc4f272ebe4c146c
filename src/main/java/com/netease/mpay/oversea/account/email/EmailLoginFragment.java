/*
 * Builds the e-mail and password sign-in screen and starts a credential login from it. createView
 * inflates the skinned layout and wires clear buttons and a show-password toggle to the two input
 * fields. The positive button checks the input in a fixed order, then starts a LoginTask of type
 * HYDRA_EMAIL. The page's pageInfo, cast to EmailLoginParams, is shared by the cancel path, the
 * login result and the register and reset links: it holds the title used to unwind the page stack
 * and the callback that receives the final success or error. Register and reset replace this page
 * through pageManager.switchTo, using items from EmailLoginPages.
 */
package com.netease.mpay.oversea.account.email;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.util.ContextUtils;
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

public class EmailLoginFragment extends BasePage {
    /**
     * Set at the start of createView and used for every view lookup there. Each R.id is passed
     * through mapResourceId before findViewById, so every lookup depends on the skin's id mapping.
     */
    private SkinManager resources;

    /**
     * Shared by the back and close views, so both leave the flow the same way. It unwinds to the
     * flow's title, then reports a failure to the caller with code 10006 and a connect-error
     * message built around the e-mail account channel name.
     */
    private View.OnClickListener cancelListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            // The stack is unwound before the handler hears of the error.
            pageManager.backTo(((EmailLoginParams) pageInfo).getTitle());
            String channelName = activity.getString(R.string.netease_mpay_oversea__hydra_email_account);
            String error = activity.getString(R.string.netease_mpay_oversea__login_connect_err, channelName);
            ((EmailLoginParams) pageInfo).getHandler().onError(10006, error);
        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resources = SkinManager.getInstance();
        View view = resources.inflate(activity, R.layout.netease_mpay_oversea__hydra_email_login, container, false);

        TextView backView = (TextView) view.findViewById(resources.mapResourceId(R.id.netease_mpay_oversea__back));
        backView.setOnClickListener(cancelListener);
        TextView cancelText = (TextView) view.findViewById(resources.mapResourceId(R.id.netease_mpay_oversea__close));
        cancelText.setOnClickListener(cancelListener);

        TextView title = (TextView) view.findViewById(resources.mapResourceId(R.id.netease_mpay_oversea__title));
        // The heading shows pageItem.text. In this file the title held in EmailLoginParams is used
        // only as the backTo target and is passed on to the reset page.
        title.setText(pageItem.text);

        final EditText emailText = view.findViewById(resources.mapResourceId(R.id.netease_mpay_oversea__hydra_email_text));
        final ImageView emailBtn = view.findViewById(resources.mapResourceId(R.id.netease_mpay_oversea__email_delete));
        emailBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                emailText.setText("");
            }
        });
        // Hidden at first because the field starts empty; the watcher below shows it once text
        // exists.
        emailBtn.setVisibility(View.GONE);
        emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the clear button's setText(""), so the button
                // hides itself after it clears the field.
                if (s.length() > 0) {
                    emailBtn.setVisibility(View.VISIBLE);
                } else {
                    emailBtn.setVisibility(View.GONE);
                }
            }
        });

        final EditText passwordText = view.findViewById(resources.mapResourceId(R.id.netease_mpay_oversea__hydra_email_password_text));
        final ImageView passwordBtn = view.findViewById(resources.mapResourceId(R.id.netease_mpay_oversea__password_delete));
        passwordBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                passwordText.setText("");
            }
        });
        // Same pattern as the e-mail field: hidden until the password field holds at least one
        // character.
        passwordBtn.setVisibility(View.GONE);
        passwordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    passwordBtn.setVisibility(View.VISIBLE);
                } else {
                    passwordBtn.setVisibility(View.GONE);
                }
            }
        });
        ToggleButton passwordEye = (ToggleButton) view.findViewById(resources.mapResourceId(R.id.netease_mpay_oversea__password_eye));
        passwordEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means plain text is shown; unchecked masks the characters again.
                if (isChecked)
                    passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                else
                    passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                // Swapping the transformation method moves the cursor, so it is put back at the
                // end of the text.
                Editable editable = passwordText.getText();
                passwordText.setSelection(editable.length());
            }
        });

        final Button btn = (Button) view.findViewById(resources.mapResourceId(R.id.netease_mpay_oversea__positive_button));
        btn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Neither value is trimmed, so leading or trailing spaces count as input and go to
                // the format checks.
                final String email = emailText.getText().toString();
                final String password = passwordText.getText().toString();

                // The checks run in order: empty e-mail, empty password, e-mail format, password
                // characters. The first one that fails shows its toast and stops the click. For
                // example, with both fields empty only the e-mail tip appears.
                if(TextUtils.isEmpty(email)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__login_email_inputbox_text_tips));
                    return;
                }

                if(TextUtils.isEmpty(password)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__login_email_password_tips));
                    return;
                }

                if (!ContextUtils.isValidEmail(email)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__hydra_email_input_error));
                    return;
                }
                // The password must also pass TextFitUtil.isAscii, or the format-error toast is
                // shown.
                if (!TextFitUtil.isAscii(password)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__hydra_email_format_error));
                    return;
                }

                // If pageInfo is not an EmailLoginParams, the click does nothing more after
                // validation passes.
                if (pageInfo instanceof EmailLoginParams) {
                    ((EmailLoginParams) pageInfo).setEmailAndPassword(email, password);

                    // The loading dialog is shown before the task starts; the onError branch below
                    // dismisses it.
                    LoadingDialog.getInstance().show(activity);
                    new LoginTask(activity, new LoginCallback() {
                        @Override
                        public void onSuccess(AccountSession loginInfo) {

                            ((EmailLoginParams) pageInfo).setLoginInfo(loginInfo);
                            // The session is stored on the params before the stack is unwound, so
                            // any page that later reads getLoginInfo sees it. The caller then
                            // receives the account id and access token.
                            pageManager.backTo(((EmailLoginParams) pageInfo).getTitle());
                            ((EmailLoginParams) pageInfo).getHandler().onSuccess(loginInfo.accountId, loginInfo.accessToken, null);
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            // On failure the dialog closes and the error text from the task is
                            // shown; the page stays so the user can try again.
                            LoadingDialog.getInstance().dismiss();
                            showToast(error);
                        }
                    }).startCredentialLogin(LoginType.HYDRA_EMAIL, email, password);
                }
            }
        });

        final TextView register = (TextView) view.findViewById(resources.mapResourceId(R.id.netease_mpay_oversea__hydra_email_register));
        register.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The register page is built from this page's params, so it inherits the flow
                // title and callback. Its back hint is fixed to the login tab.
                pageManager.switchTo(EmailLoginPages.newRegisterPage(activity, loginData, (EmailLoginParams) pageInfo));
            }
        });

        final TextView passwordReset = (TextView) view.findViewById(resources.mapResourceId(R.id.netease_mpay_oversea__hydra_email_password_reset));
        passwordReset.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The reset page receives only the title, login data and callback; the e-mail
                // typed here is not passed on.
                pageManager.switchTo(EmailLoginPages.newResetPasswordPage(activity, ((EmailLoginParams) pageInfo).getTitle(), loginData, ((EmailLoginParams) pageInfo).getHandler()));
            }
        });

        return view;
    }

    @Override
    public String getPageName() {
        // This page reports no page name.
        return null;
    }
}
