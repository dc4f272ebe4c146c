/*
 * Builds the email-and-password login page. It inflates a skinned layout, wires clear buttons and
 * a show-password toggle to the two fields, checks the input locally, then starts a credential
 * login through LoginTask. Results go to the handler held by the page's EmailLoginParams, reached
 * by casting pageInfo, after the page stack is unwound to the entry named by getTitle(). The
 * register and password-reset links push pages built by EmailLoginPages and pass along the same
 * params or handler, so those flows report to the same caller.
 */
package com.netease.mpay.oversea.email;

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
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view id goes through SkinManager.mapResourceId before lookup, matching the layout
        // inflated through SkinManager; new lookups should follow the same pattern.
        View view = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__uc_hydra_email, container, false);
        view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_back)).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Leaving by the back arrow is reported to the caller as error 10006, with a
                // message built from the email-account label. The page stack is unwound before the
                // handler is called.
                pageManager.backTo(((EmailLoginParams) pageInfo).getTitle());
                String email = activity.getString(R.string.netease_mpay_oversea__hydra_email_account);
                String msg = activity.getString(R.string.netease_mpay_oversea__login_connect_err, email);
                ((EmailLoginParams) pageInfo).getHandler().onError(10006, msg);
            }
        });
        TextView title = (TextView) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_title));
        title.setText(pageItem.text);

        final EditText emailText = (EditText) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__hydra_email_text));
        final ImageView emailDelete = (ImageView) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__email_delete));
        emailDelete.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                emailText.setText("");
            }
        });
        // The clear icon starts hidden and afterTextChanged shows it only while the field holds
        // text. Tapping it empties the field, which hides it again.
        emailDelete.setVisibility(View.GONE);
        emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    emailDelete.setVisibility(View.VISIBLE);
                } else {
                    emailDelete.setVisibility(View.GONE);
                }
            }
        });
        final EditText passwordText = (EditText) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__hydra_email_password_text));
        final ImageView passwordDelete = (ImageView) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__password_delete));
        passwordDelete.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                passwordText.setText("");
            }
        });
        // Works like the email field: the icon stays hidden until the password field has at least
        // one character.
        passwordDelete.setVisibility(View.GONE);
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
                    passwordDelete.setVisibility(View.VISIBLE);
                } else {
                    passwordDelete.setVisibility(View.GONE);
                }
            }
        });

        final ToggleButton passwordEye = (ToggleButton) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__password_eye));
        passwordEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it. The next line
                // puts the cursor back at the end of the text after the switch.
                passwordText.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                passwordText.setSelection(passwordText.getText().length());
            }
        });

        Button nextButton = (Button) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__positive_button));
        nextButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                final String email = emailText.getText().toString();
                final String password = passwordText.getText().toString();
                // Checks run in a fixed order and stop at the first failure with a single toast:
                // empty email, empty password, email format, then ASCII-only password. For
                // example, an empty email with a filled password shows only the email toast.
                if (TextUtils.isEmpty(email)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__login_email_inputbox_text_tips));
                    return;
                } else if (TextUtils.isEmpty(password)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__login_email_password_tips));
                    return;
                } else if (!ContextUtils.isValidEmail(email)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__safe_mail_format_error));
                    return;
                } else if (!TextFitUtil.isAscii(password)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__hydra_email_format_error));
                    return;
                }
                // The login starts only when pageInfo is an EmailLoginParams; otherwise the click
                // does nothing once validation passes. The credentials are stored on the params
                // before the request starts.
                if (pageInfo instanceof EmailLoginParams) {
                    ((EmailLoginParams) pageInfo).setEmailAndPassword(email, password);
                    LoadingDialog.getInstance().show(activity);
                    // On success the session is saved on the params, the stack is unwound and the
                    // caller gets the account id and access token. On error the loading dialog is
                    // dismissed and the message is shown, so the user stays on this page and can
                    // retry.
                    new LoginTask(activity, new LoginCallback() {
                        @Override
                        public void onSuccess(AccountSession session) {
                            ((EmailLoginParams) pageInfo).setLoginInfo(session);
                            pageManager.backTo(((EmailLoginParams) pageInfo).getTitle());
                            ((EmailLoginParams) pageInfo).getHandler().onSuccess(session.accountId, session.accessToken, null);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            LoadingDialog.getInstance().dismiss();
                            showToast(message);
                        }
                    }).startCredentialLogin(LoginType.HYDRA_EMAIL, email, password);
                }
            }
        });

        TextView registerView = (TextView) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__hydra_email_register));
        registerView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The register page gets the shared loginData and this page's params; the reset
                // page gets the title, loginData and handler. Either flow therefore reports to the
                // same caller.
                pageManager.switchTo(EmailLoginPages.newRegisterPage(activity, loginData, (EmailLoginParams) pageInfo));
            }
        });

        TextView resetView = (TextView) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__hydra_email_password_reset));
        resetView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                pageManager.switchTo(EmailLoginPages.newResetPasswordPage(activity, ((EmailLoginParams) pageInfo).getTitle(), loginData, ((EmailLoginParams) pageInfo).getHandler()));
            }
        });

        return view;
    }

    @Override
    public String getPageName() {
        return null;
    }
}
