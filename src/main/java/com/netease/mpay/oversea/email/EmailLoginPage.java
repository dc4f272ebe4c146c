/*
 * Builds a screen that takes an email address, checks it on the device and starts an account login
 * with it; on success it moves to a verify page built from the same shared params. The page reads
 * pageInfo (cast to EmailLoginParams), pageItem and loginData from BasePage. It writes the email
 * into those params before the request, so the next page built from them can read it. A loading
 * dialog covers the request and is dismissed in both callbacks, and errors show the callback's
 * text as a toast.
 */
package com.netease.mpay.oversea.email;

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

public class EmailLoginPage extends BasePage {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each view is inflated and found through SkinManager, which maps every R.id before
        // findViewById, so the skinned layout must contain each id looked up here for the listener
        // setup that follows to work.
        View ret = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__uc_hydra_email_password, container, false);
        ImageView back = ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_back));
        back.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Back only navigates; the params and any text typed here are left as they are.
                pageManager.back();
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
        // The clear button starts hidden because the field starts empty. The watcher below shows
        // it once the text has at least one character and hides it again when a clear sets the
        // text to "".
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

        Button login = ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__positive_button));
        login.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                String email = emailText.getText().toString();

                // The empty check runs before the format check, so an empty field shows the input
                // prompt rather than the format error; each failure returns before any request is
                // made.
                if (TextUtils.isEmpty(email)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__login_email_inputbox_text_tips));
                    return;
                }

                if (!ContextUtils.isValidEmail(email)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__safe_mail_format_error));
                    return;
                }

                ((EmailLoginParams) pageInfo).setEmailAndPassword(email, null);

                // The email was saved into the params just above with a null password, because
                // this page collects no password. The dialog shown here is dismissed in both
                // callbacks.
                LoadingDialog.getInstance().show(activity);
                final LoginTask loginTask = new LoginTask(activity, new LoginCallback() {
                    @Override
                    public void onSuccess(AccountSession session) {
                        LoadingDialog.getInstance().dismiss();
                        // The session argument is not used. The verify page is built from
                        // pageItem.key, the params' title, the current loginData and the same
                        // params object, so it sees the email stored before the request.
                        pageManager.switchTo(EmailLoginPages.newVerifyPageFromParams(activity, pageItem.key, ((EmailLoginParams) pageInfo).getTitle(), loginData, ((EmailLoginParams) pageInfo)));
                    }

                    @Override
                    public void onError(int code, String t) {
                        LoadingDialog.getInstance().dismiss();
                        showToast(t);
                    }
                });
                // Only the email is sent; the result comes back later through one of the two
                // callbacks above.
                loginTask.startAccountLogin(email);


            }
        });

        return ret;
    }

    @Override
    public String getPageName() {
        return null;
    }

}
