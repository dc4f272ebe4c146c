/*
 * A page that lists the current account's login channels in two grids, bound and not yet bound,
 * and lets the user bind or unbind each one. createView loads the account record into bindInfo and
 * runs an AccountLoginTask with its user id and token. The task's success caches the returned
 * bindings and calls refreshLists, which builds the grids on its first call and afterwards refills
 * them through updateLists. A bound Hydra email is left out of the grids and shown in its own
 * section with verify, reset-password and change-email actions. Binding hands off to a channel
 * activity or an email handler, and onActivityResult reloads the account and refreshes. Unbinding
 * asks for confirmation, sends an UnbindRequest, then edits the cached bindings.
 */
package com.netease.mpay.oversea.bind.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.init.config.GameConfig2;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.data.store.AccountManager;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.login.ChannelSupport;
import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.account.model.AccountBindings;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.login.flow.AbstractLoginCallback;
import com.netease.mpay.oversea.login.flow.AccountLoginTask;
import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.network.request.UnbindRequest;
import com.netease.mpay.oversea.network.response.UnbindResponse;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.HydraEmailLoginHandler;
import com.netease.mpay.oversea.ui.LoginFlowHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.ui.select.BindListAdapter;
import com.netease.mpay.oversea.ui.select.DividerItemDecoration;
import com.netease.mpay.oversea.widget.DrawableUtils;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.TextFitUtil;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;

import java.util.ArrayList;

public class BindAccountFragment extends BasePage {

    /**
     * Login type used whenever this page gives up: it is passed in the fallback bind action and in
     * every auth-failure event dispatched here.
     */
    private final static LoginType defaultLoginType = LoginType.BIND_USER;

    private View rootView;
    private RecyclerView unbindList;
    private RecyclerView boundList;
    private BindListAdapter boundAdapter;
    private BindListAdapter unbindAdapter;
    /**
     * Backing lists handed to the adapters. updateLists clears and refills these same instances,
     * so the adapters see the new rows once they are notified.
     */
    private ArrayList<ChannelItem<ChannelItem.ButtonState>> boundItems;
    private ArrayList<ChannelItem<ChannelItem.ButtonState>> unboundItems;
    /**
     * Account whose userId, token, sessionKey and nickname nearly every method reads. It is
     * replaced in onHiddenChanged and onActivityResult and may be null when no account is stored.
     */
    private AccountInfo2 bindInfo;
    private View marginView;
    private View bindLine;

    /**
     * Quick-login requests look up the stored account by loginData.loginName in the quick-login
     * store; other requests load the current user. Either lookup may leave bindInfo null, which
     * createView checks.
     */
    private void loadAccountInfo() {
        if (LoginType.isQuickLoginType(loginData.request)) {
            bindInfo = new AccountLoader(activity,
                    SdkContext.getInstance().getGameId()).quickLoginStore().findByUserId(loginData.loginName);
        } else {
            bindInfo = new AccountLoader(activity, SdkContext.getInstance().getGameId()).userStore().load();
        }
    }

    /**
     * Needs a non-null bindInfo and bindings already cached for its userId. The first call, with
     * unbindList still null, finds the views, sets up layout managers, decorations and adapters.
     * Later calls only refill the data through updateLists.
     */
    private void refreshLists() {
        // Dismisses the loading dialog and reveals the content block that createView hid, so the
        // page appears only once bindings are known.
        showContent(rootView);
        if (unbindList == null) {
            AccountBindings accountBindings = SdkContext.getUserSettings().getBindings(bindInfo.userId);
            unboundItems = new ArrayList<>();
            boundItems = new ArrayList<>();
            boolean hydraEmailBound = false;
            // A channel is skipped if its config is disabled, if it is GUEST, INHERIT or UNKNOWN,
            // or if it is WeChat or VK and that app is not installed. For example, an enabled VK
            // config on a device without VK never gets a row.
            for (GameConfig2.AccountConfig config : SdkContext.getUserSettings().getAccountConfigs()) {
                final com.netease.mpay.oversea.data.model.LoginType channel = config.accountType;
                if (!config.enabled
                        || com.netease.mpay.oversea.data.model.LoginType.GUEST == channel
                        || com.netease.mpay.oversea.data.model.LoginType.INHERIT == channel
                        || com.netease.mpay.oversea.data.model.LoginType.UNKNOWN == channel
                        || (com.netease.mpay.oversea.data.model.LoginType.WECHAT == channel && !ChannelSupport.isWechatInstalled(activity))
                        || (com.netease.mpay.oversea.data.model.LoginType.VK == channel && !ChannelSupport.isVkInstalled(activity))) {
                    continue;
                }
                boolean bound = accountBindings.hasBinding(channel);
                // A bound Hydra email is shown in its own section instead of the lists
                if (com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL == channel && bound) {
                    hydraEmailBound = true;
                    continue;
                }
                String displayName = accountBindings.getNickname(channel);
                // Bound channels get a compact icon button and unbound ones a full channel button.
                // Both carry the nickname, the bound flag and the change-binding setting.
                if (bound) {
                    ChannelItem.ButtonState buttonState = new ChannelItem.ButtonState(
                            ChannelItem.createIconButton(activity, channel, false), displayName,
                            bound, SdkContext.getUserSettings().isChangeBindingEnabled());
                    boundItems.add(new ChannelItem<>(channel, buttonState));
                } else {
                    ChannelItem.ButtonState buttonState = new ChannelItem.ButtonState(
                            ChannelItem.createChannelButton(activity, channel, false),
                            displayName, bound,
                            SdkContext.getUserSettings().isChangeBindingEnabled());
                    unboundItems.add(new ChannelItem<>(channel, buttonState));
                }

            }

            // Looked up in this page's own view: the answer may come after another page (such as
            // the e-mail verify page) has taken this page's place.
            unbindList = rootView.findViewById(SkinManager.getInstance()
                    .mapResourceId(R.id.netease_mpay_oversea__unbind_list));
            boundList = rootView.findViewById(SkinManager.getInstance()
                    .mapResourceId(R.id.netease_mpay_oversea__bound_list));

            // If either grid is missing from the layout, the page falls back to a bind action
            // instead of showing lists.
            if (unbindList == null || boundList == null) {
                flowHandler.dispatchEvent(new LoginFlowHandler.LoginBindAction(defaultLoginType), loginData.getCallback());
                return;
            }

            updateEmailSection(hydraEmailBound, accountBindings);

            // The divider and margin only make sense when something sits above them. With no bound
            // channels and no bound email both are hidden; one bound channel or a bound email
            // shows them.
            if (!hydraEmailBound && boundItems.isEmpty()) {
                bindLine.setVisibility(View.GONE);
                marginView.setVisibility(View.GONE);
            } else {
                bindLine.setVisibility(View.VISIBLE);
                marginView.setVisibility(View.VISIBLE);
            }

            // Grid width comes from a resource flag: one column by default, two when the landscape
            // flag is true.
            int itemCountPerLine = 1;
            if (activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape)) {
                itemCountPerLine = 2;
            }
            unbindList.setLayoutManager(new GridLayoutManager(activity, itemCountPerLine));
            boundList.setLayoutManager(new GridLayoutManager(activity, itemCountPerLine));
            // The same padding dimension is passed as both spacing arguments of each grid's
            // decoration.
            int size = activity.getResources().getDimensionPixelSize(SkinManager.getInstance()
                    .mapResourceId(R.dimen.netease_mpay_oversea__padding_4));
            unbindList.addItemDecoration(new DividerItemDecoration(itemCountPerLine, size, size));
            boundList.addItemDecoration(new DividerItemDecoration(itemCountPerLine, size, size));

            // Both adapters get the same listener, so a row in either grid can bind or unbind.
            // Each action is tracked as "bind_" or "unbind_" followed by the channel id.
            unbindAdapter = new BindListAdapter(activity,
                    R.layout.netease_mpay_oversea__unbind_item,
                    unboundItems, new BindListAdapter.BindActionListener() {
                @Override
                public void onBind(ChannelItem<ChannelItem.ButtonState> data) {
                    startBindLogin(data.channel);
                    Tracker.getInstance().trackEvent(activity, "bind_" + data.channel.getId());
                }

                @Override
                public void onUnbind(ChannelItem<ChannelItem.ButtonState> data) {
                    unbindAccount(data.channel);
                    Tracker.getInstance().trackEvent(activity, "unbind_" + data.channel.getId());
                }
            });

            boundAdapter = new BindListAdapter(activity,
                    R.layout.netease_mpay_oversea__boud_item,
                    boundItems, new BindListAdapter.BindActionListener() {
                @Override
                public void onBind(ChannelItem<ChannelItem.ButtonState> data) {
                    startBindLogin(data.channel);
                    Tracker.getInstance().trackEvent(activity, "bind_" + data.channel.getId());
                }

                @Override
                public void onUnbind(ChannelItem<ChannelItem.ButtonState> data) {
                    unbindAccount(data.channel);
                    Tracker.getInstance().trackEvent(activity, "unbind_" + data.channel.getId());
                }
            });

            boundList.setAdapter(boundAdapter);
            unbindList.setAdapter(unbindAdapter);
        } else if (unbindAdapter != null) {
            updateLists();
        }
    }

    /**
     * Rebuilds both item lists with the same filtering and split as refreshLists, but into the
     * existing lists. It requires refreshLists to have created the adapters first and bindInfo to
     * be non-null.
     */
    private void updateLists() {
        AccountBindings accountBindings = SdkContext.getUserSettings().getBindings(bindInfo.userId);
        unboundItems.clear();
        boundItems.clear();
        boolean hydraEmailBound = false;
        for (GameConfig2.AccountConfig config : SdkContext.getUserSettings().getAccountConfigs()) {
            final com.netease.mpay.oversea.data.model.LoginType channel = config.accountType;
            if (!config.enabled
                    || com.netease.mpay.oversea.data.model.LoginType.GUEST == channel
                    || com.netease.mpay.oversea.data.model.LoginType.INHERIT == channel
                    || com.netease.mpay.oversea.data.model.LoginType.UNKNOWN == channel
                    || (com.netease.mpay.oversea.data.model.LoginType.WECHAT == channel && !ChannelSupport.isWechatInstalled(activity))
                    || (com.netease.mpay.oversea.data.model.LoginType.VK == channel && !ChannelSupport.isVkInstalled(activity))) {
                continue;
            }
            boolean bound = accountBindings.hasBinding(channel);
            if (com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL == channel && bound) {
                hydraEmailBound = true;
                continue;
            }
            String displayName = accountBindings.getNickname(channel);

            if (bound) {
                ChannelItem.ButtonState buttonState = new ChannelItem.ButtonState(
                        ChannelItem.createIconButton(activity, channel, false), displayName,
                        bound, SdkContext.getUserSettings().isChangeBindingEnabled());
                boundItems.add(new ChannelItem<>(channel, buttonState));
            } else {
                ChannelItem.ButtonState buttonState = new ChannelItem.ButtonState(
                        ChannelItem.createChannelButton(activity, channel, false),
                        displayName, bound,
                        SdkContext.getUserSettings().isChangeBindingEnabled());
                unboundItems.add(new ChannelItem<>(channel, buttonState));
            }

        }

        // The email section and divider are recomputed too, because a bind or unbind can add or
        // remove the bound email.
        updateEmailSection(hydraEmailBound, accountBindings);

        if (!hydraEmailBound && boundItems.isEmpty()) {
            bindLine.setVisibility(View.GONE);
            marginView.setVisibility(View.GONE);
        } else {
            bindLine.setVisibility(View.VISIBLE);
            marginView.setVisibility(View.VISIBLE);
        }
        // The whole contents were replaced, so both adapters are told to redraw everything.
        boundAdapter.notifyDataSetChanged();
        unbindAdapter.notifyDataSetChanged();
    }

    private void showContent(View rootView) {
        LoadingDialog.getInstance().dismiss();
        if (rootView == null) {
            return;
        }
        rootView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__content))
                .setVisibility(View.VISIBLE);
    }

    /**
     * Hides the content block until the bindings query answers. A null root view is ignored, as in
     * showContent.
     */
    protected void hideContent(View rootView) {
        if (rootView == null) {
            return;
        }
        rootView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__content))
                .setVisibility(View.GONE);
    }


    /**
     * Queries the account's bindings using the given credentials and bindInfo.loginType. On
     * success the bindings are stored under userId before refreshLists runs, because refreshLists
     * reads them back from the user settings.
     */
    protected void bindAccount(final String userId, final String token) {
        AccountLoginTask task = new AccountLoginTask(activity, SdkContext.getInstance().getGameId(),
                loginData.request, userId, token, bindInfo.loginType, false,
                new AbstractLoginCallback<AccountBindings>(activity, SdkContext.getInstance().getGameId(),
                        loginData.request) {
                    @Override
                    public void onSuccess(AccountBindings result) {
                        // Each callback returns early if the activity is gone or finishing, since
                        // the task can answer after the page has closed.
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        SdkContext.getUserSettings().putBindings(userId, result);
                        refreshLists();
                    }

                    @Override
                    public void onFailWithCode(int code, ErrorInfo error) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // A coded failure shows the error. Confirming it ends the flow with the
                        // configured close result.
                        DialogBuilder.create(activity, error, new DialogCallback() {
                            @Override
                            public void onConfirm() {
                                flowHandler.dispatchEvent(new LoginFlowHandler.LoginNavigation(SdkContext.getUserSettings().getCloseResult()),
                                        loginData.getCallback());
                            }
                        }).show();
                    }

                    @Override
                    public void onLoginSuccess(String userId, LoginResult loginResult) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // A login result from this task is reported as a switch-account success
                        // with the current account type set to GUEST.
                        loginResult.currentAccountType = com.netease.mpay.oversea.data.model.LoginType.GUEST;
                        flowHandler.dispatchEvent(new LoginFlowHandler.LoginSuccessEvent(com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT,
                                userId, loginResult), loginData.getCallback());
                    }

                    @Override
                    public void onFailure(ErrorInfo error) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // Plain failures and errors are both reported as an auth failure under the
                        // default bind type.
                        flowHandler.dispatchEvent(new LoginFlowHandler.AuthFailEvent(defaultLoginType, error),
                                loginData.getCallback());
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        flowHandler.dispatchEvent(new LoginFlowHandler.AuthFailEvent(defaultLoginType, error),
                                loginData.getCallback());
                    }
                });
        task.execute();
    }

    /**
     * Nothing is sent until the user confirms. The confirm button sends an UnbindRequest with
     * bindInfo's userId and token for the given channel, and cancel does nothing.
     */
    private void unbindAccount(final com.netease.mpay.oversea.data.model.LoginType channel) {
        DialogBuilder.create(activity, activity.getString(R.string.netease_mpay_oversea__unbind_warning),
                        activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                new UnbindRequest(activity, SdkContext.getInstance().getGameId(),
                                        bindInfo.userId, bindInfo.token, channel,
                                        new AbstractLoginCallback<UnbindResponse>(activity, SdkContext.getInstance().getGameId(),
                                                loginData.request) {
                                            @Override
                                            public void onFailWithCode(int code, ErrorInfo error) {
                                                // After a coded failure is acknowledged, the page
                                                // goes back only when the account's session exists
                                                // but its access token is empty.
                                                DialogBuilder.create(activity, error,  new DialogCallback() {
                                                    @Override
                                                    public void onConfirm() {
                                                        if (bindInfo != null) {
                                                            AccountSession accountSession = AccountManager.getInstance(activity,
                                                                    SdkContext.getInstance().getGameId()).findSession(bindInfo.sessionKey);
                                                            if (accountSession != null && TextUtils.isEmpty(accountSession.accessToken)) {
                                                                pageManager.back();
                                                            }
                                                        }
                                                    }
                                                }).show();
                                            }

                                            @Override
                                            public void onSuccess(UnbindResponse result) {
                                                DialogBuilder.create(activity, activity.getString(R.string.netease_mpay_oversea__unbind_success)).show();
                                                // Marks bindings as changed before the local update,
                                                // so callers of the user settings can tell an unbind
                                                // happened.
                                                SdkContext.getUserSettings().setBindingChanged(true);

                                                // bindInfo takes the server's list of bound types.
                                                // The cached bindings drop the channel from both
                                                // collections and are stored again, so updateLists
                                                // can redraw without another network query.
                                                bindInfo.boundLoginTypes = result.boundAccountTypes;
                                                AccountBindings accountBindings = SdkContext.getUserSettings().getBindings(bindInfo.userId);
                                                accountBindings.bindingsByType.remove(channel);
                                                accountBindings.accountTypes.remove(channel);
                                                SdkContext.getUserSettings().putBindings(bindInfo.userId, accountBindings);
                                                updateLists();

                                            }

                                            @Override
                                            public void onError(ErrorInfo error) {
                                                flowHandler.dispatchEvent(new LoginFlowHandler.AuthFailEvent(defaultLoginType, error),
                                                        loginData.getCallback());
                                            }

                                            @Override
                                            public void onLoginSuccess(String userId, LoginResult loginResult) {
                                                loginResult.currentAccountType = com.netease.mpay.oversea.data.model.LoginType.GUEST;
                                                flowHandler.dispatchEvent(new LoginFlowHandler.LoginSuccessEvent(com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT,
                                                                userId, loginResult),
                                                        loginData.getCallback());
                                            }

                                            @Override
                                            public void onFailure(ErrorInfo error) {
                                                flowHandler.dispatchEvent(new LoginFlowHandler.AuthFailEvent(defaultLoginType, error),
                                                        loginData.getCallback());
                                            }
                                        }). execute();
                            }
                        },
                        activity.getString(R.string.netease_mpay_oversea__confirm_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
    }

    /**
     * Shows the email block only when a Hydra email is bound. Its title is the session's email
     * masked by TextFitUtil, falling back to bindInfo.nickname when no session or email is found.
     */
    private void updateEmailSection(boolean hydraEmailBound, AccountBindings bindings) {
        View hydraEmail = rootView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__hydra_email));
        hydraEmail.setVisibility(hydraEmailBound ? View.VISIBLE : View.GONE);

        if (hydraEmailBound) {
            TextView titleView = hydraEmail.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__bind_title));
           
            AccountSession accountSession = AccountManager.getInstance(activity,
                    SdkContext.getInstance().getGameId()).findSession(bindInfo.sessionKey);
            if (accountSession != null && !TextUtils.isEmpty(accountSession.email)) {
                titleView.setText(TextFitUtil.maskEmail(accountSession.email));
            } else {
                titleView.setText(bindInfo.nickname);
            }

            TextView emailVerify = hydraEmail.findViewById(SkinManager.getInstance()
                    .mapResourceId(R.id.netease_mpay_oversea__email_verify));
            // Null bindings count as unverified. Verified accounts get a reset-password link, and
            // unverified ones a verify-email link.
            boolean verified = bindings != null
                    && bindings.isEmailVerified(com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL);
            String emailVerifiedText = verified ?  activity.getString(R.string.netease_mpay_oversea__reset_password)
                    :  activity.getString(R.string.netease_mpay_oversea__go_verify_email);

            // The width limit for the link text depends on orientation: the 120 dimension in
            // landscape, the 95 dimension otherwise.
            int maxWidth = isLandscape(activity) ? SkinManager.getInstance().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_width_120)
                    : SkinManager.getInstance().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_width_95);
            TextFitUtil.autoFitText(emailVerifiedText, emailVerify, maxWidth, 18, 1.5f);

            int highlightColor = SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__usercenter_email_privacy_highlight);
            // If building the highlighted link span throws, the same text is set without styling.
            try {
                CharSequence span = TextFitUtil.applyLinkSpans(emailVerifiedText,
                        new int[]{highlightColor},
                        new String[]{emailVerifiedText}, null);
                emailVerify.setText(span);
            } catch (Exception e) {
                emailVerify.setText(emailVerifiedText);
            }
            emailVerify.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    if (verified) {
                        launchFlow(com.netease.mpay.oversea.login.LoginType.BIND_RESET_PWD);
                    } else {
                        launchEmailFlow(com.netease.mpay.oversea.login.LoginType.BIND_VERIFY_EMAIL);
                    }
                }
            });

            TextView bindStatus = hydraEmail.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__bind_status));
            // With change-binding enabled the status reads as a change-email button, styled like
            // the email channel, that opens the email bind login. Otherwise it is a non-clickable
            // "bound" label.
            boolean bindFlag = SdkContext.getUserSettings().isChangeBindingEnabled();
            int bindText = bindFlag ? SkinManager.getInstance().mapResourceId(R.string.netease_mpay_oversea__change_email) : SkinManager.getInstance().mapResourceId(R.string.netease_mpay_oversea__bound);
            bindStatus.setText(bindText);
            bindStatus.setClickable(bindFlag);
            if (bindFlag) {
                DrawableUtils.applyChannelStyle(com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL, bindStatus.getBackground(), bindStatus);
                bindStatus.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        startBindLogin(com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL);
                    }
                });
            }
        }
    }

    /**
     * Starts the reset-password flow for the session's email on this page. It passes 34, the value
     * onActivityResult matches to refresh the lists.
     */
    private void launchFlow(com.netease.mpay.oversea.login.LoginType type) {
        AccountSession accountSession = AccountManager.getInstance(activity,
                SdkContext.getInstance().getGameId()).findSession(bindInfo.sessionKey);
        HydraEmailLoginHandler hydraEmailLoginHandler = new HydraEmailLoginHandler(activity, pageManager, 34,
                new TransmissionData.LoginData(type, null));
        hydraEmailLoginHandler.loginWithUi(pageItem.key, accountSession, accountSession.email);
    }

    /**
     * Same as launchFlow but calls the handler's bindAccount path, which is used for email
     * verification. The 34 again leads to a refresh in onActivityResult.
     */
    private void launchEmailFlow(com.netease.mpay.oversea.login.LoginType type) {
        AccountSession accountSession = AccountManager.getInstance(activity,
                SdkContext.getInstance().getGameId()).findSession(bindInfo.sessionKey);
        HydraEmailLoginHandler hydraEmailLoginHandler = new HydraEmailLoginHandler(activity, pageManager, 34,
                new TransmissionData.LoginData(type, null));
        hydraEmailLoginHandler.bindAccount(pageItem.key, accountSession, accountSession.email);
    }

    /**
     * Quick-login requests keep their own request type and login name; other requests bind as
     * BIND_USER with no name. Hydra email goes through the email handler with 27, which
     * onActivityResult matches; other channels launch an activity chosen by channel id.
     */
    private void startBindLogin(com.netease.mpay.oversea.data.model.LoginType channel) {
        boolean quickLoginType = LoginType.isQuickLoginType(loginData.request);
        TransmissionData.LoginData bindData = new TransmissionData.LoginData(
                quickLoginType ? loginData.request : com.netease.mpay.oversea.login.LoginType.BIND_USER,
                quickLoginType ? loginData.loginName : null,null);
        if (com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL == channel) {
            HydraEmailLoginHandler emailLoginHandler = new HydraEmailLoginHandler(activity, pageManager, 27, bindData);
            emailLoginHandler.startLogin();
        } else {
            ActivityLauncher.launchWithLoginType(activity, channel.getId(), bindData);
        }
    }

    /**
     * Inflates the layout and wires the title bar; the back button is shown only when the current
     * page item has a tab name. Content stays hidden until bindAccount's success calls
     * refreshLists. The bind tips appear only when the config supplies a non-empty description.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = SkinManager.getInstance().inflate(activity,
                R.layout.netease_mpay_oversea__bind, container, false);
        TextView title = rootView.findViewById(SkinManager.getInstance()
                .mapResourceId(R.id.netease_mpay_oversea__title_bar_title));
        ImageView back = rootView.findViewById(SkinManager.getInstance()
                .mapResourceId(R.id.netease_mpay_oversea__title_bar_back));
        back.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                pageManager.back();
            }
        }.build());
        bindLine = rootView.findViewById(SkinManager.getInstance()
                .mapResourceId(R.id.netease_mpay_oversea__bind_line));
        marginView = rootView.findViewById(SkinManager.getInstance()
                .mapResourceId(R.id.netease_mpay_oversea__margin));
        back.setVisibility(TextUtils.isEmpty(pageManager.getCurrentItem().tabName) ? View.GONE : View.VISIBLE);
        title.setText(activity.getString(R.string.netease_mpay_oversea__bind_account));
        hideContent(rootView);

        TextView bindTips = rootView.findViewById(SkinManager.getInstance()
                .mapResourceId(R.id.netease_mpay_oversea__bind_tips));
        GameConfig2.TextDescriptions descriptions = SdkContext.getUserSettings().getTexts();
        if (descriptions != null && !TextUtils.isEmpty(descriptions.bindUserDescription)) {
            bindTips.setText(descriptions.bindUserDescription);
            bindTips.setVisibility(View.VISIBLE);
        } else {
            bindTips.setVisibility(View.GONE);
        }

        loadAccountInfo();

        // With no account to show, the page hands off to the bind action instead of querying
        // bindings.
        if (bindInfo == null) {
            flowHandler.dispatchEvent(new LoginFlowHandler.LoginBindAction(defaultLoginType), loginData.getCallback());
            return rootView;
        }

        bindAccount(bindInfo.userId, bindInfo.token);
        return rootView;
    }

    /**
     * When the page is shown again outside quick login, it reloads the current user and queries
     * bindings again. bindInfo becomes null if no user is stored, and then no query is made.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !LoginType.isQuickLoginType(loginData.request)) {
            AccountInfo2 accountInfo = new AccountLoader(activity,
                    SdkContext.getInstance().getGameId()).userStore().load();
            bindInfo = accountInfo;
            if (accountInfo != null) {
                bindAccount(accountInfo.userId, accountInfo.token);
            }
        }
    }

    /**
     * For 27 the returned event decides the outcome: logout reports an auth failure, and cancel
     * shows an error dialog only when it carries a failure. A successful bind reloads the user and
     * refreshes. For 34 the lists are simply refreshed when an account is loaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (27 == requestCode) {
            final LoginFlowHandler.LoginEvent event = flowHandler.parseResultEvent(data);
            if (event == null) {
                return;
            }
            if (LoginFlowHandler.EventType.LOGOUT == event.type) {
                flowHandler.dispatchEvent(new LoginFlowHandler.AuthFailEvent(defaultLoginType, ((LoginFlowHandler.FailureResult) event).error),
                        loginData.getCallback());
            } else if (LoginFlowHandler.EventType.CANCEL == event.type) {
                if (event instanceof LoginFlowHandler.FailureResult) {
                    DialogBuilder.create(activity, ((LoginFlowHandler.FailureResult) event).error,null).show();
                }
            } else if (LoginFlowHandler.EventType.LOGIN_SUCCESS == event.type) {
                // A successful bind flags the change and reloads the current user, since the bind
                // may have changed the stored account.
                SdkContext.getUserSettings().setBindingChanged(true);
                bindInfo = new AccountLoader(activity, SdkContext.getInstance().getGameId()).userStore().load();
                LoginFlowHandler.LoginSuccessEvent successEvent = (LoginFlowHandler.LoginSuccessEvent) event;
                // After an email bind, the lists refresh only if the session's email is verified;
                // otherwise the verify-email flow starts and its return on 34 refreshes later.
                if (com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL == successEvent.platform) {
                    AccountSession accountSession = AccountManager.getInstance(activity,
                            SdkContext.getInstance().getGameId()).findSession(bindInfo.sessionKey);
                    if (accountSession.emailVerified) {
                        refreshLists();
                    } else {
                        launchEmailFlow(com.netease.mpay.oversea.login.LoginType.BIND_USER);
                    }
                } else if (bindInfo != null) {
                    refreshLists();
                }
            }
        } else if (34 == requestCode) {
            if (bindInfo != null) {
                refreshLists();
            }
        }
    }

    /**
     * Reads the live configuration orientation; updateEmailSection uses it to pick the link text
     * width.
     */
    public boolean isLandscape(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public String getPageName() {
        // Fixed name under which this page identifies itself.
        return "bind_account";
    }
}
