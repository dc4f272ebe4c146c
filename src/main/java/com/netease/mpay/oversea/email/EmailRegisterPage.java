/*
 * Builds the email register screen: email and password inputs with clear buttons, a show-password
 * toggle, and an agreement checkbox whose sentence links to terms and privacy pages taken from the
 * email account config. On submit it validates the input in a fixed order and stores the email and
 * password in the shared EmailLoginParams. It then takes one of two paths chosen by
 * loginData.request. For bind requests it finds the current account's session key and links the
 * email to that account, reporting success to the params' handler. Otherwise it starts an email
 * login and moves to a verify page with a new LoginData carrying the email.
 */
package com.netease.mpay.oversea.email;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.login2.LoginCallback;
import com.netease.mpay.oversea.login2.LoginTask;
import com.netease.mpay.oversea.login.email.EmailLoginPages;
import com.netease.mpay.oversea.login.email.EmailLoginParams;
import com.netease.mpay.oversea.util.ContextUtils;
import com.netease.mpay.oversea.init.config.GameConfig2.AgreementLinks;
import com.netease.mpay.oversea.init.config.GameConfig2.Link;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.data.store.AccountManager;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.VerifyWebPage;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.ui.page.PageInfo;
import com.netease.mpay.oversea.ui.page.PageItem;
import com.netease.mpay.oversea.widget.CustomClickableSpan;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.SoundBox;
import com.netease.mpay.oversea.widget.TextFitUtil;

public class EmailRegisterPage extends BasePage {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__uc_hydra_email_register, container, false);
        ImageView back = ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_back));
        back.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Leaves the whole flow, returning to the page with the params' title and calling
                // the handler's onCancel, when pageItem has no tab name or pageInfo's tab name is
                // not an email page per PageInfo.isEmailPage. It steps back one page only when
                // both tests pass. The emptiness test uses pageItem.tabName, while the page-type
                // test uses pageInfo.tabName.
                if (TextUtils.isEmpty(pageItem.tabName) || !PageInfo.isEmailPage(pageInfo.tabName)) {
                    pageManager.backTo((((EmailLoginParams) pageInfo).getTitle()));
                    ((EmailLoginParams) pageInfo).getHandler().onCancel();
                }else {
                    pageManager.back();
                }
            }
        });

        TextView title = ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_title));
        title.setText(pageItem.text);

        final EditText emailText =
                ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__hydra_email_text));
        final ImageView emailDelete = ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__email_delete));
        emailDelete.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                emailText.setText("");
            }
        });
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

        // The password field uses the same clear-button pattern as the email field above.
        final EditText passwordText =
                ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__hydra_email_password_text));
        final ImageView passwordDelete = ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__password_delete));
        passwordDelete.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                passwordText.setText("");
            }
        });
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

        final ToggleButton eyeToggle = ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__password_eye));
        eyeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passwordText.getSelectionEnd();
                // When checked, the text is shown plainly; when unchecked, it is masked. Changing
                // the transformation method can move the cursor, so the next line puts it back at
                // the end of the text.
                passwordText.setTransformationMethod(isChecked
                        ? HideReturnsTransformationMethod.getInstance() :
                        PasswordTransformationMethod.getInstance());
                passwordText.setSelection(passwordText.getText().length());
            }
        });

        final ToggleButton policyCheck = ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__policy_check));
        final TextView policyTextView = ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__policy_text));
        // The terms and privacy links come from the account config for the HYDRA_EMAIL login type.
        // Each step tolerates null, so a missing config, agreements, link or link text all end as
        // an empty string. The config lookup is done twice: once for the null test and once to
        // read it.
        AgreementLinks linksLogin = SdkContext.getUserSettings().getAccountConfig(com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL) != null ? SdkContext.getUserSettings().getAccountConfig(com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL).agreements : null;
        Link linkAgreement = linksLogin != null ? linksLogin.terms : null;
        Link linkPrivacy = linksLogin != null ? linksLogin.privacy : null;
        String strAgreement = linkAgreement == null || TextUtils.isEmpty(linkAgreement.text) ? "" : linkAgreement.text;
        String strPrivacy = linkPrivacy == null || TextUtils.isEmpty(linkPrivacy.text) ? "" : linkPrivacy.text;
        // If either link text is empty, both the checkbox and its sentence become INVISIBLE but
        // keep their space. The checkbox then keeps whatever checked state the layout gives it,
        // and the submit check below still reads it.
        if (TextUtils.isEmpty(strAgreement) || TextUtils.isEmpty(strPrivacy)) {
            policyTextView.setVisibility(View.INVISIBLE);
            policyCheck.setVisibility(View.INVISIBLE);
        } else {
            // Toggling the checkbox only plays a sound here; its checked state is read when the
            // form is submitted.
            policyCheck.setOnCheckedChangeListener((buttonView, isChecked) -> SoundBox.getInstance().playSound(1));

            // The two link texts are put into the sentence and passed again to applyLinkSpans in
            // the same order, with one color and one span each, so index 0 is the terms link and
            // index 1 the privacy link.
            String s = activity.getString(R.string.netease_mpay_oversea__hydra_email_policy,
                    strAgreement,
                    strPrivacy);
            int linkColor = SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__usercenter_email_privacy_highlight);
            try {
                ClickableSpan clickableSpanAgreement = new CustomClickableSpan() {
                    @Override
                    protected void onSpanClick(View widget) {
                        // Opens the URL in VerifyWebPage only when it is non-empty; tapping a link
                        // with no URL does nothing.
                        if (linkAgreement != null && !TextUtils.isEmpty(linkAgreement.url)) {
                            VerifyWebPage.start(activity, new TransmissionData.VerifyWebData(linkAgreement.url, null));
                        }
                    }
                };
                ClickableSpan clickableSpanPrivacy = new CustomClickableSpan() {
                    @Override
                    protected void onSpanClick(View widget) {
                        if (!TextUtils.isEmpty(linkPrivacy.url)) {
                            VerifyWebPage.start(activity, new TransmissionData.VerifyWebData(linkPrivacy.url, null));
                        }
                    }
                };

                SpannableString spannableString = TextFitUtil.applyLinkSpans(s,
                        new int[]{linkColor, linkColor},
                        new String[]{strAgreement, strPrivacy},
                        new ClickableSpan[]{clickableSpanAgreement, clickableSpanPrivacy});


                // LinkMovementMethod lets the spans receive taps, and a transparent highlight
                // keeps a pressed link from being tinted. Tapping the sentence outside a link
                // toggles the checkbox through the listener below.
                policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
                policyTextView.setHighlightColor(Color.TRANSPARENT);
                policyTextView.setText(spannableString);
                policyTextView.setOnClickListener(new SafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        policyCheck.setChecked(!policyCheck.isChecked());
                    }
                });
            } catch (Exception e) {
                // If building the links throws, the plain sentence is set as the checkbox's own
                // text instead, with no links.
                e.printStackTrace();
                policyCheck.setText(s);
            }
        }

        Button login = ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__positive_button));
        login.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                String email = emailText.getText().toString();
                String password = passwordText.getText().toString();

                // Validation runs in this order: empty email, empty password, email format,
                // password isAscii, then the policy box. The first failure shows its toast and
                // returns with no request sent; for example, two empty fields show only the email
                // prompt.
                if (TextUtils.isEmpty(email)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__safe_mail_setting_hint));
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__set_password));
                    return;
                }

                if (!ContextUtils.isValidEmail(email)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__safe_mail_format_error));
                    return;
                }

                if (!TextFitUtil.isAscii(password)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__hydra_email_format_error));
                    return;
                }

                if (!policyCheck.isChecked()) {
                    // The message includes both link texts; if the policy row was hidden, at least
                    // one of them is an empty string here.
                    showToast(activity.getString(R.string.netease_mpay_oversea__hydra_email_policy_error, strAgreement, strPrivacy));
                    return;
                }

                ((EmailLoginParams) pageInfo).setEmailAndPassword(email, password);
                // Only BIND_USER, API_BIND and QUICK_LOGIN_BIND take the link path; any other
                // request type goes to the register path in the else branch.
                boolean isBindEmailFlow = (loginData.request == LoginType.BIND_USER || loginData.request == LoginType.API_BIND || loginData.request == LoginType.QUICK_LOGIN_BIND);
                if (isBindEmailFlow) {
                    String accountId;
                    // For quick-login request types, the session key comes from the quick-login
                    // store entry found by loginData.loginName. Otherwise it is the session key of
                    // the account loaded from the user store.
                    if (LoginType.isQuickLoginType(loginData.request)) {
                        accountId = new AccountLoader(activity, SdkContext.getInstance().getGameId()).quickLoginStore().findByUserId(loginData.loginName).sessionKey;
                    } else {
                        accountId = new AccountLoader(activity, SdkContext.getInstance().getGameId()).userStore().load().sessionKey;
                    }

                    // The account may already be linked to this very email
                    AccountSession existingAccount = AccountManager.getInstance(activity, SdkContext.getInstance().getGameId()).findSession(accountId);
                    // The match uses TextUtils.equals, which is exact, so the same address in a
                    // different letter case passes this check and goes on to the request.
                    if (existingAccount != null && TextUtils.equals(email, existingAccount.email)) {
                        showToast(activity.getString(R.string.netease_mpay_oversea__hydra_email_exists_error));
                        return;
                    }

                    // The dialog is shown before the link request; only the error callback of this
                    // path dismisses it.
                    LoadingDialog.getInstance().show(activity);
                    final LoginTask loginTask = new LoginTask(activity, new LoginCallback() {
                        @Override
                        public void onSuccess(AccountSession session) {
                            ((EmailLoginParams) pageInfo).setLoginInfo(session);
                            // The returned session is stored in the params first. Then the page
                            // manager returns to the page with the params' title, and the handler
                            // receives the session's account id and access token, with null as the
                            // third argument.
                            pageManager.backTo((((EmailLoginParams) pageInfo).getTitle()));
                            ((EmailLoginParams) pageInfo).getHandler().onSuccess(session.accountId, session.accessToken, null);
                        }

                        @Override
                        public void onError(int code, String t) {
                            LoadingDialog.getInstance().dismiss();
                            showToast(t);
                        }
                    });

                    // The link request sends the entered email and password together with the
                    // session key found above for the current account.
                    loginTask.startLinkLogin(email, password, accountId);

                } else {
                    LoadingDialog.getInstance().show(activity);
                    final LoginTask loginTask = new LoginTask(activity, new LoginCallback() {
                        @Override
                        public void onSuccess(AccountSession session) {
                            LoadingDialog.getInstance().dismiss();
                            ((EmailLoginParams)pageInfo).setLoginInfo(session);
                            // The verify page is keyed by pageItem.tabName. It gets a new
                            // LoginData that keeps the request type and callback but takes the
                            // entered email as its second argument, together with the same params
                            // object now holding the returned session.
                            PageItem targetItem = EmailLoginPages.newVerifyPageFromParams(activity, pageItem.tabName,
                                    ((EmailLoginParams) pageInfo).getTitle(),
                                    new TransmissionData.LoginData(loginData.request, email,loginData.getCallback()),
                                    ((EmailLoginParams) pageInfo));
                            pageManager.switchTo(targetItem);
                        }

                        @Override
                        public void onError(int code, String t) {
                            LoadingDialog.getInstance().dismiss();
                            showToast(t);
                        }
                    });
                    // Registers the account with the email and password; the session returned is
                    // saved for the verify step.
                    loginTask.startEmailOnlyLogin(email, password);
                }
            }
        });

        return ret;
    }

    @Override
    public String getPageName() {
        return null;
    }

}
