/*
 * Builds the account-switch page: a grid of login-channel buttons and a list of saved quick-login
 * accounts (excluding the one now in use), with an edit mode for deleting entries and a "more"
 * button for the overflow. createView wires the restore button, then setupChannelList, then
 * setupQuickLogin, which loads accounts and draws the NORMAL layout; onShow reloads the current
 * account and leaves edit mode. Page state turns on editMode (NORMAL, NORMAL_ALL or EDITOR) plus
 * two lists: quickLoginItems, which is handed to the adapter and changed in place before each
 * notifyDataSetChanged, and hiddenItems, which holds the overflow. Login results return through
 * onActivityResult under request codes 27 and 30, where failures can relaunch a channel login or
 * delete a saved entry.
 */
package com.netease.mpay.oversea.bind.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.init.config.GameConfig2.AccountConfig;
import com.netease.mpay.oversea.init.config.GameConfig2.TextDescriptions;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.error.ErrorDisplayMode;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.login.ChannelSupport;
import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.HydraEmailLoginHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.LoginFlowHandler.AuthFailEvent;
import com.netease.mpay.oversea.ui.LoginFlowHandler.EventType;
import com.netease.mpay.oversea.ui.LoginFlowHandler.FailureResult;
import com.netease.mpay.oversea.ui.LoginFlowHandler.LoginEvent;
import com.netease.mpay.oversea.ui.LoginFlowHandler.LoginNavigation;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.ui.page.PageItem;
import com.netease.mpay.oversea.ui.select.AccountListAdapter;
import com.netease.mpay.oversea.ui.select.ChannelAdapter;
import com.netease.mpay.oversea.ui.select.DividerDecoration;
import com.netease.mpay.oversea.ui.select.DividerItemDecoration;
import com.netease.mpay.oversea.widget.ConfirmDialog;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * In NORMAL mode only visibleLimit accounts show and the rest wait in hiddenItems; NORMAL_ALL and
 * EDITOR show every account, and EDITOR also hides the channel grid.
 */
public class SwitchAccountPage extends BasePage {

    /**
     * Passed in the LoginData of every channel login started from the grid, so results are tagged
     * as a switch-account attempt.
     */
    private static final LoginType accountSwitchType = LoginType.SWITCH_ACCOUNT;
    private RecyclerView channelList;
    private View quickLoginEdit;
    private RecyclerView quickLoginList;
    /**
     * Set by the quick-login list's onSelect and onDelete; deleteQuickLogin removes the entry with
     * this user id, including when a failed quick login asks for removal.
     */
    private String selectedKey = null;
    /**
     * Starts at UNKNOWN's value and then holds the channel of the last selected account; request
     * 30 results read it to choose which channel to relaunch.
     */
    private int selectedChannelCode = com.netease.mpay.oversea.data.model.LoginType.UNKNOWN.getValue(), selectedPosition;
    private boolean landscape;
    /**
     * Stays true until setupQuickLogin sets it to the inverse of the showRole setting; it selects
     * the row layout, the span count, visibleLimit and whether the delete prompt adds the account
     * name.
     */
    private boolean compactMode = true;
    /**
     * quickLoginItems is the adapter's backing list; hiddenItems holds accounts beyond
     * visibleLimit while in NORMAL mode, and both are created lazily by loadAccounts.
     */
    private ArrayList<AccountListAdapter.AccountItem> quickLoginItems, hiddenItems;
    private AccountListAdapter quickLoginAdapter;
    private AccountListAdapter.AccountMode editMode = AccountListAdapter.AccountMode.NORMAL;
    /**
     * True when nothing can be offered for quick login; showNormalViews then hides the whole
     * quick-login section.
     */
    private boolean noQuickLogin;
    /**
     * visibleLimit is the number of rows shown before the "more" button appears; visibleCount is
     * capped at it.
     */
    private int visibleCount, visibleLimit;
    private TextView quickLoginTipsText, channelTipsText, editIconText, editText;
    private View moreButton, moreEmptyView, quickLoginTitle;
    private TextView channelTipsSubText;
    /**
     * Both are reloaded in createView and onShow; currentAccount is the signed-in account, which
     * loadAccounts leaves out of the list.
     */
    private AccountInfo2 currentAccount;
    private AccountLoader accountStore;

    @Override
    public String getPageName() {
        return "switch_account";
    }

    /**
     * Rebuilds both lists from the store and forces NORMAL mode when nothing is left to show, so
     * deleting the last entry leaves the editor. In EDITOR mode showNormalViews only updates the
     * edit bar and spacer, so the editor layout stays in place.
     */
    private void refreshPage() {
        loadAccounts();
        noQuickLogin = accountStore.quickLoginStore().list().isEmpty() || !SdkContext.getUserSettings().getQuickLogin().enabled || quickLoginItems.isEmpty();
        if (noQuickLogin) {
            editMode = AccountListAdapter.AccountMode.NORMAL;
        }
        if (editMode == AccountListAdapter.AccountMode.NORMAL_ALL) {
            showNormalAllViews();
        } else {
            showNormalViews();
        }
        if (quickLoginAdapter != null) {
            quickLoginAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called after the delete prompt is confirmed and after a failure with code 10012. The
     * in-memory removal and the promotion of the first hidden item are followed by refreshPage,
     * which rebuilds both lists from the store anyway.
     */
    private void deleteQuickLogin() {
        Logger.log("deleteQuickLoginInfo, key:" + selectedKey);
        AccountLoader accountLoader = new AccountLoader(activity, SdkContext.getInstance().getGameId());
        accountLoader.quickLoginStore().remove(selectedKey);

        Iterator<AccountListAdapter.AccountItem> iter = quickLoginItems.iterator();
        while (iter.hasNext()) {
            AccountInfo2 account = iter.next().account;
            // A row with no account is kept, and every row with a matching user id is dropped.
            if (account != null && account.userId.equals(selectedKey)) {
                iter.remove();
            }
        }

        if (hiddenItems != null && !hiddenItems.isEmpty()) {
            quickLoginItems.add(hiddenItems.remove(0));
        }
        refreshPage();
    }

    /**
     * Merges the overflow into the visible list so every account can be deleted. For example, 5
     * accounts in portrait (3 shown, 2 hidden) all show in the editor. Each item's mode is set so
     * its row draws in edit style. A second call is a no-op.
     */
    private synchronized void enterEditMode() {
        if (editMode == AccountListAdapter.AccountMode.EDITOR) {
            return;
        }
        editMode = AccountListAdapter.AccountMode.EDITOR;

        if (!hiddenItems.isEmpty()) {
            quickLoginItems.addAll(hiddenItems);
            hiddenItems.clear();
        }

        final Iterator<AccountListAdapter.AccountItem> iter = quickLoginItems.iterator();
        while (iter.hasNext()) {
            iter.next().mode = editMode;
        }
        showEditorViews();
        if (quickLoginAdapter != null) {
            quickLoginAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Splits the list back to visibleLimit. With 5 items and a limit of 3, visibleCount becomes 3,
     * items 3 and 4 move to hiddenItems and are removed from the visible list. When the mode is
     * already NORMAL it returns at once, so onShow rebuilds nothing in that case.
     */
    private synchronized void exitEditMode() {
        if (editMode == AccountListAdapter.AccountMode.NORMAL) {
            return;
        }
        editMode = AccountListAdapter.AccountMode.NORMAL;
        final Iterator<AccountListAdapter.AccountItem> iter = quickLoginItems.iterator();
        while (iter.hasNext()) {
            iter.next().mode = editMode;
        }

        int actualCount = quickLoginItems.size();
        if (actualCount > visibleLimit) {
            visibleCount = visibleLimit;
            hiddenItems.clear();
            // subList is a view over quickLoginItems, so it is copied into hiddenItems before
            // removeAll changes the backing list.
            hiddenItems.addAll(quickLoginItems.subList(visibleLimit, actualCount));
            quickLoginItems.removeAll(hiddenItems);
        } else {
            visibleCount = actualCount;
            hiddenItems.clear();
        }
        showNormalViews();
        if (quickLoginAdapter != null) {
            quickLoginAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Bound to the "more" button; it shows all accounts without edit controls, and
     * showNormalAllViews then hides the button.
     */
    private synchronized void showAllItems() {
        if (editMode == AccountListAdapter.AccountMode.NORMAL_ALL) {
            return;
        }
        editMode = AccountListAdapter.AccountMode.NORMAL_ALL;

        quickLoginItems.addAll(hiddenItems);
        hiddenItems.clear();
        showNormalAllViews();
        if (quickLoginAdapter != null) {
            quickLoginAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Used when there is nothing for quick login. These views are set to GONE so they take no
     * space, and the list's rows are removed as well.
     */
    private void hideQuickLoginViews() {
        quickLoginEdit.setVisibility(View.GONE);
        quickLoginTipsText.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        moreEmptyView.setVisibility(View.GONE);

        quickLoginTitle.setVisibility(View.GONE);
        quickLoginList.removeAllViews();
        quickLoginList.setVisibility(View.GONE);
    }

    /**
     * Builds one button per channel config, in config order. It skips disabled and UNKNOWN
     * channels, WeChat and VK when their app is missing, and guest when guest is hidden.
     */
    private ArrayList<ChannelItem<ChannelItem.ButtonHolder>> buildChannelItems() {
        ArrayList<ChannelItem<ChannelItem.ButtonHolder>> items = new ArrayList<ChannelItem<ChannelItem.ButtonHolder>>();
        for (AccountConfig accountConfig : SdkContext.getUserSettings().getAccountConfigs()) {
            final com.netease.mpay.oversea.data.model.LoginType channel = accountConfig.accountType;
            if (!accountConfig.enabled ||
                    com.netease.mpay.oversea.data.model.LoginType.UNKNOWN == channel ||
                    (com.netease.mpay.oversea.data.model.LoginType.WECHAT == channel && !ChannelSupport.isWechatInstalled(activity)) ||
                    (com.netease.mpay.oversea.data.model.LoginType.VK == channel && !ChannelSupport.isVkInstalled(activity)) ||
                    (com.netease.mpay.oversea.data.model.LoginType.GUEST == channel && SdkContext.getInstance().isHiddenGuest())) {
                continue;
            }

            ChannelItem.ButtonHolder holder;
            // Steam, PSN and inherit buttons need a non-empty identity string from the settings,
            // which is passed to the holder as its second argument; without one the channel is
            // left out.
            if (channel == com.netease.mpay.oversea.data.model.LoginType.STEAM) {
                String steamId = SdkContext.getUserSettings().getSteamId();
                if (TextUtils.isEmpty(steamId)) {
                    continue;
                }
                holder = new ChannelItem.ButtonHolder(ChannelItem.createChannelButton(activity, com.netease.mpay.oversea.data.model.LoginType.STEAM, false), steamId);
            } else if (channel == com.netease.mpay.oversea.data.model.LoginType.PSN) {
                String psnId = SdkContext.getUserSettings().getPsnId();
                if (TextUtils.isEmpty(psnId)) {
                    continue;
                }
                holder = new ChannelItem.ButtonHolder(ChannelItem.createChannelButton(activity, com.netease.mpay.oversea.data.model.LoginType.PSN, false), psnId);
            } else if (channel == com.netease.mpay.oversea.data.model.LoginType.INHERIT) {
                // Like Steam and PSN above, the button appears only when the config has the
                // channel's page.
                String accountDesc = SdkContext.getUserSettings().getInheritInfo();
                if (TextUtils.isEmpty(accountDesc)) {
                    continue;
                }
                holder = new ChannelItem.ButtonHolder(ChannelItem.createChannelButton(activity, com.netease.mpay.oversea.data.model.LoginType.INHERIT, false), accountDesc);
            } else {
                holder = new ChannelItem.ButtonHolder(ChannelItem.createChannelButton(activity, channel, false));
            }
            items.add(new ChannelItem<ChannelItem.ButtonHolder>(channel, holder));
        }
        return items;
    }

    /**
     * Fills the lists from the quick-login store, keeping entries that are non-null, not hidden
     * and enabled for quick login. The current account is skipped only when it is valid.
     */
    private synchronized void loadAccounts() {
        if (quickLoginItems == null) {
            quickLoginItems = new ArrayList<AccountListAdapter.AccountItem>();
        } else {
            quickLoginItems.clear();
        }

        if (hiddenItems == null) {
            hiddenItems = new ArrayList<AccountListAdapter.AccountItem>();
        } else {
            hiddenItems.clear();
        }

        visibleCount = 0;
        // Example: landscape with compact rows gives 4, landscape with role rows gives 2, and
        // portrait gives 3. landscape is set in setupChannelList and compactMode in
        // setupQuickLogin, and both run before the first load.
        visibleLimit = landscape ? (compactMode ? 4 : 2) : 3;

        for (AccountInfo2 account : accountStore.quickLoginStore().list()) {
            if (account != null && !account.isHidden() && account.quickLoginEnabled) {
                if (currentAccount != null) {
                    if (currentAccount.isValid()) {
                        if (account.userId.equals(currentAccount.userId)) {
                            continue;
                        }
                    }
                }

                AccountListAdapter.AccountItem item = new AccountListAdapter.AccountItem();
                if (currentAccount != null && !currentAccount.isActive()) {
                    currentAccount.userId.equals(account.userId);
                }
                item.type = account.loginType;
                item.account = account;
                item.profile = accountStore.profileStore().findByUserId(account.userId);
                item.mode = editMode;

                // Only NORMAL mode overflows. With a limit of 3 and 5 eligible accounts, the first
                // three raise visibleCount to 1, 2 and 3, and the last two go to hiddenItems. In
                // EDITOR or NORMAL_ALL all five stay visible.
                if (visibleCount >= visibleLimit && AccountListAdapter.AccountMode.NORMAL == editMode) {
                    hiddenItems.add(item);
                    continue;
                }
                quickLoginItems.add(item);
                visibleCount = Math.min(quickLoginItems.size(), visibleLimit);
            }
        }
        // Also true when the store holds only the current account or filtered entries, because the
        // visible list then ends up empty.
        noQuickLogin = accountStore.quickLoginStore().list().isEmpty() || !SdkContext.getUserSettings().getQuickLogin().enabled || quickLoginItems.isEmpty();
    }

    /**
     * Only EDITOR changes anything: the grid, tips, "more" button and edit icon are hidden, and
     * the edit label becomes the "complete" string. showNormalViews brings the grid back once the
     * mode returns to NORMAL.
     */
    private void showEditorViews() {
        quickLoginEdit.setVisibility(View.VISIBLE);
        switch (editMode) {
            case EDITOR:
                moreButton.setVisibility(View.GONE);
                channelList.setVisibility(View.GONE);
                channelTipsText.setVisibility(View.GONE);
                editIconText.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                editText.setText(activity.getString(R.string.netease_mpay_oversea__quick_login_complete));
                break;
            default:
                break;
        }
    }

    /**
     * Changes only the "more" button; every other view keeps the state showNormalViews gave it.
     */
    private void showNormalAllViews() {
        switch (editMode) {
            case NORMAL_ALL:
                moreButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The edit bar and the INVISIBLE spacer are set first for every mode; in NORMAL with nothing
     * to show, hideQuickLoginViews then hides the bar again, so this order matters. The spacer is
     * INVISIBLE here so it keeps its space, but GONE when the section is hidden.
     */
    private void showNormalViews() {
        quickLoginEdit.setVisibility(View.VISIBLE);
        moreEmptyView.setVisibility(View.INVISIBLE);
        switch (editMode) {
            case NORMAL:
                TextDescriptions texts = SdkContext.getUserSettings().getTexts();
                // With no quick-login accounts, the optional switchAccountDescription text is the
                // only tip shown above the channel grid.
                if (noQuickLogin) {
                    hideQuickLoginViews();
                    if (texts != null && !TextUtils.isEmpty(texts.switchAccountDescription)) {
                        channelTipsSubText.setText(texts.switchAccountDescription);
                        channelTipsSubText.setVisibility(View.VISIBLE);
                        channelTipsText.setVisibility(View.GONE);
                    } else {
                        channelTipsSubText.setVisibility(View.GONE);
                        channelTipsText.setVisibility(View.GONE);
                    }
                } else {
                    quickLoginList.setVisibility(View.VISIBLE);
                    // The "more" button appears only while NORMAL mode has overflow; its click
                    // listener is bound again on each redraw.
                    if (hiddenItems != null && !hiddenItems.isEmpty()) {
                        moreButton.setVisibility(View.VISIBLE);
                        moreButton.setOnClickListener((new SafeClickListener() {
                            @Override
                            protected void onSafeClick(View v) {
                                showAllItems();
                            }
                        }).build());
                    } else {
                        moreButton.setVisibility(View.GONE);
                    }
                    // Each configurable tip shows only when its text is present and non-empty;
                    // otherwise the view is hidden.
                    if (texts != null && !TextUtils.isEmpty(texts.loadUserConfirm)) {
                        channelTipsText.setText(texts.loadUserConfirm);
                        channelTipsText.setVisibility(View.VISIBLE);
                        channelTipsSubText.setVisibility(View.GONE);
                    } else {
                        channelTipsText.setVisibility(View.GONE);
                    }

                    if (texts != null && !TextUtils.isEmpty(texts.switchOtherAccounts)) {
                        quickLoginTipsText.setText(texts.switchOtherAccounts);
                        quickLoginTipsText.setVisibility(View.VISIBLE);
                    } else {
                        quickLoginTipsText.setVisibility(View.GONE);
                    }

                    editText.setText(activity.getString(R.string.netease_mpay_oversea__quick_login_editor));
                    editIconText.setVisibility(View.VISIBLE);
                    editText.setVisibility(View.VISIBLE);
                }
                // The channel grid is shown in NORMAL mode whether or not quick-login accounts
                // exist.
                channelList.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Runs when the page comes back into view, such as after a cancelled grid login. It refreshes
     * the stored account and loader, then leaves any edit or show-all mode, which re-splits the
     * list.
     */
    @Override
    public void onShow() {
        currentAccount = new AccountLoader(activity, SdkContext.getInstance().getGameId()).userStore().load();
        accountStore = new AccountLoader(activity, SdkContext.getInstance().getGameId());
        exitEditMode();
    }

    /**
     * When the current account is a guest (matched either by enum or by numeric value), a confirm
     * dialog runs before the restore page opens, with a loading dialog shown until it answers. Any
     * other account switches straight to the page.
     */
    private void restoreAccount(final PageItem item) {
        if (currentAccount != null && (com.netease.mpay.oversea.data.model.LoginType.GUEST == currentAccount.loginType || com.netease.mpay.oversea.data.model.LoginType.GUEST.getValue() == currentAccount.loginType.getValue())) {
            LoadingDialog.getInstance().show(activity);
            new com.netease.mpay.oversea.ui.ConfirmDialog().show(activity, SdkContext.getInstance().getGameId(), loginData.request, currentAccount, new com.netease.mpay.oversea.ui.ConfirmDialog.ConfirmCallback() {
                @Override
                public void onCancel() {
                    LoadingDialog.getInstance().dismiss();
                }

                @Override
                public void onConfirm() {
                    LoadingDialog.getInstance().dismiss();
                    pageManager.switchTo(item);
                }

                @Override
                public void onError(final ErrorInfo error) {
                    LoadingDialog.getInstance().dismiss();
                    // An error dialog is shown only while the activity is still alive; its confirm
                    // callback does nothing.
                    if (activity != null && !activity.isFinishing()) {
                        DialogBuilder.create(activity, error, new DialogCallback() {
                            @Override
                            public void onConfirm() {
                            }
                        }).show();
                    }
                }
            });
        } else {
            pageManager.switchTo(item);
        }
    }

    /**
     * Views are looked up through SkinManager's resource-id mapping, so a skin can provide its own
     * layout. The title comes from the page manager's current item.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentAccount = new AccountLoader(activity, SdkContext.getInstance().getGameId()).userStore().load();
        accountStore = new AccountLoader(activity, SdkContext.getInstance().getGameId());
        View view = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__switch, container, false);

        final PageItem restorePage = pageManager.getItem("restore_account");
        ImageView restoreBtn = (ImageView) (view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_restore_account)));
        // The restore button is shown only when a "restore_account" page is registered; that
        // page's tab name is set to this page's key.
        if (restorePage != null) {
            restorePage.setTabName(pageItem.key);
            restoreBtn.setOnClickListener((new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    restoreAccount(restorePage);
                }
            }).build());
        } else {
            restoreBtn.setVisibility(View.GONE);
        }

        View content = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__switch_account_content));
        content.setVisibility(View.VISIBLE);
        TextView title = (TextView) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_title));
        title.setText(pageManager.getCurrentItem().text);

        // setupChannelList returns true only when the layout has no channel grid; navigation has
        // then been dispatched, so quick login is never set up.
        if (setupChannelList(view)) {
            return view;
        }
        setupQuickLogin(view);
        return view;
    }

    /**
     * An empty channel list also dispatches LoginNavigation, but it still returns false, so
     * setupQuickLogin runs. landscape is read here, and loadAccounts later relies on it for
     * visibleLimit.
     */
    private boolean setupChannelList(View view) {
        channelTipsText = (TextView) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__select_login_channels_tips));
        channelTipsSubText = (TextView) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__select_login_channels_tips_01));
        channelList = (RecyclerView) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__login_channel_list));
        if (channelList == null) {
            flowHandler.dispatchEvent(new LoginNavigation(), loginData.getCallback());
            return true;
        }
        ArrayList<ChannelItem<ChannelItem.ButtonHolder>> items = buildChannelItems();
        landscape = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);
        if (items.size() < 1) {
            flowHandler.dispatchEvent(new LoginNavigation(), loginData.getCallback());
        } else {
            // The grid uses 3 columns in landscape and 2 in portrait; the two spacing dimensions
            // are given to the divider decoration for that span count.
            int spanCount = landscape ? 3 : 2;
            channelList.setLayoutManager(new GridLayoutManager(activity, spanCount));
            int available = activity.getResources().getDimensionPixelSize(SkinManager.getInstance().mapResourceId(R.dimen.netease_mpay_oversea__spacing_10));
            int min = activity.getResources().getDimensionPixelSize(SkinManager.getInstance().mapResourceId(R.dimen.netease_mpay_oversea__spacing_5));
            channelList.addItemDecoration(new DividerItemDecoration(spanCount, available, min));
            ChannelAdapter channelAdapter = new ChannelAdapter(activity, R.layout.netease_mpay_oversea__login_channel_item, items, new ChannelAdapter.OnChannelClickListener() {
                @Override
                public void onChannelClick(com.netease.mpay.oversea.data.model.LoginType loginChannel) {
                    // Each tap starts a login tagged SWITCH_ACCOUNT with no user id and logs a
                    // "switch_" event carrying the channel's numeric value.
                    startLogin(activity, loginChannel, new TransmissionData.LoginData(accountSwitchType, null));
                    Tracker.getInstance().track(channelList.getContext(), "switch_" + loginChannel.getValue());
                }
            });
            channelList.setAdapter(channelAdapter);
        }
        return false;
    }

    /**
     * compactMode must be set before loadAccounts, because visibleLimit depends on it. The list
     * uses 2 columns only for compact rows in landscape, otherwise 1.
     */
    private void setupQuickLogin(View view) {
        compactMode = !SdkContext.getUserSettings().getQuickLogin().showRole;
        quickLoginEdit = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__quick_login_edit));
        quickLoginTipsText = (TextView) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__switch_quick_login_tips));
        quickLoginTitle = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__quick_login_title));
        moreButton = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__switch_more));
        moreEmptyView = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__switch_more_empty));
        quickLoginList = (RecyclerView) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__quick_login_list));
        editIconText = (TextView) quickLoginEdit.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__quick_login_edit_icon));
        editText = (TextView) quickLoginEdit.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__quick_login_edit_text));
        editText.setText(activity.getString(R.string.netease_mpay_oversea__quick_login_editor));

        loadAccounts();
        quickLoginTitle.setVisibility(compactMode ? View.GONE : View.VISIBLE);
        int spanCount = compactMode && landscape ? 2 : 1;
        quickLoginAdapter = new AccountListAdapter(activity, compactMode ? R.layout.netease_mpay_oversea__switch_quick_login_item_simple : R.layout.netease_mpay_oversea__switch_quick_login_item,
                spanCount, false, quickLoginItems, new AccountListAdapter.AccountActionListener() {
            @Override
            public void onDelete(int position, AccountInfo2 account) {
                selectedChannelCode = account.loginType.getValue();
                selectedKey = account.userId;
                selectedPosition = position;
                showDeleteConfirm(account);
            }

            @Override
            public void onSelect(int position, AccountInfo2 account) {
                selectedChannelCode = account.loginType.getValue();
                selectedKey = account.userId;
                selectedPosition = position;
                ActivityLauncher.launchQuickLogin(activity, new TransmissionData.LoginData(LoginType.QUICK_LOGIN, account.userId, null));
            }
        });
        quickLoginList.setAdapter(quickLoginAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, spanCount);
        quickLoginList.setLayoutManager(layoutManager);
        quickLoginList.addItemDecoration(new DividerDecoration(activity, R.drawable.netease_mpay_oversea__usercenter_switch_line));
        // Extra horizontal spacing is added only in landscape, using the 75 margin dimension and
        // no minimum.
        if (landscape) {
            int available = activity.getResources().getDimensionPixelSize(SkinManager.getInstance().mapResourceId(R.dimen.netease_mpay_oversea__margin_75));
            quickLoginList.addItemDecoration(new DividerItemDecoration(spanCount, available, 0));
        }
        showNormalViews();
        quickLoginEdit.setOnClickListener((new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The edit bar toggles: NORMAL and NORMAL_ALL enter the editor and EDITOR leaves
                // it, each logging its own tracking event.
                switch (editMode) {
                    case NORMAL:
                    case NORMAL_ALL:
                        enterEditMode();
                        Tracker.getInstance().track(activity, "edit");
                        break;
                    case EDITOR:
                        exitEditMode();
                        Tracker.getInstance().track(activity, "edit_confirm");
                        break;
                    default:
                        break;
                }
            }
        }).build());
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Request code 27 is the one passed to HydraEmailLoginHandler in startLogin; channel
        // logins from the grid come back here. LOGOUT and LOGIN_SUCCESS are handed to the flow handler,
        // CANCEL shows the error and reloads the page through onShow.
        if (27 == request) {
            LoginEvent event = flowHandler.parseResultEvent(data);
            if (event == null) {
                return;
            }

            if (EventType.LOGOUT == event.type) {
                flowHandler.dispatchEvent(new AuthFailEvent(LoginType.SWITCH_ACCOUNT, ((FailureResult) event).error), loginData.getCallback());
            } else if (EventType.CANCEL == event.type) {
                showLoginFailure((FailureResult) event);
                onShow();
            } else if (EventType.LOGIN_SUCCESS == event.type) {
                this.flowHandler.handleResultIntent(data, loginData.getCallback());
            }
        } else if (30 == request) {
            LoginEvent loginEvent = flowHandler.parseResultEvent(data);
            if (loginEvent == null || EventType.CANCEL != loginEvent.type) {
                if (loginEvent != null && EventType.LOGOUT == loginEvent.type) {
                    com.netease.mpay.oversea.data.model.LoginType loginChannel = com.netease.mpay.oversea.data.model.LoginType.fromValue(selectedChannelCode);
                    // A LOGOUT from a quick login falls back to a full login on the selected
                    // account's channel. This needs the channel to be known, the event to come
                    // from QUICK_LOGIN, and the channel to be allowed and enabled.
                    if (loginChannel == com.netease.mpay.oversea.data.model.LoginType.UNKNOWN || loginEvent.loginType != LoginType.QUICK_LOGIN || !SdkContext.getInstance().isChannelAllowed(selectedChannelCode) || !SdkContext.getUserSettings().isLoginTypeEnabled(loginChannel)) {
                        // Otherwise, a LOGOUT from QUICK_LOGIN_GUIDE_UC reads the event's
                        // errorCode as a channel value. If that channel is allowed and enabled it
                        // is launched; in every other case the error is shown as a dialog.
                        if (loginChannel == com.netease.mpay.oversea.data.model.LoginType.UNKNOWN || loginEvent.loginType != LoginType.QUICK_LOGIN_GUIDE_UC || !SdkContext.getInstance().isChannelAllowed(((AuthFailEvent) loginEvent).errorCode) || !SdkContext.getUserSettings().isLoginTypeEnabled(com.netease.mpay.oversea.data.model.LoginType.fromValue(((AuthFailEvent) loginEvent).errorCode))) {
                            // Any exception from the casts or from building the dialog is caught
                            // and ignored, so this handler still returns normally.
                            try {
                                ((FailureResult) loginEvent).error.displayMode = ErrorDisplayMode.DIALOG;
                                DialogBuilder.create(activity, ((FailureResult) loginEvent).error, null).show();
                            } catch (Exception e) {
                            }
                        } else {
                            com.netease.mpay.oversea.data.model.LoginType loginType = com.netease.mpay.oversea.data.model.LoginType.fromValue(((AuthFailEvent) loginEvent).errorCode);
                            // Hydra email logins run through the in-page handler with request 30,
                            // so their results come back to this branch with the
                            // QUICK_LOGIN_GUIDE_UC tag and the event's extra data.
                            if (com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL == loginType) {
                                new HydraEmailLoginHandler(activity, pageManager, 30, new TransmissionData.LoginData(LoginType.QUICK_LOGIN_GUIDE_UC, loginEvent.extra, null)).startLogin();
                            } else {
                                ActivityLauncher.launchWithLoginType(activity, ((AuthFailEvent) loginEvent).errorCode, new TransmissionData.LoginData(LoginType.QUICK_LOGIN_GUIDE_UC, loginEvent.extra, null));
                            }
                        }
                    } else {
                        if (com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL == loginChannel) {
                            new HydraEmailLoginHandler(activity, pageManager, 30, new TransmissionData.LoginData(LoginType.QUICK_LOGIN_GUIDE_UC, loginEvent.extra, null)).startLogin();
                        } else {
                            ActivityLauncher.launchWithLoginType(activity, loginChannel.getValue(), new TransmissionData.LoginData(LoginType.QUICK_LOGIN_GUIDE_UC, loginEvent.extra, null));
                        }
                    }
                } else if (loginEvent != null && EventType.LOGIN_SUCCESS == loginEvent.type) {
                    // A successful quick login or fallback login is passed to the flow handler
                    // together with the page's callback.
                    this.flowHandler.handleResultIntent(data, loginData.getCallback());
                }
            } else if (loginEvent instanceof FailureResult) {
                showLoginFailure((FailureResult) loginEvent);
            }
        }
    }

    /**
     * Logs the error code and shows the error dialog. selectedKey still holds the account from the
     * last onSelect or onDelete, so a deletion on confirm targets that account.
     */
    private void showLoginFailure(final FailureResult result) {
        try {
            final ErrorInfo info = result.error;
            Logger.log("Login Failed:" + info.code);
            DialogBuilder.create(activity, result.error, new DialogCallback() {
                @Override
                public void onConfirm() {
                    // This error code drops the saved quick login entry.
                    if (info.code == 10012) {
                        deleteQuickLogin();
                    }
                }
            }).show();
        } catch (Exception e2) {
        }
    }

    /**
     * Hydra email is handled in-page under request 27 only when the host is an MpayActivity; every
     * other case goes through ActivityLauncher with the channel's numeric value.
     */
    private void startLogin(Activity activity, com.netease.mpay.oversea.data.model.LoginType loginChannel, TransmissionData.LoginData loginData) {
        if (activity instanceof MpayActivity && com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL == loginChannel) {
            new HydraEmailLoginHandler(activity, pageManager, 27, loginData).startLogin();
        } else {
            ActivityLauncher.launchWithLoginType(activity, loginChannel.getValue(), loginData);
        }
    }

    /**
     * The label is the nickname, plus " (account)" for role-style rows when the account is
     * non-empty and not "--". For example, nickname "nick" with account "acct" gives "nick
     * (acct)", or just "nick" in compact mode. A null nickname gives a null label.
     */
    private void showDeleteConfirm(final AccountInfo2 account) {
        if (account == null) {
            return;
        }
        String tips = activity.getString(R.string.netease_mpay_oversea__quick_login_delete_warning);
        String displayName = null;
        if (account.nickname != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(account.nickname);
            if (!compactMode && !TextUtils.isEmpty(account.account) && !account.account.equals("--")) {
                sb.append(" (");
                sb.append(account.account);
                sb.append(")");
            }
            displayName = sb.toString();
        }
        ConfirmDialog.show(activity, account.loginType, displayName, tips,
                activity.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the entry in selectedKey, set by onDelete just before this
                        // prompt, then logs the confirmation.
                        deleteQuickLogin();
                        Tracker.getInstance().track(activity, "delete_confirmed");
                    }
                },
                activity.getString(R.string.netease_mpay_oversea__confirm_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracker.getInstance().track(activity, "delete_canceled");
                    }
                });
    }
}
