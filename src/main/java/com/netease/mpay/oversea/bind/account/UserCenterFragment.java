/*
 * Builds the account center page: a card for the stored account above a grid of entries, where
 * each entry opens a page, shows a dialog or runs a server task. createView loads the account from
 * the store and filters the page's entrance keys into PageItems. It sets each item's click
 * behavior by its key, hands the list to a RecyclerView adapter, then binds the account card,
 * fetching bindings from the server on the first build. onShow reloads the account and redraws the
 * card. Every handler reads the shared fields user, userId and userName, which only loadUser
 * refreshes. Failed or expired sessions reach the flow handler as SWITCH_ACCOUNT auth-fail events.
 */
package com.netease.mpay.oversea.bind.account;

import android.content.Context;
import android.content.DialogInterface;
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

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.http.api.ApiResponse;
import com.netease.mpay.oversea.bind.task.QuickLoginSwitchTask;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.account.model.AccountBindings;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.login.flow.AbstractLoginCallback;
import com.netease.mpay.oversea.login.flow.AccountLoginTask;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.data.store.AccountManager;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.data.model.AccountSession;
import com.netease.mpay.oversea.data.store.AccountSessionStore;
import com.netease.mpay.oversea.thirdapi.ThirdApiDispatcher;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.ConfirmDialog;
import com.netease.mpay.oversea.ui.LoginFlowHandler;
import com.netease.mpay.oversea.ui.LoginHelper;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.ui.page.PageItem;
import com.netease.mpay.oversea.widget.DrawableUtils;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.LoginGuideDialog;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;

import java.util.ArrayList;

public class UserCenterFragment extends BasePage {
    /**
     * Account as of the last loadUser call; null when the store holds none, and every handler must
     * allow for that.
     */
    private AccountInfo2 user;
    private String userId;
    /**
     * Holds the account token, not a display name; loadUserDetail sends it with userId to the
     * server.
     */
    private String userName;

    /**
     * Counts logo taps up to 4; it is never reset, so once reached every later tap shows the
     * version line.
     */
    private int logoClickCount = 0;

    /**
     * The views from here to nicknameProgressBar are looked up once in bindUserViews and reused by
     * updateUserView, which must not run before that lookup.
     */
    private View currentUserView;
    private TextView guestWarningView;
    private TextView emptyStubView;
    private TextView nicknameView;
    private TextView idView;
    private ImageView loginTypeIcon;
    private View nicknameProgressBar;
    private UserCenterAdapter adapter;
    private RecyclerView entryList;
    /**
     * The same list object the adapter reads, so changes to it show up on the next adapter
     * refresh.
     */
    private ArrayList<PageItem> entries;

    /**
     * Reloads from the store each time rather than trusting the cached object, so flags changed
     * elsewhere (bindings, quick login) are picked up.
     */
    private void loadUser() {
        user = new AccountLoader(activity, SdkContext.getInstance().getGameId())
                .userStore()
                .load();
        userId = user != null ? user.userId : null;
        userName = user != null ? user.token : null;
    }

    /**
     * Redraws the account card from the cached user; callers must have checked that user is
     * non-null.
     */
    private void updateUserView() {
        boolean valid = user.isValid();
        idView.setText(activity.getString(R.string.netease_mpay_oversea__display_id, user.userId));
        // Guest and unknown accounts show the warning only when valid and the empty stub
        // otherwise. Every other type always hides the warning and shows the stub.
        if (user.loginType == LoginType.GUEST || user.loginType == LoginType.UNKNOWN) {
            guestWarningView.setVisibility(valid ? View.VISIBLE : View.GONE);
            emptyStubView.setVisibility(valid ? View.GONE : View.VISIBLE);
        } else {
            guestWarningView.setVisibility(View.GONE);
            emptyStubView.setVisibility(View.VISIBLE);
        }
        nicknameView.setVisibility(View.VISIBLE);
        nicknameProgressBar.setVisibility(View.GONE);
        loginTypeIcon.setVisibility(View.VISIBLE);
        ChannelItem.ButtonSpec buttonSpec;
        // UNKNOWN borrows the guest icon and label, so the card never asks for a button spec of an
        // unknown type.
        if (user.loginType != LoginType.UNKNOWN) {
            buttonSpec = ChannelItem.createIconButton(activity, user.loginType, false);
        } else {
            buttonSpec = ChannelItem.createIconButton(activity, LoginType.GUEST, false);
        }
        // An empty nickname falls back to the login type's button text, so the name line is never
        // blank.
        String name = (TextUtils.isEmpty(user.nickname)) ? buttonSpec.getText() : user.nickname;
        loginTypeIcon.setImageDrawable(buttonSpec.getIcon());
        nicknameView.setText(name);
        // An invalid account keeps its name shown but disabled.
        nicknameView.setEnabled(valid);
    }

    boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.contains("http://") || url.contains("https://"));
    }

    /**
     * Only these five keys count as account actions; any other entry is listed only when it
     * carries an http(s) URL.
     */
    boolean isAccountAction(String key) {
        return key != null &&
                (key.equals("bind") || key.equals("logout")
                        || key.equals("quick_login") || key.equals("restore_account")
                        || key.equals("security_email"));
    }

    @Override
    public void onShow() {
        loadUser();
        // Same hide rule as bindUserViews: no account, empty id or minorStatus 102 hides the card.
        // INVISIBLE keeps its space so the grid does not move.
        if (user == null || TextUtils.isEmpty(userId) || user.minorStatus == 102) {
            currentUserView.setVisibility(View.INVISIBLE);
        } else {
            updateUserView();
        }
    }

    /**
     * Guests must pass ConfirmDialog before the page opens; everyone else switches at once.
     */
    private void onEntryClick(final PageItem item) {
        // A null user, or a type that is neither the GUEST constant nor shares its code, skips the
        // dialog.
        if (user == null || LoginType.GUEST != user.loginType && LoginType.GUEST.getCode() != user.loginType.getCode()) {
            pageManager.switchTo(item);
            return;
        }
        // The loading dialog stays up until ConfirmDialog answers; each of its three callbacks
        // dismisses it first.
        LoadingDialog.getInstance().show(activity);
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.show(activity, SdkContext.getInstance().getGameId(), loginData.request, user, new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onError(final ErrorInfo info) {
                LoadingDialog.getInstance().dismiss();
                // The error dialog is skipped once the activity is finishing, since it cannot be
                // shown on a dead window.
                if (activity != null && !activity.isFinishing()) {
                    DialogBuilder.create(activity, info, new DialogCallback() {
                        @Override
                        public void onConfirm() {
                        }
                    }).show();
                }
            }

            @Override
            public void onCancel() {
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onConfirm() {
                LoadingDialog.getInstance().dismiss();
                // Only a confirmed dialog opens the page; a cancel just closes the loading dialog.
                pageManager.switchTo(item);
            }
        });
    }

    /**
     * Gives the item this page's key as its tab and attaches a click handler chosen by item.key.
     * It returns the same instance, which is changed in place.
     */
    private PageItem configureEntry(final PageItem item) {
        item.setTabName(pageItem.key);
        // Runs from EntryViewHolder.bindEntry on each bind, so the quick-login switch icon tracks
        // user.quickLoginEnabled whenever the row is redrawn.
        item.pageInfo = new PageItem.OnItemClickListener() {
            @Override
            public void onClick(View itemView) {
                // The switch is drawn only for an account whose minorStatus is not 102; otherwise
                // the icon keeps its layout default.
                if (item.key.equals("quick_login") && user != null && user.minorStatus != 102) {
                    ImageView iconView = itemView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__icon));
                    if (user.quickLoginEnabled) {
                        if (iconView != null) {
                            iconView.setBackgroundResource(0);
                        }
                        iconView.setImageResource(SkinManager.getInstance().mapResourceId(R.drawable.netease_mpay_oversea__usercenter_home_switch_on));
                    } else {
                        if (iconView != null) {
                            iconView.setBackgroundResource(0);
                        }
                        iconView.setImageResource(SkinManager.getInstance().mapResourceId(R.drawable.netease_mpay_oversea__usercenter_home_switch_off));
                    }
                }
            }
        };
        if (item.key.equals("bind")) {
            final AccountSessionStore store = new AccountSessionStore(activity, SdkContext.getInstance().getGameId());
            // The red dot applies only to guest or unknown accounts with an id. It is set when
            // that id has not yet read the bind notice and the item is enabled (visible).
            if (user != null && user.loginType != null && !TextUtils.isEmpty(userId)) {
                if (user.loginType == LoginType.GUEST || user.loginType == LoginType.UNKNOWN) {
                    item.checked = !store.load().isRedPointRead(userId) && item.visible;
                }
            }
            // Bind goes through loginAndClearRedPoint, so an expired e-mail session is renewed
            // before the page opens.
            item.clickListener = new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    loginAndClearRedPoint(v, item, store);
                }
            }.build();
        } else if (item.key.equals("restore_account")) {
            // The cacheId values 121 and 100 are passed on unchanged to the page manager through
            // the item.
            item.cacheId = 121;
            item.clickListener = new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // Reuses onEntryClick, so guests get the confirm dialog before restore opens.
                    onEntryClick(item);
                }
            }.build();
        } else if (item.key.equals("security_email")) {
            item.cacheId = 100;
            item.clickListener = new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    pageManager.switchTo(item);
                }
            }.build();
        } else if (item.key.equals("logout")) {
            item.clickListener = new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    String msg = activity.getString(R.string.netease_mpay_oversea__alert_logout);
                    String yes = activity.getString(R.string.netease_mpay_oversea__confirm_sure);
                    String no = activity.getString(R.string.netease_mpay_oversea__confirm_cancel);
                    DialogBuilder.create(activity, msg, yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Logout order: clear the tracked user and local login flag, reload
                            // the account, then sign out of each bound third-party channel. The
                            // auth-fail event goes last.
                            Tracker.getInstance().setUserId(null);
                            Tracker.getInstance().trackPage("account_center");
                            SdkContext.getUserSettings().loggedIn.set(false);
                            // Reads a fresh copy from the store rather than the cached user, so
                            // the channel list is current even if onShow has not run since.
                            AccountInfo2 accountInfo2 = new AccountLoader(activity, SdkContext.getInstance().getGameId()).userStore().load();
                            for (LoginType loginType : accountInfo2.boundLoginTypes) {
                                // UNKNOWN has no channel to switch, so it is skipped.
                                if (LoginType.UNKNOWN != loginType) {
                                    ThirdApiDispatcher.switchAccount(activity, loginType.getCode());
                                }
                            }
                            // The logout is reported as a SWITCH_ACCOUNT auth failure with code
                            // 10005, the same code the quick-login failure path passes on.
                            flowHandler.dispatchEvent(
                                    new LoginFlowHandler.AuthFailEvent(
                                            com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT,
                                            new ErrorInfo(10005, null)
                                    ),
                                    loginData.getCallback()
                            );
                        }
                    }, no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            }.build();

        } else if (item.key.equals("quick_login")) {
            item.clickListener = new SafeClickListener() {
                @Override
                protected void onSafeClick(final View view) {
                    // No stored account means nothing to toggle, so the tap is ignored without a
                    // loading dialog.
                    if (user == null) {
                        return;
                    }
                    LoadingDialog.getInstance().show(activity);
                    // The current state is captured before the request so the callback flips from
                    // the value that was sent. Example: enabled true sends false, tracks
                    // quick_login_off, and on success sets the flag false with the off icon.
                    final boolean enabled = user.quickLoginEnabled;
                    Tracker.getInstance().track(activity, enabled ? "quick_login_off" : "quick_login_on");
                    QuickLoginSwitchTask task = new QuickLoginSwitchTask(
                            activity,
                            SdkContext.getInstance().getGameId(), user.userId, user.token, !enabled,
                            new TaskCallback<ApiResponse>() {
                                @Override
                                public void onSuccess(ApiResponse result) {
                                    LoadingDialog.getInstance().dismiss();
                                    ImageView iconView = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__icon));
                                    if (enabled) {
                                        // Only the in-memory flag changes here; the next loadUser
                                        // replaces it with whatever the store holds.
                                        user.quickLoginEnabled = false;
                                        if (iconView != null) {
                                            iconView.setImageResource(SkinManager.getInstance().mapResourceId(R.drawable.netease_mpay_oversea__usercenter_home_switch_off));
                                        }
                                    } else {
                                        user.quickLoginEnabled = true;
                                        if (iconView != null) {
                                            iconView.setImageResource(SkinManager.getInstance().mapResourceId(R.drawable.netease_mpay_oversea__usercenter_home_switch_on));
                                        }
                                    }

                                    // The server message is shown after the icon update; a null
                                    // response still flips the switch, just with no dialog.
                                    if (result != null) {
                                        DialogBuilder.create(activity, result.message).show();
                                    }
                                }

                                @Override
                                public void onFailure(int error, ErrorInfo info) {
                                    LoadingDialog.getInstance().dismiss();
                                    // Only code 10005 with a live activity is passed on as an auth
                                    // failure; any other failure just closes the loading dialog
                                    // and leaves the switch as it was.
                                    if (10005 == info.code &&
                                            (activity != null && !activity.isFinishing())) {
                                        flowHandler.dispatchEvent(
                                                new LoginFlowHandler.AuthFailEvent(
                                                        com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT,
                                                        info
                                                ),
                                                loginData.getCallback()
                                        );
                                    }
                                }
                            }
                    );
                    task.execute();
                }
            }.build();
        } else {
            item.clickListener = new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // Any other key, which here means an entry with an http(s) URL, simply opens
                    // its page.
                    pageManager.switchTo(item);
                }
            }.build();
        }
        return item;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The account must be loaded before the entries are built, since item visibility and the
        // card both read user.
        loadUser();
        final View root = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__user_center, container, false);
        View logo = root.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__logo));
        if (logo != null) {
            logo.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    // The first four taps raise the count from 0 to 4; the fifth and every later
                    // tap reveal the version line with the two debug values.
                    if (logoClickCount >= 4) {
                        TextView version = root.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__version));
                        if (version != null) {
                            version.setVisibility(View.VISIBLE);
                            version.setText(String.format("%s(%s-%s)", "a2.19.0", SdkContext.getInstance().getClientDebugValue(), SdkContext.getInstance().getDebugValue()));
                        }
                    } else {
                        logoClickCount++;
                    }
                }
            });
        }


        View loading = root.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__loading));
        // The loading view is hidden at once because the list is built synchronously below.
        loading.setVisibility(View.GONE);

        entryList = root.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__user_center_entry_list));
        entryList.setVisibility(View.VISIBLE);

        entries = new ArrayList<>();
        boolean userValid = user != null && user.isValid();
        // Entrance order sets grid order; keys with no item in the page manager's map are skipped.
        for (String itemKey : pageInfo.entrances) {
            PageItem item = pageManager.getItemMap().get(itemKey);
            if (item == null) {
                continue;
            }
            // setVisible runs on every found item, even ones left out of the list, and an invalid
            // or missing account disables all of them.
            item.setVisible(userValid);
            // An item is listed only if it is an account action or links to http(s), and also
            // starts out visible.
            if (isAccountAction(itemKey) || isHttpUrl(item.getUrl())) {
                if (item.initialVisible) {
                    entries.add(configureEntry(item));
                }
            }
        }
        adapter = new UserCenterAdapter(activity, entries);
        entryList.setAdapter(adapter);
        GridLayoutManager lm;
        boolean landScape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Landscape uses three columns, portrait two.
        lm = new GridLayoutManager(activity, landScape ? 3 : 2);
        entryList.setLayoutManager(lm);
        //setup entry list offset
        int margin = activity.getResources().getDimensionPixelSize(SkinManager.getInstance().mapResourceId(R.dimen.netease_mpay_oversea__padding_6));
        entryList.offsetChildrenHorizontal(margin);
        entryList.offsetChildrenVertical(margin);

        // firstTime true lets the card fetch bindings from the server once instead of just
        // redrawing.
        bindUserViews(root, true);
        return root;
    }

    private void bindUserViews(View root, boolean firstTime) {
        // Each view is looked up only while its field is null, so repeat calls reuse the first
        // lookups.
        if (currentUserView == null) {
            currentUserView = root.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__current_user));
        }
        if (guestWarningView == null) {
            guestWarningView = root.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__guest_warnning));
            guestWarningView.setText(SkinManager.getInstance().mapResourceId(R.string.netease_mpay_oversea__login_guest_warnning));
        }
        if (emptyStubView == null) {
            emptyStubView = root.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__empty_stub));
        }
        // These four lookups search inside currentUserView, so it must be found first.
        if (idView == null) {
            idView = currentUserView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__id));
        }
        if (nicknameProgressBar == null) {
            nicknameProgressBar = currentUserView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__nickname_progress_bar));
        }
        if (nicknameView == null) {
            nicknameView = currentUserView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__nickname));
        }
        if (loginTypeIcon == null) {
            loginTypeIcon = currentUserView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__login_type));
        }
        if (user == null || TextUtils.isEmpty(userId) || user.minorStatus == 102) {
            currentUserView.setVisibility(View.INVISIBLE);
        } else {
            // With both id and token present on first build, only the id is shown now and the rest
            // waits for the server reply. Without a token the card is drawn from the store at
            // once.
            if (firstTime && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userName)) {
                idView.setText(activity.getString(R.string.netease_mpay_oversea__display_id, userId));
                loadUserDetail(root);
            } else {
                updateUserView();
            }
        }
    }

    /**
     * Asks the server for the account's bindings using the stored id and token. Every callback
     * returns early once the activity is finishing.
     */
    private void loadUserDetail(final View root) {
        new AccountLoginTask(
                activity,
                SdkContext.getInstance().getGameId(),
                loginData.request,
                userId,
                userName,
                user.loginType,
                false,
                new AbstractLoginCallback<AccountBindings>(activity, SdkContext.getInstance().getGameId(), loginData.request) {

                    @Override
                    public void onSuccess(AccountBindings bindings) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // A null result is not an error; the card is drawn from what the store
                        // already holds.
                        if (bindings == null) {
                            updateUserView();
                            return;
                        }
                        // Stores the bindings under userId and reloads the account from the store
                        // before redrawing.
                        SdkContext.getUserSettings().putBindings(userId, bindings);
                        loadUser();
                        // firstTime false makes bindUserViews call updateUserView, so a successful
                        // reply never starts a second fetch.
                        bindUserViews(root, false);
                    }

                    @Override
                    public void onFailWithCode(int code, ErrorInfo info) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // A failure with a code keeps the page and draws the cached account.
                        updateUserView();
                    }

                    @Override
                    public void onError(ErrorInfo info) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // Errors without a code, like onFailure below, end the page with a
                        // SWITCH_ACCOUNT auth failure.
                        flowHandler.dispatchEvent(
                                new LoginFlowHandler.AuthFailEvent(
                                        com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT,
                                        info
                                ),
                                loginData.getCallback()
                        );
                    }

                    @Override
                    public void onLoginSuccess(String gameId, LoginResult result) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        //override currentAccountType of the login result to switch back to guest type
                        result.currentAccountType = LoginType.GUEST;
                        // Reports the renewed login to the flow handler as a SWITCH_ACCOUNT
                        // success, carrying the guest type set above.
                        flowHandler.dispatchEvent(
                                new LoginFlowHandler.LoginSuccessEvent(
                                        com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT,
                                        gameId, result),
                                loginData.getCallback()
                        );
                    }

                    @Override
                    public void onFailure(ErrorInfo info) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        flowHandler.dispatchEvent(
                                new LoginFlowHandler.AuthFailEvent(
                                        com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT,
                                        info
                                ),
                                loginData.getCallback()
                        );
                    }
                }
        ).execute();
    }

    /**
     * Makes sure the session is usable, then opens the bind page and marks the red dot as read for
     * this account.
     */
    private void loginAndClearRedPoint(final View itemView, final PageItem item, final AccountSessionStore store) {
        ensureLogin(user.loginType, new MpayLoginCallback() {
            @Override
            public void onFailure(int code, String message, int type) {
                // Login errors show only the message; the page stays and the dot is kept.
                DialogBuilder.create(activity, message).show();
            }

            @Override
            public void onLoginSuccess(User loginUser) {
                // If the page manager refuses the switch, the dot stays so the notice is not
                // marked read unseen.
                if (!pageManager.switchTo(item)) {
                    return;
                }
                // Mirrors the rule that set the dot in configureEntry, so only accounts that could
                // show it are written.
                if (user != null && user.loginType != null && !TextUtils.isEmpty(userId) && (LoginType.GUEST == user.loginType || LoginType.UNKNOWN == user.loginType)) {
                    item.checked = false;
                    // Loads, changes and saves the session so read flags for other ids are kept.
                    AccountSession accountSession = store.load();
                    accountSession.setRedPointRead(userId, true);
                    store.save(accountSession);
                    // Hides the dot in the tapped row right away, without waiting for the adapter
                    // to rebind it.
                    View dot = itemView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__red_point));
                    if (dot != null) {
                        dot.setVisibility(item.checked ? View.VISIBLE : View.GONE);
                    }

                }
            }

            // Closing the login guide calls this, so cancelling leaves the page and the dot as
            // they were.
            @Override
            public void onDialogFinish(User u) {

            }

            @Override
            public void onUserLogout() {

            }
        });
    }

    private void ensureLogin(final LoginType loginType, final MpayLoginCallback callback) {
        // A fresh login is needed only when logins go through the e-mail account service and the
        // current type signs in there (its session is needed).
        // A missing account, token or auth for loginType shows the expired-login guide; every
        // other path passes straight through with a null user.
        if (SdkContext.getUserSettings().isHydraEnabled() && (user.loginType.isLocalOnly() || LoginType.HYDRA_EMAIL == user.loginType)) {
            AccountManager accountManager = AccountManager.getInstance(activity, SdkContext.getInstance().getGameId());
            com.netease.mpay.oversea.login2.AccountSession session = null;
            // Without a session key no lookup is made, and the null session leads to the
            // expired-login guide.
            if (!TextUtils.isEmpty(user.sessionKey)) {
                session = accountManager.findSession(user.sessionKey);
            }
            if (session == null || TextUtils.isEmpty(session.accessToken) || session.getAuth(loginType) == null) {
                String conetnt = activity.getString(R.string.netease_mpay_oversea__login_expired);
                new LoginGuideDialog().setTrackInfo("login_guide", "login", "close").showGuideDialog(activity, conetnt, loginType, ChannelItem.createChannelButton(activity, loginType, false),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the guide starts the e-mail login with the same
                                // callback, so success comes back through onLoginSuccess.
                                LoginHelper.hydraLogin(activity, pageManager, loginType.getCode(), callback);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the guide reports a finished dialog with no user instead
                                // of a failure.
                                callback.onDialogFinish(null);
                            }
                        });
            } else {
                callback.onLoginSuccess(null);
            }
        } else {
            callback.onLoginSuccess(null);
        }
    }


    @Override
    public String getPageName() {
        // Only the GUEST type gets the guest name; UNKNOWN and a null user both report
        // user_center. It reads the account from the last loadUser.
        boolean isGuest = user != null && user.loginType == LoginType.GUEST;
        return isGuest ? "user_center_guest" : "user_center";
    }

    /**
     * Holds one grid cell's views, looked up once when the holder is created and reused on every
     * rebind.
     */
    private static class EntryViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView iconView;
        private TextView titleView;
        private View redPointView;

        public EntryViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            iconView = itemView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__icon));
            titleView = itemView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title));
            redPointView = itemView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__red_point));
        }

        void bindEntry(final Context context, final PageItem item) {
            titleView.setText(item.text);
            // The icon background is sized as a square of the icon_22 dimension.
            int iconSize = context.getResources().getDimensionPixelOffset(SkinManager.getInstance().mapResourceId(R.dimen.netease_mpay_oversea__icon_22));
            item.background.applyBackground(iconView, iconSize, iconSize);

            DrawableUtils.applyRipple(rootView.getBackground(), rootView, SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__usercenter_entry_ripple));

            // The dot follows item.checked and the enabled state follows item.visible, so both
            // reflect the item's values at bind time.
            redPointView.setVisibility(item.checked ? View.VISIBLE : View.GONE);
            titleView.setEnabled(item.visible);
            iconView.setEnabled(item.visible);
            rootView.setEnabled(item.visible);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item's own handler runs first, then the tap is tracked under the item's
                    // key.
                    if (item.clickListener != null) {
                        item.clickListener.onClick(view);
                    }
                    // Quick login is not tracked here because its handler already tracks on or
                    // off.
                    if (!"quick_login".equals(item.key)) {
                        Tracker.getInstance().track(context, item.key);
                    }
                }
            });
            // Every listed entry passed through configureEntry, so pageInfo is set. Passing the
            // cell view lets the quick-login switch redraw its icon.
            item.pageInfo.onClick(itemView);
        }
    }

    /**
     * Keeps the fragment's entries list by reference rather than a copy, and inflates one skinned
     * cell per entry.
     */
    private static class UserCenterAdapter extends RecyclerView.Adapter<EntryViewHolder> {
        private Context context;
        private ArrayList<PageItem> entries;

        UserCenterAdapter(Context context, ArrayList<PageItem> entries) {
            this.context = context;
            this.entries = entries;

        }

        @Override
        public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = SkinManager.getInstance().inflate(context, R.layout.netease_mpay_oversea__user_center_item, parent, false);
            return new EntryViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return entries.size();
        }

        @Override
        public void onBindViewHolder(EntryViewHolder holder, int position) {
            // Reads the holder's current adapter position instead of the position argument.
            int pos = holder.getAdapterPosition();
            holder.bindEntry(context, entries.get(pos));
        }


        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id belongs to a slot, not to a particular
            // entry.
            return position;
        }
    }
}
