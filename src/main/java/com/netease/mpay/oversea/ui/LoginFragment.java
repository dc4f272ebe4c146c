/*
 * Hosts the login flow in one activity, moving between automatic login and page fragments held by
 * a PageManager. onCreate reads the transmitted LoginData and an initial login_type, then
 * autoLogin either signs in silently or shows the home page. loginType tracks the state, and that
 * state steers back presses, logout and failure routing. Pages report user choices through the
 * LoginListener. Bind results come back through an MpayLoginCallback and end with the caller's
 * callback and finishActivity. buildLoginChannels turns account configs into channel button items.
 */
package com.netease.mpay.oversea.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.init.config.GameConfig2.AccountConfig;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.login.ChannelSupport;
import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.loginchannel.LoginPageFactory;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.page.PageFragment;
import com.netease.mpay.oversea.ui.page.PageManager;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class LoginFragment extends BaseActivityPage {

    private static final LoginType loginBind = LoginType.LOGIN_BIND;
    protected TransmissionData.LoginData loginData;
    /**
     * 0 is automatic login, 1 the home page, 2 the more page and 3 the quick-login page. The
     * intent may preset it, and each show method sets its own value.
     */
    private int loginType = 0;
    private PageManager fragmentHost;
    /**
     * Last failure code and extra from a bind attempt, starting at 10003 and 102; onRequestResult
     * forwards them in a LoginBindAction.
     */
    private int errorCode = 10003;
    private int errorExtra = 102;

    @Override
    public boolean onBackPressed() {
        // On the home page, back leaves the page flow through a LoginNavigation event that carries
        // the caller's callback. In other states it only asks the current PageFragment to hide
        // itself, and the press is always consumed.
        if (loginType == 1) {
            flowHandler.dispatchEvent(new LoginFlowHandler.LoginNavigation(), loginData.getCallback());
        } else {
            Fragment fragment = fragmentHost.getFragment();
            if (fragment instanceof PageFragment) {
                ((PageFragment) fragment).hidePage();
            }
        }
        return true;
    }

    public LoginFragment(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = this.activity.getIntent();
        try {
            Bundle b = intent.getBundleExtra("data");
            loginData = b.getParcelable("data");
            // This read sits inside the same try, so a failure reading the bundle leaves loginType
            // at its default of 0.
            loginType = intent.getIntExtra("login_type", 0);
        } catch (Exception e) {
            Logger.error(e);
        }

        // Without data or a callback there is nothing to report to, so the flow navigates on with
        // a null callback before any view or PageManager exists.
        if (loginData == null || loginData.getCallback() == null) {
            flowHandler.dispatchEvent(new LoginFlowHandler.LoginNavigation(), null);
            return;
        }
        LoadingDialog.getInstance().show(this.activity);
        View realView = SkinManager.getInstance().inflate(this.activity, R.layout.netease_mpay_oversea__channel_login, null, false);
        this.activity.setContentView(realView);

        // Pages are swapped inside the content container of the inflated channel-login layout.
        fragmentHost = new PageManager(this.activity, R.id.netease_mpay_oversea__channel_login_content);

        autoLogin();
    }

    private void showLoginPage() {
        loginType = 1;
        fragmentHost.switchTo(LoginPageFactory.createHomePage(loginData, listener));
    }

    private void showMoreLogin() {

        loginType = 2;
        fragmentHost.switchTo(LoginPageFactory.createMorePage(loginData, listener));

    }

    private void showQuickLogin() {
        loginType = 3;
        fragmentHost.switchTo(LoginPageFactory.createQuickLoginPage(loginData, listener));
    }

    private void autoLogin() {
        boolean useAutoLogin = LoginHelper.isAutoLoginEnabled(activity, SdkContext.getInstance().getGameId());
        // The home page appears only when auto login is disabled and the intent asked for a page.
        // For example, login_type 2 with auto login off gives the home page with loginType 1. With
        // auto login on, loginType is reset to 0 and the result goes straight to the caller's
        // callback, bypassing handleFailure.
        if ((!useAutoLogin) && loginType != 0) {
            showLoginPage();
        } else {
            loginType = 0;
            LoginHelper.autoLogin(activity, SdkContext.getInstance().getGameId(), loginData.getCallback());
        }
    }

    private void restoreAccount() {
        // Only success is forwarded, followed by finishing this activity. Failure, dialog finish
        // and logout from the restore screen are ignored.
        MpayLoginCallback reactiveCallback = new MpayLoginCallback() {
            @Override
            public void onFailure(int resultCode, String msg, int extra) {

            }

            @Override
            public void onLoginSuccess(final User user) {
                if (loginData != null && loginData.getCallback() != null) {
                    loginData.getCallback().onLoginSuccess(user);
                }
                flowHandler.finishActivity();
            }

            @Override
            public void onDialogFinish(final User user) {
            }

            @Override
            public void onUserLogout() {
            }
        };
        TransmissionData.LoginData logData = new TransmissionData.LoginData(LoginType.RESTORE_ACCOUNT, reactiveCallback);
        ActivityLauncher.launchRestoreAccount(activity, logData);
    }

    /**
     * Routes a bind failure by state. In state 0 it reports and finishes if auto login is enabled,
     * and otherwise falls back to the home page. On a page it ends the flow only for code 1008 and
     * leaves the page open for other codes. Any other state reports and finishes.
     */
    private void handleFailure(int resultCode, String msg, int extra) {
        this.errorCode = resultCode;
        switch (loginType) {
            case 0:
                if (LoginHelper.isAutoLoginEnabled(activity, SdkContext.getInstance().getGameId())) {
                    if (loginData != null && loginData.getCallback() != null) {
                        loginData.getCallback().onFailure(resultCode, msg, extra);
                    }
                    flowHandler.finishActivity();
                } else {
                    showLoginPage();
                }
                break;
            case 1:
            case 2:
            case 3:
                if (resultCode == 1008) {
                    if (loginData != null && loginData.getCallback() != null) {
                        loginData.getCallback().onFailure(resultCode, msg, extra);
                    }
                    flowHandler.finishActivity();
                }
                break;
            default:
                if (loginData != null && loginData.getCallback() != null) {
                    loginData.getCallback().onFailure(resultCode, msg, extra);
                }
                flowHandler.finishActivity();
                break;
        }

    }

    /**
     * Created with the fragment, so it already exists when the show methods pass it to the page
     * factories.
     */
    private LoginListener listener = new LoginListener() {
        @Override
        public void onShowLoginPage() {
            showLoginPage();
        }

        @Override
        public void onQuickLogin(AccountInfo2 account) {
            // The quick-login activity gets only the account's user id and no callback.
            TransmissionData.LoginData ld = new TransmissionData.LoginData(LoginType.QUICK_LOGIN, account.userId, null);
            ActivityLauncher.launchQuickLogin(activity, ld);
        }

        @Override
        public void onRestoreAccount() {
            restoreAccount();
        }

        @Override
        public void onChannelSelected(com.netease.mpay.oversea.data.model.LoginType type) {
            // 页内跳转
            if (type == com.netease.mpay.oversea.data.model.LoginType.QUICK_LOGIN) {
                showQuickLogin();
            } else if (type == com.netease.mpay.oversea.data.model.LoginType.MORE) {
                showMoreLogin();
            } else {
                // Every other channel starts a bind through LoginHelper with the channel's code,
                // and its outcome returns through this callback.
                MpayLoginCallback sdkCallback = new MpayLoginCallback() {

                    @Override
                    public void onLoginSuccess(User user) {
                        if (loginData != null && loginData.getCallback() != null) {
                            loginData.getCallback().onLoginSuccess(user);
                        }
                        flowHandler.finishActivity();
                    }

                    @Override
                    public void onUserLogout() {
                        // A logout during automatic login restarts the initial screen with the
                        // same LoginData instead of telling the caller. Either way this activity
                        // finishes.
                        if (loginType == 0) {
                            ActivityLauncher.launchInitial(activity, loginData);
                        } else {
                            if (loginData != null && loginData.getCallback() != null) {
                                loginData.getCallback().onUserLogout();
                            }
                        }
                        flowHandler.finishActivity();
                    }

                    @Override
                    public void onFailure(int resultCode, String msg, int extra) {
                        // Recorded before routing, so a later onRequestResult reports this
                        // failure.
                        errorExtra = extra;
                        errorCode = resultCode;
                        handleFailure(resultCode, msg, extra);
                    }

                    @Override
                    public void onDialogFinish(User user) {
                        if (loginData != null && loginData.getCallback() != null) {
                            loginData.getCallback().onDialogFinish(user);
                        }
                        flowHandler.finishActivity();
                    }

                };
                LoginHelper.loginBind(activity, fragmentHost, type.getCode(), sdkCallback);
            }
        }


        @Override
        public void onRequestResult(final LoginFlowHandler.LoginEvent event) {
            // The ErrorInfo carries the last recorded code with an empty message. Before any
            // failure, the code is 10003 and the extra is 102.
            flowHandler.dispatchEvent(new LoginFlowHandler.LoginBindAction(event.loginType, new ErrorInfo(errorCode, ""), errorExtra), loginData.getCallback());
        }
    };

    public static ArrayList<ChannelItem<ChannelItem.ButtonHolder>> buildLoginChannels(final Context context, final String userName, final List<AccountConfig> list, boolean showMore, boolean isLandscape) {
        ArrayList<ChannelItem<ChannelItem.ButtonHolder>> accountList = new ArrayList<>();
        // A null context yields an empty list; list itself must be non-null.
        if (context == null) {
            return accountList;
        }
        for (AccountConfig acItem : list) {
            com.netease.mpay.oversea.data.model.LoginType type = acItem.accountType;
            // Drops channels that are disabled or unknown, WeChat or VK without the app installed,
            // and guest while the SDK hides it.
            if (!acItem.enabled || type == com.netease.mpay.oversea.data.model.LoginType.UNKNOWN
                    || (type == com.netease.mpay.oversea.data.model.LoginType.WECHAT && !ChannelSupport.isWechatInstalled(context))
                    || (type == com.netease.mpay.oversea.data.model.LoginType.VK && !ChannelSupport.isVkInstalled(context))
                    || (type == com.netease.mpay.oversea.data.model.LoginType.GUEST && SdkContext.getInstance().isHiddenGuest())) {
                continue;
            }
            ChannelItem.ButtonHolder holder;
            // Steam and PSN need a non-empty id from user settings, which is stored in the holder.
            // Without one, the channel is skipped.
            if (type == com.netease.mpay.oversea.data.model.LoginType.STEAM) {
                String steamId = SdkContext.getUserSettings().getSteamId();
                if (TextUtils.isEmpty(steamId)) {
                    continue;
                }
                holder = new ChannelItem.ButtonHolder(ChannelItem.createChannelButton(context, type, true), steamId);
            } else if (type == com.netease.mpay.oversea.data.model.LoginType.PSN) {
                String psnId = SdkContext.getUserSettings().getPsnId();
                if (TextUtils.isEmpty(psnId)) {
                    continue;
                }
                holder = new ChannelItem.ButtonHolder(ChannelItem.createChannelButton(context, type, true), psnId);
            } else if (type == com.netease.mpay.oversea.data.model.LoginType.INHERIT) {
                // Like Steam and PSN above, the button appears only when the config has the
                // channel's page.
                String inheritId = SdkContext.getUserSettings().getInheritInfo();
                if (TextUtils.isEmpty(inheritId)) {
                    continue;
                }
                holder = new ChannelItem.ButtonHolder(ChannelItem.createChannelButton(context, type, true), inheritId);
            } else {
                holder = new ChannelItem.ButtonHolder(ChannelItem.createChannelButton(context, type, true));
            }

            accountList.add(new ChannelItem<>(type, holder));
        }

        // Landscape holds three buttons and portrait two before a more entry is needed. Because
        // needExtraIcons means at least four or three items, maxBtnCount never exceeds the size,
        // so subList stays in range.
        boolean needExtraIcons = isLandscape ? accountList.size() > 3 : accountList.size() > 2;
        boolean needMore = showMore && needExtraIcons;
        boolean hydraEnabled = SdkContext.getUserSettings().isHydraEnabled();
        int maxBtnCount = (hydraEnabled && isLandscape) ? 3 : 2;

        // For example, landscape with five channels keeps two plus a wide more button when Hydra
        // is off, or three plus an icon more button when it is on. Portrait with three channels
        // keeps two plus an icon more button.
        if (needMore) {
            // Copying the subList view gives a standalone list that the more item is then appended
            // to.
            accountList = new ArrayList<>(accountList.subList(0, maxBtnCount));
        }

        if (needMore) {
            ChannelItem.ButtonHolder holder = isLandscape && !hydraEnabled
                    ? new ChannelItem.ButtonHolder(ChannelItem.createChannelButton(context, com.netease.mpay.oversea.data.model.LoginType.MORE, true))
                    : new ChannelItem.ButtonHolder(ChannelItem.createIconButton(context, com.netease.mpay.oversea.data.model.LoginType.MORE, true));
            accountList.add(new ChannelItem<>(com.netease.mpay.oversea.data.model.LoginType.MORE, holder));
        }

        return accountList;
    }

    /**
     * Callbacks that login pages use to report choices back to this host.
     */
    public interface LoginListener {
        void onChannelSelected(com.netease.mpay.oversea.data.model.LoginType type);

        void onQuickLogin(AccountInfo2 account);

        void onRequestResult(LoginFlowHandler.LoginEvent event);

        void onShowLoginPage();

        void onRestoreAccount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go to whichever page is current, so channel logins started from a page
        // receive them. When the host was never built, nothing is forwarded.
        if (fragmentHost != null && fragmentHost.getFragment() != null) {
            fragmentHost.getFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

}
