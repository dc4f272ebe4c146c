/*
 * Shows a grid of saved quick-login accounts so the player can sign in with one of them or delete
 * them, and handles results returned by the login screens it launches. createView loads the
 * current user and the stored accounts, and setupViews builds the filtered item list, the adapter
 * and the edit toggle. Selecting or deleting an item records its login type and user id in fields,
 * and onActivityResult reads them later to remove a rejected account or start a fallback login.
 * Whenever the list becomes empty, control goes back to the main login page through the page's
 * action listener.
 */
package com.netease.mpay.oversea.loginchannel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.error.ErrorDisplayMode;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.HydraEmailLoginHandler;
import com.netease.mpay.oversea.ui.LoginFlowHandler;
import com.netease.mpay.oversea.ui.LoginFragment;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.ui.select.AccountListAdapter;
import com.netease.mpay.oversea.ui.select.AccountListAdapter.AccountMode;
import com.netease.mpay.oversea.ui.select.DividerDecoration;
import com.netease.mpay.oversea.ui.select.DividerItemDecoration;
import com.netease.mpay.oversea.widget.ConfirmDialog;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;
import com.netease.mpay.oversea.widget.log.Logger;
import com.netease.mpay.oversea.widget.SafeClickListener;

import java.util.ArrayList;
import java.util.Iterator;

public class QuickLoginListFragment extends BasePage {
    private static final com.netease.mpay.oversea.login.LoginType MY_LOGIN_TYPE = com.netease.mpay.oversea.login.LoginType.QUICK_LOGIN;
    /**
     * True when the quick-login user setting is disabled; it hides the title, swaps in the simple
     * item layout, drops the account detail from delete prompts and allows two columns in
     * landscape.
     */
    private boolean simpleMode = false;
    private SkinManager helper;
    /**
     * Currently stored user, loaded in createView; a valid one is left out of the list so the
     * active account is not offered again.
     */
    private AccountInfo2 loginConfig;
    private AccountLoader accountStore;
    /**
     * Backing list shared with the adapter; it is built in setupViews and changed by removeAccount
     * and the edit toggle, each followed by notifyDataSetChanged.
     */
    ArrayList<AccountListAdapter.AccountItem> items;
    AccountListAdapter adapter;

    /**
     * Edit state shared by the toggle button and every item's mode; it starts as NORMAL.
     */
    private AccountMode editMode = AccountMode.NORMAL;

    /**
     * Login type value and user id of the last selected or deleted item, kept so onActivityResult
     * can act on that account after another screen returns.
     */
    private int loginType = LoginType.UNKNOWN.getValue();
    private String selectedKey = null;

    @Override
    public String getPageName() {
        return "quick_login_list";
    }

    /**
     * Asks the listener to show the login page, closing this list; nothing happens while no
     * listener is attached.
     */
    private void dismissPopup() {
        LoginFragment.LoginListener listener = pageItem.actionListener;
        if (listener != null) {
            listener.onShowLoginPage();
        }
    }

    @Override
    public void onHide() {
        LoginFragment.LoginListener listener = pageItem.actionListener;
        if (listener != null) {
            listener.onShowLoginPage();
        }
    }

    /**
     * Deletes the entry for this user id from the quick-login store, then drops every list item
     * whose account has the same user id. If the list ends up empty the page is dismissed, since
     * there is nothing left to choose.
     */
    private void removeAccount(String key) {
        Logger.log("key:" + key);
        new AccountLoader(activity, gameId).quickLoginStore().remove(key);
        {
            Iterator<AccountListAdapter.AccountItem> i = this.items.iterator();
            while (i.hasNext()) {
                AccountListAdapter.AccountItem item = i.next();
                AccountInfo2 account = item.account;
                if (account != null && account.userId.equals(key)) {
                    i.remove();
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (items.isEmpty()) {
            dismissPopup();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        helper = SkinManager.getInstance();
        loginConfig = new AccountLoader(activity, SdkContext.getInstance().getGameId()).userStore().load();
        accountStore = new AccountLoader(activity, SdkContext.getInstance().getGameId());

        int layout =  R.layout.netease_mpay_oversea__channel_quick_login;
        View contentView = SkinManager.getInstance().inflate(activity, layout, container, false);
        setupViews(contentView);
        return contentView;
    }

    /**
     * Returns early when the view or its context is missing, so no listeners or adapter are set in
     * that case.
     */
    public void setupViews(View rootView) {
        if (rootView == null) {
            return;
        }
        Context context = rootView.getContext();
        if(context == null) {
            return;
        }
        {
            boolean loginPrefsEnabled = SdkContext.getUserSettings().getQuickLogin().enabled;
            simpleMode = !loginPrefsEnabled;
        }

        RecyclerView accountList = (RecyclerView) rootView.findViewById(helper.mapResourceId(R.id.netease_mpay_oversea__quick_login_list));
        rootView.findViewById(helper.mapResourceId(R.id.netease_mpay_oversea__title_region)).setVisibility(simpleMode ? View.GONE : View.VISIBLE);
        boolean landscape = isLandscape(context);

        rootView.findViewById(helper.mapResourceId(R.id.netease_mpay_oversea__back)).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                dismissPopup();
            }
        }.build());

        items = new ArrayList<AccountListAdapter.AccountItem>();

        // An account is listed only if it is non-null, not hidden, has quick login enabled and is
        // not the current valid user; each kept item gets the account's login type and its
        // profile, looked up by user id.
        for (AccountInfo2 account : accountStore.quickLoginStore().list()) {
            if (account != null && !account.isHidden() && account.quickLoginEnabled) {
                if (loginConfig != null && loginConfig.isValid() && account.userId.equals(loginConfig.userId)) {
                    continue;
                }
                AccountListAdapter.AccountItem item = new AccountListAdapter.AccountItem();
                if (loginConfig != null && loginConfig.isActive()) {
                    // result is not used
                    loginConfig.userId.equals(account.userId);
                }
                item.type = account.loginType;
                item.account = account;
                item.profile = accountStore.profileStore().findByUserId(account.userId);
                items.add(item);
            }
        }

        accountList.addItemDecoration(new DividerDecoration(activity, R.drawable.netease_mpay_oversea__login_popup_line));
        // Two columns only for simple mode in landscape; for example, simple mode in portrait or
        // full mode in landscape both give one column.
        int cols = simpleMode && landscape ? 2 : 1;
        if(landscape) {
            // In landscape the extra decoration gets the column count and a right padding read
            // from a skin-mapped dimension resource.
            int accountNameRightPadding = activity.getResources().getDimensionPixelSize(SkinManager.getInstance().mapResourceId(R.dimen.netease_mpay_oversea__margin_85));
            accountList.addItemDecoration(new DividerItemDecoration(cols, accountNameRightPadding, 0));
        }

        adapter = new AccountListAdapter(activity, (simpleMode ? R.layout.netease_mpay_oversea__channel_quick_login_item_simple : R.layout.netease_mpay_oversea__channel_quick_login_item),
                cols, true, items, new AccountListAdapter.AccountActionListener() {

            // Stores the type and id before the confirm dialog opens, so later result handling
            // refers to this account.
            @Override
            public void onDelete(int position, AccountInfo2 account) {
                loginType = account.loginType.getValue();
                selectedKey = account.userId;
                showDeleteConfirm(account);
            }

            // Recording the account first lets a failed or logged-out result in onActivityResult
            // know which account and login type to handle.
            @Override
            public void onSelect(int position, AccountInfo2 account) {
                loginType = account.loginType.getValue();
                selectedKey = account.userId;

                LoginFragment.LoginListener listener = pageItem.actionListener;
                if (listener != null) {
                    listener.onQuickLogin(account);
                }
            }
        });
        accountList.setAdapter(adapter);

        accountList.setLayoutManager(new GridLayoutManager(activity, cols));

        final TextView editIcon = rootView.findViewById(helper.mapResourceId(R.id.netease_mpay_oversea__quick_login_edit_icon));
        final TextView editText = rootView.findViewById(helper.mapResourceId(R.id.netease_mpay_oversea__quick_login_edit_text));
        // Flips between NORMAL and EDITOR, swapping the icon and label and copying the new mode
        // onto every item; the adapter is then refreshed so each row redraws in the new mode.
        rootView.findViewById(helper.mapResourceId(R.id.netease_mpay_oversea__quick_login_edit)).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                switch (editMode) {
                    case NORMAL:
                        editMode = AccountMode.EDITOR;
                        editIcon.setVisibility(View.GONE);
                        editText.setText(activity.getString(R.string.netease_mpay_oversea__quick_login_complete));
                        for (AccountListAdapter.AccountItem item : items) {
                            item.mode = editMode;
                        }
                        Tracker.getInstance().trackEvent(activity, "edit");
                        break;

                    case EDITOR:
                        editMode = AccountMode.NORMAL;
                        editIcon.setVisibility(View.VISIBLE);
                        editText.setText(activity.getString(R.string.netease_mpay_oversea__quick_login_editor));
                        for (AccountListAdapter.AccountItem item : items) {
                            item.mode = editMode;
                        }
                        Tracker.getInstance().trackEvent(activity, "edit_confirm");
                        break;

                }
                adapter.notifyDataSetChanged();
            }
        }.build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 27 handles only cancel failures and success; code 30 also handles a logout
        // event by starting a fallback login.
        if (27 == requestCode) {
            LoginFlowHandler.LoginEvent loginResult = flowHandler.parseResultEvent(data);
            // A cancel that carries a failure shows its error dialog; when the user confirms and
            // the code is 10012, the last selected account is removed from the store and the list.
            if (loginResult != null && LoginFlowHandler.EventType.CANCEL == loginResult.type) {
                if (loginResult instanceof LoginFlowHandler.FailureResult) {
                    final LoginFlowHandler.FailureResult failureResult = (LoginFlowHandler.FailureResult) loginResult;
                    final ErrorInfo info = failureResult.error;
                    Logger.log("Login Failed:" + info.code);
                    DialogBuilder.create(activity, failureResult.error, new DialogCallback() {
                        @Override
                        public void onConfirm() {

                            if (info.code == 10012) {
                                removeAccount(selectedKey);
                            }
                        }
                    }).show();
                }
            } else if (loginResult != null && LoginFlowHandler.EventType.LOGIN_SUCCESS == loginResult.type) {
                // A successful login is passed on to the flow handler with this page's login data
                // callback.
                flowHandler.handleResultIntent(data, loginData.getCallback());
            }
        } else if (30 == requestCode) {
            LoginFlowHandler.LoginEvent loginResult = flowHandler.parseResultEvent(data);
            if (loginResult != null && LoginFlowHandler.EventType.CANCEL == loginResult.type) {
                if (loginResult instanceof LoginFlowHandler.FailureResult) {
                    LoginFlowHandler.FailureResult failureResult = (LoginFlowHandler.FailureResult) loginResult;
                    final ErrorInfo info = failureResult.error;
                    Logger.log("Login Failed:" + info.code);
                    DialogBuilder.create(activity, failureResult.error, new DialogCallback() {
                        @Override
                        public void onConfirm() {

                            if (info.code == 10012) {
                                removeAccount(selectedKey);
                            }
                        }
                    }).show();
                }
            } else if (loginResult != null && LoginFlowHandler.EventType.LOGOUT == loginResult.type) {
                // Converts the saved value back to an enum; UNKNOWN means no item has been
                // selected or deleted since the page was created.
                final LoginType myLoginType = LoginType.fromValue(loginType);
                // Relaunches the selected account's login type in guide mode when the logout came
                // from quick login and that type is both allowed by the channel and enabled in
                // settings.
                if (LoginType.UNKNOWN != myLoginType && com.netease.mpay.oversea.login.LoginType.QUICK_LOGIN == loginResult.loginType && SdkContext.getInstance().isChannelAllowed(loginType)
                        && SdkContext.getUserSettings().isLoginTypeEnabled(myLoginType)) {
                    if (LoginType.HYDRA_EMAIL == myLoginType) {
                        // The Hydra email login runs in-page with request code 30, so its result
                        // comes back to this same branch.
                        new HydraEmailLoginHandler(activity, pageManager, 30,
                                new TransmissionData.LoginData(com.netease.mpay.oversea.login.LoginType.QUICK_LOGIN_GUIDE, loginResult.extra, null)).startLogin();
                    } else {
                        ActivityLauncher.launchLogin(activity, new TransmissionData.LoginData(com.netease.mpay.oversea.login.LoginType.QUICK_LOGIN_GUIDE, loginResult.extra, null));
                    }
                } else {
                    // Otherwise, an event from the guide flow is read as an auth failure whose
                    // errorCode is treated as a login type value; if that type is allowed and
                    // enabled, the login is launched with it and the method returns.
                    if (LoginType.UNKNOWN != myLoginType && com.netease.mpay.oversea.login.LoginType.QUICK_LOGIN_GUIDE == loginResult.loginType) {
                        LoginFlowHandler.AuthFailEvent authFailEvent = (LoginFlowHandler.AuthFailEvent) loginResult;
                        SdkContext sdkContext = SdkContext.getInstance();
                        if (sdkContext.isChannelAllowed(authFailEvent.errorCode) && SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.fromValue(authFailEvent.errorCode))) {
                            LoginType type = LoginType.fromValue(authFailEvent.errorCode);
                            if (LoginType.HYDRA_EMAIL == type) {
                                new HydraEmailLoginHandler(activity, pageManager, 30,
                                        new TransmissionData.LoginData(com.netease.mpay.oversea.login.LoginType.QUICK_LOGIN_GUIDE, loginResult.extra, null)).startLogin();
                            } else {
                                ActivityLauncher.launchWithLoginType(activity, authFailEvent.errorCode,
                                        new TransmissionData.LoginData(com.netease.mpay.oversea.login.LoginType.QUICK_LOGIN_GUIDE, loginResult.extra, null));
                            }
                            return;
                        }
                    }
                    // Falls back to showing the event's error as a dialog; any exception here,
                    // such as the event not being a FailureResult, is swallowed and no dialog
                    // appears.
                    try {
                        ((LoginFlowHandler.FailureResult) loginResult).error.displayMode = ErrorDisplayMode.DIALOG;
                        DialogBuilder.create(activity, ((LoginFlowHandler.FailureResult) loginResult).error, null).show();
                    } catch (Exception e) {
                    }
                }
            } else if (loginResult != null && LoginFlowHandler.EventType.LOGIN_SUCCESS == loginResult.type) {
                flowHandler.handleResultIntent(data, loginData.getCallback());
            }
        }
    }

    /**
     * Compares the configuration's orientation with landscape; square or undefined orientations
     * count as not landscape.
     */
    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Builds the prompt label from the nickname, or the user id when the nickname is null. In full
     * mode the account name is appended in parentheses unless it is empty or "--", so nickname
     * "Player1" with account "p1@mail" gives "Player1 (p1@mail)".
     */
    private void showDeleteConfirm(AccountInfo2 account) {
        if (account == null) return;
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(account.nickname != null ? account.nickname : account.userId);
        if (!simpleMode && !TextUtils.isEmpty(account.account) && !account.account.equals("--")) {
            strBuilder.append(" (");
            strBuilder.append(account.account);
            strBuilder.append(")");
        }
        ConfirmDialog.show(activity, account.loginType, strBuilder.toString(),
                activity.getString(R.string.netease_mpay_oversea__quick_login_delete_warning),
                activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming removes the entry from storage and the list, then logs the
                        // confirmation; cancelling only logs.
                        removeAccount(account.userId);
                        Tracker.getInstance().trackEvent(activity, "delete_confirmed");
                    }
                },
                activity.getString(R.string.netease_mpay_oversea__confirm_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracker.getInstance().trackEvent(activity, "delete_canceled");
                    }
                }
        );
    }
}
