/*
 * Hosts the user-center screen: onCreate reads the login data and the requested tab and content
 * keys from the launching intent, then loads the stored account. Next it either asks a guest to
 * confirm a restore in a dialog or goes straight to initViews. initViews shows the first page at
 * once and starts fetchAccountInfo; that call's success callback fills the PageManager from the
 * returned config and then calls buildNavigation to lay out the tab bar and switch to the chosen
 * content page. Failures and login results from the fetch become flow events on flowHandler. The
 * bar keeps one pinned item: NavAdapter tracks its position, and each PageItem's listener marks
 * rows active or inactive as the PageManager accepts switches.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.login.flow.AbstractLoginCallback;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.usercenter.UserCenterTask;
import com.netease.mpay.oversea.usercenter.model.UserCenterConfig;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.securemail.SecureMailSteps;
import com.netease.mpay.oversea.ui.page.PageFragment;
import com.netease.mpay.oversea.ui.page.PageItem;
import com.netease.mpay.oversea.ui.page.PageManager;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;

public class NavPage extends BaseActivityPage {


    private RecyclerView navRecycler;
    private NavAdapter adapter;
    /**
     * Parcelled login request and caller callback read from the intent in onCreate; a null value
     * ends the page before any view is built.
     */
    protected TransmissionData.LoginData loginData;
    /**
     * Only the tabs marked initialVisible, in the PageManager's tab order; the adapter holds this
     * same list.
     */
    private ArrayList<PageItem> navItems;
    /**
     * Key of the tab drawn as selected; it defaults to home, and is forced to switch when there is
     * no usable account.
     */
    private String currentTab;
    /**
     * Key of the page shown in the content area once navigation is built; it falls back to home
     * when the manager has no such item.
     */
    private String currentContent;
    private PageManager navManager;
    /**
     * False only when the intent asks for the bind tab; the bar is then hidden but still laid out.
     */
    private boolean navVisible = true;
    private AccountInfo2 accountInfo;
    private String accountId;
    private String accountToken;
    /**
     * True only when an account was loaded with both a user id and a token.
     */
    private boolean hasAccount = false;

    /**
     * Runs a UserCenterTask for the loaded account. Every callback first returns if the activity
     * is gone or finishing, so nothing touches views after the screen closes.
     */
    private void fetchAccountInfo() {
        String gameId = SdkContext.getInstance().getGameId();
        UserCenterTask task = new UserCenterTask(activity, gameId,
                accountInfo, new AbstractLoginCallback<UserCenterConfig>(activity, gameId, loginData.request) {
            @Override
            public void onSuccess(UserCenterConfig personInfo) {
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                navManager.load(personInfo, loginData);
                // A security email page implies a restore page: if the config produced the first
                // without the second, a restore step is added so the restore_account key can still
                // be resolved in buildNavigation.
                if (navManager.getItemMap().containsKey("security_email") &&
                        !navManager.getItemMap().containsKey("restore_account")) {
                    navManager.getItemMap().put("restore_account", SecureMailSteps.createRestoreStep(activity, loginData, null));
                }
                buildNavigation();
            }

            @Override
            public void onFailWithCode(int code, ErrorInfo errorInfo) {
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                // A coded failure leaves the user center through a plain navigation event carrying
                // the caller's callback.
                flowHandler.dispatchEvent(new LoginFlowHandler.LoginNavigation(), loginData.getCallback());
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                flowHandler.dispatchEvent(new LoginFlowHandler.AuthFailEvent(LoginType.SWITCH_ACCOUNT, errorInfo), loginData.getCallback());
            }

            @Override
            public void onLoginSuccess(String gameId, LoginResult loginResult) {
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                // A login reported while the user center loads is recorded as a guest account
                // before it is passed on as a switch-account success.
                loginResult.currentAccountType = com.netease.mpay.oversea.data.model.LoginType.GUEST;
                flowHandler.dispatchEvent(new LoginFlowHandler.LoginSuccessEvent(LoginType.SWITCH_ACCOUNT, gameId, loginResult), loginData.getCallback());
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                flowHandler.dispatchEvent(new LoginFlowHandler.AuthFailEvent(LoginType.SWITCH_ACCOUNT, errorInfo), loginData.getCallback());
            }
        });
        task.execute();
    }

    public NavPage(Activity activity) {
        super(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // navManager is created only in initViews, so it is still null when onCreate ended early.
        if (null != navManager) {
            navManager.release();
        }
    }

    /**
     * Called only after the PageManager has been loaded from the fetched config; it picks the
     * content page, builds the bar items and finally switches to that page.
     */
    protected void buildNavigation() {
        // Without a usable account, and outside quick-login and restore requests, both tab and
        // content are forced to switch. For example, a plain request with no stored token lands on
        // the switch-account page.
        if (!hasAccount && !LoginType.isQuickLoginType(loginData.request) && !LoginType.isRestoreAccountType(loginData.request)) {
            currentContent = "switch";
            currentTab = "switch";
        }

        PageItem loadingEntry = navManager.getItemMap().get(currentContent);
        // An unknown content key falls back to home, so loadingEntry is non-null as long as the
        // manager has a home item.
        if (null == loadingEntry) {
            currentContent = "home";
            currentTab = "home";
            loadingEntry = navManager.getItemMap().get(currentContent);
        }

        navRecycler = (RecyclerView) activity.findViewById(SkinManager.getInstance()
                .mapResourceId(R.id.netease_mpay_oversea__uc_navigation_bar));
        LinearLayoutManager layout = new LinearLayoutManager(activity);

        // 横屏时导航栏竖排，竖屏时横排
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layout.setOrientation(RecyclerView.VERTICAL);
        } else {
            layout.setOrientation(RecyclerView.HORIZONTAL);
        }
        navRecycler.setLayoutManager(layout);

        // Rebuilt on every call, so the adapter always sees a fresh list.
        navItems = new ArrayList<>();
        for (final String tabName : navManager.getTabOrder()) {
            // 跳过占位的 loading 页
            if ("loading".equals(tabName)) {
                continue;
            }

            PageItem item = navManager.getItemMap().get(tabName);
            if (null == item) {
                continue;
            }

            // canHandle marks the tapped row active only when the manager accepted the switch;
            // handle clears the row being left. canHandle assumes the tapped row is laid out;
            // handle skips a row that is not, as rebinding applies its pinned flag.
            item.manager = new PageItem.ItemActionListener() {

                @Override
                public boolean canHandle(int position) {
                    if (!navManager.switchTo(item)) {
                        return false;
                    }

                    NavItemHolder holder = ((NavItemHolder) navRecycler.findViewHolderForAdapterPosition(
                            position));
                    holder.setItemActivated(true);
                    currentTab = tabName;
                    return true;
                }

                @Override
                public void handle(int position) {
                    NavItemHolder holder = ((NavItemHolder) navRecycler.findViewHolderForAdapterPosition(position));
                    if (null != holder) {
                        holder.setItemActivated(false);
                    }
                }
            };
            // Pinning the item for currentTab lets onBindViewHolder draw that row active and
            // record it as selectedPosition.
            if (currentTab.equals(item.key)) {
                item.pinned = true;
            }
            // Items not initially visible still get a listener and a pin flag but are not placed
            // in the bar.
            if (item.initialVisible) {
                navItems.add(item);
            }
        }
        adapter = new NavAdapter(navItems);
        navRecycler.setAdapter(adapter);
        navRecycler.setVisibility(!navVisible ? View.INVISIBLE : View.VISIBLE);
        // With the bar hidden, the content page is shown without a tab name.
        if (!navVisible) {
            loadingEntry.tabName = "";
        }
        // This switch goes straight to the manager, not through a row listener, so no row
        // selection or tracking happens for the first page.
        navManager.switchTo(loadingEntry);
    }

    /**
     * Runs only after loginData is set; both paths in onCreate call it at that point.
     */
    protected void initViews() {
        activity.setContentView(R.layout.netease_mpay_oversea__content);
        navManager = new PageManager(activity);
        TextView closeButton = (TextView) activity.findViewById(SkinManager.getInstance()
                .mapResourceId(R.id.netease_mpay_oversea__close));
        // Closing and pressing back send the same navigation event with the configured close
        // result.
        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                flowHandler.dispatchEvent(new LoginFlowHandler.LoginNavigation(SdkContext.getUserSettings().getCloseResult()), loginData.getCallback());
                Tracker.getInstance().track(activity, "close");
            }
        }.build());

        PageItem entry = PageItem.create(loginData);
        // 先显示初始页，数据返回后再构建导航
        navManager.switchTo(entry);

        // Until the fetch succeeds, navManager shows only the initial page and no navigation bar
        // is built.
        fetchAccountInfo();
    }

    @Override
    public boolean onBackPressed() {
        flowHandler.dispatchEvent(new LoginFlowHandler.LoginNavigation(SdkContext.getUserSettings().getCloseResult()), loginData.getCallback());
        // Returning true consumes the back press; leaving the screen is left to the flow event.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any loading dialog left from the previous screen is closed first.
        LoadingDialog.getInstance().dismiss();
        Intent intent = activity.getIntent();
        // A missing data bundle makes this chain throw; the exception is only logged, and the null
        // loginData check below then ends the page.
        try {
            loginData = intent.getBundleExtra("data").getParcelable("data");
            currentTab = intent.getStringExtra("NAV_TAB");
            if (TextUtils.isEmpty(currentTab)) {
                currentTab = "home";
            }
            if (currentTab.equals("bind")) {
                navVisible = false;
            }
            currentContent = intent.getStringExtra("NAV_CONTENT");
            if (TextUtils.isEmpty(currentContent)) {
                currentContent = "home";
            }
        } catch (Exception e) {
            Logger.log(e);
        }

        if (null == loginData) {
            // Without login data there is no caller callback, so null is passed.
            flowHandler.dispatchEvent(new LoginFlowHandler.LoginNavigation(),null);
            return;
        }

        // Opening the security email or restore page while that feature is switched off returns
        // error 1007 to the caller through a bind action.
        if ((currentContent.equals("security_email") ||
                currentContent.equals("restore_account")) &&
                !SdkContext.getUserSettings().isSecurityEmailEnabled()) {
            flowHandler.dispatchEvent(new LoginFlowHandler.LoginBindAction(loginData.request,
                    new ErrorInfo(1007, "")), loginData.getCallback());
            return;
        }

        // Quick-login requests look up the account by login name in the quick-login store; other
        // requests load the current user store entry.
        if (LoginType.isQuickLoginType(loginData.request)) {
            String loginId  = loginData.loginName;
            accountInfo = new AccountLoader(this.activity, SdkContext.getInstance().getGameId()).quickLoginStore().findByUserId(loginId);
        } else {
            accountInfo = new AccountLoader(this.activity,
                    SdkContext.getInstance().getGameId()).userStore().load();
        }
        accountId = null != accountInfo ? accountInfo.userId : null;
        accountToken = (null != accountInfo) ? accountInfo.token : null;
        hasAccount = null != accountInfo && null != accountToken && null != accountId;

        if (currentContent.equals("restore_account")) {
            // A guest asked to restore must first confirm in a dialog; matching either the enum
            // constant or its numeric value counts as guest.
            if (null != accountInfo && (com.netease.mpay.oversea.data.model.LoginType.GUEST == accountInfo.loginType
                    || com.netease.mpay.oversea.data.model.LoginType.GUEST.getValue() == accountInfo.loginType.getValue())) {
                LoadingDialog.getInstance().show(activity);
                new ConfirmDialog().show(activity, SdkContext.getInstance().getGameId(), loginData.request
                        , accountInfo, new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onError(ErrorInfo error) {
                        LoadingDialog.getInstance().dismiss();
                        if (null == activity || activity.isFinishing()) {
                            return;
                        }

                        // The error dialog's confirm does nothing further, so the page stays as it
                        // is.
                        DialogBuilder.create(activity, error, new DialogCallback() {
                            @Override
                            public void onConfirm() {

                            }
                        }).show();
                    }

                    @Override
                    public void onCancel() {
                        LoadingDialog.getInstance().dismiss();
                        // Cancelling ends the flow with error 1004 through a bind action.
                        flowHandler.dispatchEvent(new LoginFlowHandler.LoginBindAction(loginData.request, new ErrorInfo(1004, "")),
                                loginData.getCallback());
                    }

                    @Override
                    public void onConfirm() {
                        LoadingDialog.getInstance().dismiss();
                        // Confirming continues with the same view setup as the non-guest path.
                        initViews();
                    }
                });
                // Returning here defers initViews until the dialog answers.
                return;
            }
        }
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the page the manager currently shows, if any.
        if (null != navManager && navManager.getFragment() != null) {
            navManager.getFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (null != navManager && navManager.getFragment() != null) {
            // The manager's current fragment is cast to PageFragment so touch events can reach it.
            PageFragment f = (PageFragment) navManager.getFragment();
            f.onTouchEvent(event);
        }
    }

    /**
     * Holds one bar row; the text view's activated state is how the selected tab is drawn.
     */
    static class NavItemHolder extends RecyclerView.ViewHolder {
        TextView navItemText;

        public NavItemHolder(View itemView) {
            super(itemView);
            navItemText = (TextView) itemView.findViewById(SkinManager.getInstance()
                    .mapResourceId(R.id.netease_mpay_oversea__nav_item));
        }

        public void setItemActivated(boolean pinned) {
            navItemText.setActivated(pinned);
        }
    }

    /**
     * Draws the bar rows and keeps selectedPosition, the row last pinned, so a tap on another row
     * can unpin it.
     */
    private static class NavAdapter extends RecyclerView.Adapter<NavItemHolder> {
        private ArrayList<PageItem> items;
        // 当前选中项的位置
        private int selectedPosition = 0;

        NavAdapter(ArrayList<PageItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public NavItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = SkinManager.getInstance().inflate(parent.getContext(), R.layout.netease_mpay_oversea__uc_navigation_item, parent, false);
            return new NavItemHolder(v);
        }

        @Override
        public void onBindViewHolder(final NavItemHolder holder, int position) {
            // The position captured at bind time is what the click listener uses; each bind
            // installs a new listener.
            final int adapterPosition = holder.getAdapterPosition();
            final PageItem item = items.get(adapterPosition);
            int h = SkinManager.getInstance().getDefaultResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__icon_45);
            int w = SkinManager.getInstance().getDefaultResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__icon_45);
            // Width and height both come from the same 45 icon dimension.
            item.background.applyBackground(holder.navItemText, h, w);

            SafeClickListener listener = new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // Only when dispatchAction returns true is the tapped item pinned; the
                    // previous item is then unpinned and told through notifyAction.
                    if (item.dispatchAction(adapterPosition)) {
                        item.pinned = true;
                        // Tapping the row already selected keeps it pinned and skips the unpin
                        // step. For example, with selectedPosition 0 and a tap on row 2, item 2 is
                        // pinned, item 0 is unpinned and notified at position 0, and
                        // selectedPosition becomes 2.
                        if (adapterPosition != selectedPosition) {
                            PageItem lastItem = items.get(selectedPosition);
                            lastItem.pinned = false;
                            lastItem.notifyAction(selectedPosition);
                        }
                        selectedPosition = adapterPosition;

                        String trackName = null;
                        // The switch key is tracked as switch_account, new_game as
                        // create_new_guest, and any other key as it is.
                        switch (item.key) {
                            case "switch": {
                                trackName = "switch_account";
                            }
                            break;
                            case "new_game": {
                                trackName = "create_new_guest";
                            }
                            break;
                            default: {
                                trackName = item.key;
                            }
                            break;
                        }
                        Tracker.getInstance().track(holder.navItemText.getContext(), trackName);
                    }
                }
            };

            holder.navItemText.setOnClickListener(listener.build());
            // The item's visible flag decides whether the row is enabled, and its pinned flag
            // decides whether it is drawn active.
            holder.navItemText.setEnabled(item.visible);
            holder.navItemText.setActivated(item.pinned);
            // Binding a pinned row records it as selected again, which is how the row pinned in
            // buildNavigation becomes selectedPosition.
            if (item.pinned) {
                selectedPosition = position;
            }
        }
    }

}
