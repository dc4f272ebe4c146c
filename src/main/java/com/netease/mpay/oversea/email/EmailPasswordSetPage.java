/*
 * Builds a screen where the user enters a new password twice; after checks on the device it runs a
 * bind login with the session held in the shared params and that password, then moves to a result
 * page. The session used for the bind must already be stored in EmailLoginParams through
 * setLoginInfo before this page is shown. On success it is replaced with the returned session, and
 * only then is the result page built from the same params. Back leaves the flow entirely instead
 * of going one step back.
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
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.TextFitUtil;

public class EmailPasswordSetPage extends BasePage {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__uc_hydra_email_password_new, container, false);
        ImageView back = ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_back));
        back.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Returns to the page matching the params' title rather than the previous page,
                // then calls the handler's onCancel so the caller learns the flow ended with no
                // result; navigation happens before the callback.
                pageManager.backTo((((EmailLoginParams) pageInfo).getTitle()));
                ((EmailLoginParams) pageInfo).getHandler().onCancel();

            }
        });

        TextView title = ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_title));
        title.setText(pageItem.text);

        final EditText passwordFirst =
                ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__hydra_email_password_first));
        // Each password field has its own clear button, shown only while that field holds text;
        // the second field below repeats the same pattern.
        final ImageView passwordFirstDelete = ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__password_delete));
        passwordFirstDelete.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                passwordFirst.setText("");
            }
        });
        passwordFirst.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    passwordFirstDelete.setVisibility(View.VISIBLE);
                } else {
                    passwordFirstDelete.setVisibility(View.GONE);
                }
            }
        });
        // Hidden after the watcher is added because the field starts empty; the watcher only
        // changes it on later edits.
        passwordFirstDelete.setVisibility(View.GONE);

        final EditText passwordSecond =
                ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__hydra_email_password_second));
        final ImageView passwordSecondDelete = ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__password_second_delete));
        passwordSecondDelete.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                passwordSecond.setText("");
            }
        });
        passwordSecondDelete.setVisibility(View.GONE);
        passwordSecond.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    passwordSecondDelete.setVisibility(View.VISIBLE);
                } else {
                    passwordSecondDelete.setVisibility(View.GONE);
                }
            }
        });

        Button login = ret.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__positive_button));
        login.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                String password = passwordFirst.getText().toString();
                String passwordAgain = passwordSecond.getText().toString();
                // The checks run in a fixed order: either field empty, then either field failing
                // isAscii, then a mismatch. Only a pair that passes the first two checks but
                // differs, such as "abc" and "abd", reaches the mismatch message.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordAgain)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__set_password));
                    return;
                }
                if (!TextFitUtil.isAscii(password) || !TextFitUtil.isAscii(passwordAgain)) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__hydra_email_format_error));
                    return;
                }

                // String.equals is exact and case-sensitive, and nothing is trimmed, so a trailing
                // space in only one field counts as a mismatch.
                if ( !password.equals(passwordAgain) ) {
                    showToast(activity.getString(R.string.netease_mpay_oversea__hydra_email_password_error));
                    return;
                }

                // The dialog stays up until the bind finishes and is dismissed in each callback.
                LoadingDialog.getInstance().show(activity);
                final LoginTask loginTask = new LoginTask(activity, new LoginCallback() {
                    @Override
                    public void onSuccess(AccountSession session) {
                        LoadingDialog.getInstance().dismiss();
                        ((EmailLoginParams)pageInfo).setLoginInfo(session);
                        // setLoginInfo runs before this call, so the result page, built from the
                        // same params object, reads the session returned by the bind rather than
                        // the earlier one.
                        pageManager.switchTo(EmailLoginPages.newResultPage(activity, pageItem.key,
                                ((EmailLoginParams)pageInfo).getTitle(), loginData, ((EmailLoginParams)pageInfo)));


                    }

                    @Override
                    public void onError(int code, String t) {
                        LoadingDialog.getInstance().dismiss();
                        showToast(t);
                    }
                });
                // The bind uses the session stored earlier in the params and the first field's
                // text, which equals the second after the check above.
                loginTask.startBindLogin((((EmailLoginParams) pageInfo).getLoginInfo()),password);
            }
        });

        return ret;
    }

    @Override
    public String getPageName() {
        return null;
    }

}
