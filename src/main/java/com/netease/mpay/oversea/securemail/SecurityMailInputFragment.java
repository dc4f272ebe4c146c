/*
 * Lets the user type an email address for one secure-mail flow, and pageItem.cacheId picks which
 * one: setting, changing (the old or new address), unbinding or recovering. createView loads the
 * stored account and fills in the hint and tips for that flow. It also wires up the back, clear
 * and next buttons. On next, the trimmed input is checked for emptiness and format, stored as
 * loginName in a new loginData and sent through MailBindRequest with the flow's send method. The
 * callback then moves to the next step page, hands login success or failure to the flow handler,
 * or shows an error dialog, and getPageName gives the tracking name for each flow.
 */
package com.netease.mpay.oversea.securemail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.http.api.ApiResponse;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.login.flow.AbstractLoginCallback;
import com.netease.mpay.oversea.securemail.request.MailBindRequest;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.LoginFlowHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.ui.page.PageItem;
import com.netease.mpay.oversea.widget.DrawableUtils;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;

public class SecurityMailInputFragment extends BasePage {
    private EditText mailInput;
    private AccountInfo2 account;


    /**
     * Null or empty input is rejected first. matches() has to cover the whole string: a local part
     * of letters, digits and _.+-, one @, a domain label of letters, digits and hyphens, a dot,
     * then letters, digits, dots or hyphens. For example, a.b+c@mail-x.co.uk passes, while
     * user@localhost fails because it has no dot after the @.
     */
    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        try {
            String pat = "(^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$)";
            return email.matches(pat);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * SecureMailSteps picks the step after this page from pageItem and loginData, which by now
     * holds the entered address. A null result means there is no further step, so the user stays
     * on this page. Otherwise the next page is marked loaded before the switch.
     */
    private void onBindSuccess() {
        PageItem page = SecureMailSteps.nextStep(pageItem, loginData);
        if (page == null) {
            return;
        }
        page.loaded = true;
        pageManager.switchTo(page);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Keeps the keyboard hidden when the page opens, and pans the window instead of resizing
        // it when the keyboard does show.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // May be null when no account is stored. In that case the request sends an empty user id
        // and token, and getPageName returns null.
        account = new AccountLoader(activity, SdkContext.getInstance().getGameId()).userStore().load();

        View view = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__security_mail_input, container, false);

        final ImageView backButton = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_back));
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Back returns to the tab named in pageInfo only when that tab is home or switch.
                // Any other tab, or none, falls back to the security_email page.
                if(pageInfo != null && pageInfo.tabName != null &&
                        (pageInfo.tabName.equals("home") ||pageInfo.tabName.equals("switch"))
                ){
                    pageManager.switchByName(pageInfo.tabName);
                }else{

                    pageManager.switchByName("security_email");

                }

                Tracker.getInstance().trackClick(backButton.getContext(), "return");
            }
        });
        // When pageItem has no tab name, the back button is removed altogether.
        if (TextUtils.isEmpty(pageItem.tabName)) {
            backButton.setVisibility(View.GONE);
        }

        TextView titleTv = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_title));
        titleTv.setText(pageInfo.text);

        final TextView tips = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__tips));
        mailInput = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__mail_input));

        StringBuilder sb = new StringBuilder();
        // cacheId picks the hint and the tips text. 101 and 113 differ only in their hint, and 131
        // and 111 differ only in their tips. An id that is not listed here, such as 112, leaves
        // whatever the layout already holds.
        switch (pageItem.cacheId) {
            case 101: // 设置安全邮箱
                mailInput.setHint(SkinManager.getInstance().mapResourceId(R.string.netease_mpay_oversea__safe_mail_setting_hint));
                tips.setText(sb.append(activity.getString(R.string.netease_mpay_oversea__safe_mail_setting_tips)).append("\n")
                        .append(activity.getString(R.string.netease_mpay_oversea__safe_mail_promise)).toString());
                break;
            case 113: // 修改时输入新邮箱
                mailInput.setHint(SkinManager.getInstance().mapResourceId(R.string.netease_mpay_oversea__safe_mail_new_hint));
                tips.setText(sb.append(activity.getString(R.string.netease_mpay_oversea__safe_mail_setting_tips)).append("\n")
                        .append(activity.getString(R.string.netease_mpay_oversea__safe_mail_promise)).toString());
                break;
            case 131: // 解绑时输入原邮箱
                mailInput.setHint(activity.getString(R.string.netease_mpay_oversea__safe_mail_retrieving_hint));
                tips.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_unbind_email_tips));
                break;
            case 111: // 修改时输入原邮箱
                mailInput.setHint(activity.getString(R.string.netease_mpay_oversea__safe_mail_retrieving_hint));
                tips.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_edit_email_tips));
                break;
            case 121: // 通过邮箱找回
                mailInput.setHint(SkinManager.getInstance().mapResourceId(R.string.netease_mpay_oversea__safe_mail_retrieving_hint));
                // The recover tips text depends on SdkContext.isHiddenGuest().
                if (!SdkContext.getInstance().isHiddenGuest()) {
                    sb.append(activity.getString(R.string.netease_mpay_oversea__safe_mail_retrieving_tips));
                } else {
                    sb.append(activity.getString(R.string.netease_mpay_oversea__safe_mail_retrieving_with_bind_tips));
                }
                tips.setText(sb.toString());
                break;
            default:
                break;
        }
        final TextView deleteButton = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__email_delete));
        // Starts hidden. The text watcher below shows it only while the field holds text, and
        // tapping it empties the field, which hides it again.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                mailInput.setText("");
            }
        });
        final Button button = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__positive_button));
        button.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Trimmed, so input of only spaces counts as empty, and surrounding spaces never
                // reach the format check or the request. Empty input shows the field's own hint as
                // the dialog message; bad format shows the format error. Either way nothing is
                // sent.
                String input = mailInput.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    //输入框为空，提示输入
                    DialogBuilder.create(activity, mailInput.getHint().toString()).show();
                } else if (!isValidEmail(input)) {
                    //邮箱格式错误
                    DialogBuilder.create(activity, activity.getString(SkinManager.getInstance().mapResourceId(R.string.netease_mpay_oversea__safe_mail_format_error))).show();
                } else {
                    // loginData is replaced rather than changed in place. It keeps its request and
                    // callback, and the entered address becomes loginName, which both the send
                    // call below and onBindSuccess read.
                    loginData = new TransmissionData.LoginData(loginData.request, input, loginData.getCallback());

                    // The loading dialog goes up before sending. Each callback dismisses it, and
                    // the default branch below dismisses it when no request goes out.
                    LoadingDialog.getInstance().show(activity);
                    // With no stored account, empty strings take the place of the user id and
                    // token.
                    MailBindRequest request = new MailBindRequest(activity,
                            SdkContext.getInstance().getGameId(),
                            account != null ? account.userId : "",
                            account != null ? account.token : "",
                            new AbstractLoginCallback<ApiResponse>(activity, SdkContext.getInstance().getGameId(), loginData.request) {
                                @Override
                                public void onLoginSuccess(String userId, LoginResult result) {
                                    LoadingDialog.getInstance().dismiss();
                                    if (activity != null) {
                                        if (!activity.isFinishing()) {
                                            result.currentAccountType = LoginType.GUEST;
                                            flowHandler.dispatchEvent(new LoginFlowHandler.LoginSuccessEvent(loginData.request, userId, result), loginData.getCallback());
                                        }
                                    }
                                }

                                @Override
                                public void onFailWithCode(int code, ErrorInfo info) {
                                    LoadingDialog.getInstance().dismiss();
                                    if (activity != null) {
                                        if (!activity.isFinishing()) {
                                            DialogBuilder.create(activity, info, new DialogCallback() {
                                                @Override
                                                public void onConfirm() {
                                                }
                                            }).show();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(ErrorInfo info) {
                                    LoadingDialog.getInstance().dismiss();
                                    if (activity != null) {
                                        if (!activity.isFinishing()) {
                                            flowHandler.dispatchEvent(new LoginFlowHandler.AuthFailEvent(loginData.request, info), loginData.getCallback());
                                        }
                                    }
                                }

                                @Override
                                public void onError(ErrorInfo info) {
                                    LoadingDialog.getInstance().dismiss();
                                    if (activity != null) {
                                        if (!activity.isFinishing()) {
                                            flowHandler.dispatchEvent(new LoginFlowHandler.AuthFailEvent(loginData.request, info), loginData.getCallback());
                                        }
                                    }
                                }

                                @Override
                                public void onSuccess(ApiResponse result) {
                                    LoadingDialog.getInstance().dismiss();
                                    onBindSuccess();
                                }
                            });
                    // Each cacheId maps to one send method. 111 and 112 both send for modify, and
                    // 113, the new-address page, sends for verify. Any other id sends nothing, and
                    // the loading dialog is closed here so it does not stay up.
                    switch (pageItem.cacheId) {
                        case 101:
                            request.sendForBind(loginData.loginName).execute();
                            break;
                        case 113:
                            request.sendForVerify(loginData.loginName).execute();
                            break;
                        case 111:
                            request.sendForModify(loginData.loginName).execute();
                            break;
                        case 112:
                            request.sendForModify(loginData.loginName).execute();
                            break;
                        case 131:
                            request.sendForUnbind(loginData.loginName).execute();
                            break;
                        case 121:
                            request.sendForRecover(loginData.loginName).execute();
                            break;
                        default:
                            LoadingDialog.getInstance().dismiss();
                            break;
                    }
                }
                // The click is recorded on every tap, including taps that validation rejected.
                Tracker.getInstance().trackClick(button.getContext(), "next");
            }
        });
        mailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            private void updateDeleteButton(String text) {
                if (!TextUtils.isEmpty(text)) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable is treated as empty, which hides the clear button.
                updateDeleteButton(s != null ? s.toString() : "");
            }
        });
        // Registers the field with the tracker as the enter_email input.
        Tracker.getInstance().trackInput(mailInput, "enter_email");
        return view;
    }

    @Override
    public void onTouchEvent(MotionEvent ev) {
        // Only finger-down events are checked. A touch outside the field hides the keyboard.
        // Touches that come before createView has set mailInput are ignored.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mailInput == null)
                return;
            if (DrawableUtils.isTouchOutside(mailInput, ev)) {
                DrawableUtils.hideSoftInput(activity);
            }
        }
    }

    @Override
    public String getPageName(){
        // With no stored account, no page name is reported. Ids not in the list, 112 among them,
        // give an empty string.
        if (account == null){
            return null;
        }
        switch (pageItem.cacheId) {
            case 111:
                return "modify_backup_email_enter";
            case 131:
                return "unbind_backup_enter";
            case 101:
                return "set_backup_email_enter";
            case 113:
                return "modify_backup_email_change";
            case 121:
                return "recover_enter";
            default:
                return "";
        }
    }
}
