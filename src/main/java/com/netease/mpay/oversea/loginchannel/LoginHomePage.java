/*
 * Builds the login-channel home screen: createView inflates the skinned layout, and bindViews
 * places one button per login channel at skin-defined offsets around an anchor, then adds a "last
 * login" entry. Channel buttons and the last-login entry report choices through
 * pageItem.actionListener. When there are no channels, or the close button is pressed, the page
 * sends loginAction instead. createView must run first because it sets resourceHelper and
 * loginAction, which bindViews and the click handlers read. onHiddenChanged re-applies the
 * last-login visibility rule when the page is shown again and reports the page name.
 */
package com.netease.mpay.oversea.loginchannel;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.init.config.GameConfig2;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.LoginFragment;
import com.netease.mpay.oversea.ui.LoginFlowHandler;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.ui.select.ChannelListAdapter;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;

/**
 * 登录方式主页，按皮肤配置的位置显示各登录渠道入口以及上次登录入口
 */
public class LoginHomePage extends BasePage {

    /**
     * Set in createView and used by bindViews to map skin resource ids, so bindViews must not run
     * before createView.
     */
    private SkinManager resourceHelper;

    /**
     * Action sent to the listener when the page is closed or has no channels to show.
     */
    private LoginFlowHandler.LoginEvent loginAction;
    /**
     * The inflated last-login entry; onHiddenChanged toggles its visibility after bindViews has
     * added it.
     */
    private View lastLoginView;
    /**
     * Channel reported when the last-login entry is clicked: the stored last login type, or
     * QUICK_LOGIN when the entry is showing quick login.
     */
    private LoginType lastLoginChannel;

    /**
     * The instanceof test is false for a null activity, so only the tracker call needs its own
     * null check.
     */
    private void updatePageName(){
        if (activity instanceof MpayActivity){
            ((MpayActivity) activity).setPageName("channel_login");
        }
        if (activity != null) {
            Tracker.getInstance().trackPage(activity, "channel_login");
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resourceHelper = SkinManager.getInstance();
        View view = resourceHelper.inflate(activity, R.layout.netease_mpay_oversea__channel_login_home, container, false);
        // This LoginType is the one in the login package, not the imported data.model LoginType
        // used for channels elsewhere in this class.
        loginAction = new LoginFlowHandler.LoginBindAction(com.netease.mpay.oversea.login.LoginType.LOGIN_BIND);
        bindViews(view);
        return view;
    }

    /**
     * 将皮肤配置的锚点模式转换为 Gravity
     */
    public int getAnchorGravity() {
        // Modes 1 to 9 form a 3x3 grid read row by row from the top left; for example 6 gives
        // CENTER_VERTICAL | RIGHT.
        int anchorMode = SkinManager.getInstance().getInteger(R.integer.netease_mpay_oversea__channel_login_anchor_mode);
        // Any mode outside 1 to 9 keeps this default, which equals mode 8 (bottom centre).
        int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        switch (anchorMode) {
            case 1:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case 2:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;
            case 3:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 4:
                gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case 5:
                gravity = Gravity.CENTER;
                break;
            case 6:
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            case 7:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case 8:
                gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                break;
            case 9:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }
        return gravity;
    }

    /**
     * Decides the layout passed to buildLoginChannels and the ChannelListAdapter.
     */
    public boolean isLandscape() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Wires the close button, adds the channel buttons to the anchor layout, then adds and
     * configures the last-login entry and its click handler.
     */
    public void bindViews(View view) {
        View backBtn = view.findViewById(resourceHelper.mapResourceId(R.id.netease_mpay_oversea__close));
        backBtn.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (pageItem.actionListener != null) {
                    pageItem.actionListener.onRequestResult(loginAction);
                }
            }
        }.build());
        ViewGroup itemsLayout = view.findViewById(resourceHelper.mapResourceId(R.id.netease_mpay_oversea__channel_login_home));
        ArrayList<ChannelItem<ChannelItem.ButtonHolder>> accountProducts = new ArrayList<ChannelItem<ChannelItem.ButtonHolder>>();
        ArrayList<GameConfig2.AccountConfig> accountConfigs = SdkContext.getUserSettings().getAccountConfigs();
        boolean landscape = isLandscape();
        int gravity = getAnchorGravity();
        // The true argument differs from LoginMorePage, which passes false to the same builder.
        accountProducts.addAll(LoginFragment.buildLoginChannels(activity, gameId, accountConfigs, true, landscape));
        // With no configs or no built channels, the page asks the listener to continue with
        // loginAction, but it does not return, so the last-login entry below is still added.
        if (accountConfigs == null || accountConfigs.isEmpty() || accountProducts.isEmpty()) {
            if (pageItem.actionListener != null){
                pageItem.actionListener.onRequestResult(loginAction);
            }
        } else {
            int gameChannelNum = accountProducts.size();//游戏支持的渠道数量
            ChannelListAdapter adapter = new ChannelListAdapter(activity, landscape, accountProducts, pageItem.actionListener);
            for (int i = 0; i < gameChannelNum; i++) {
                // The adapter is used only to create each item view; the views are added to a
                // plain layout rather than to a list.
                final View itemView = adapter.getView(i, null, itemsLayout);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
                // Positions come from skin dimensions keyed by channel count and index; with 3
                // channels, item 0 reads "..._channel_item_3_0_x" and "..._3_0_y".
                String itemRKeyRight = "netease_mpay_oversea__channel_item_" + gameChannelNum + "_" + i + "_x";
                String itemRKeyBottom = "netease_mpay_oversea__channel_item_" + gameChannelNum + "_" + i + "_y";
                int itemMarginRight = SkinManager.getInstance().getDimen(itemRKeyRight);
                int itemMarginBottom = SkinManager.getInstance().getDimen(itemRKeyBottom);
                // The _x value becomes the left margin and the _y value the bottom margin,
                // offsetting each item from the shared anchor gravity.
                lp.setMargins(itemMarginRight, 0, 0, itemMarginBottom);
                Logger.debug("left:" + itemMarginRight + "right:" + itemMarginBottom);
                itemsLayout.addView(itemView, lp);
            }
        }
        // Inflated without a parent so that the explicit layout params below decide its placement
        // in itemsLayout.
        lastLoginView = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__channel_login_last_type, null, false);
        if (lastLoginView == null) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
        // The last-login entry uses a single anchor offset that does not depend on channel count,
        // with the same left and bottom margin mapping as the items.
        int lastMarginRight = SkinManager.getInstance().getDimen("netease_mpay_oversea__channel_item_anchor_x");
        int lastMarginBottom = SkinManager.getInstance().getDimen("netease_mpay_oversea__channel_item_anchor_y");
        lp.setMargins(lastMarginRight, 0, 0, lastMarginBottom);
        itemsLayout.addView(lastLoginView, lp);

        // Starts as the stored last login type; the quick-login branch may replace it with
        // QUICK_LOGIN.
        lastLoginChannel = new AccountLoader(activity, gameId).getLastLoginType();

        // With quick login enabled, the entry shows quick login; otherwise it shows the stored
        // last channel, if there is one.
        if (SdkContext.getUserSettings().getQuickLogin().enabled) {
            AccountLoader accountStore = new AccountLoader(activity, gameId);
            AccountInfo2 current = accountStore.userStore().load();
            // Quick login is offered only when there is no valid current account and at least one
            // saved quick-login entry; INVISIBLE keeps the entry's space in the layout.
            if ((current != null && current.isValid()) || accountStore.quickLoginStore().list().isEmpty()) {
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.INVISIBLE);
                }
            } else {
                ChannelItem.ButtonSpec buttonSpec = ChannelItem.createIconButton(activity, LoginType.QUICK_LOGIN, true);
                TextView lastLoginText = (TextView) view.findViewById(resourceHelper.mapResourceId(R.id.netease_mpay_oversea__channel_login_last_text));
                ImageView lastLoginIcon = view.findViewById(resourceHelper.mapResourceId(R.id.netease_mpay_oversea__channel_login_last_icon));
                if (lastLoginText != null) {
                    lastLoginText.setText(activity.getString(R.string.netease_mpay_oversea__quick_login));
                }
                if (lastLoginIcon != null) {
                    lastLoginIcon.setImageDrawable(buttonSpec.getIcon());
                }
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.VISIBLE);
                    // Makes the click handler report quick login instead of the stored type.
                    lastLoginChannel = LoginType.QUICK_LOGIN;
                }
            }
        } else {
            // The stored channel is shown only if it is known, allowed by SdkContext and enabled
            // in user settings; any failed check hides the entry.
            if (lastLoginChannel != null && LoginType.UNKNOWN != lastLoginChannel && SdkContext.getInstance().isChannelAllowed(lastLoginChannel.getChannelId()) && SdkContext.getUserSettings().isLoginTypeEnabled(lastLoginChannel)) {
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.VISIBLE);
                }
                ChannelItem.ButtonSpec buttonSpec = ChannelItem.createIconButton(activity, lastLoginChannel, true);

                TextView lastLoginText = (TextView) view.findViewById(resourceHelper.mapResourceId(R.id.netease_mpay_oversea__channel_login_last_text));
                ImageView lastLoginIcon = view.findViewById(resourceHelper.mapResourceId(R.id.netease_mpay_oversea__channel_login_last_icon));

                if (lastLoginText != null) {
                    lastLoginText.setText(activity.getString(R.string.netease_mpay_oversea__login_channel_last_login));
                }
                if (lastLoginIcon != null) {
                    lastLoginIcon.setImageDrawable(buttonSpec.getIcon());
                }
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.VISIBLE);
                }
            } else {
                if (lastLoginView != null) {
                    lastLoginView.setVisibility(View.INVISIBLE);
                }
            }
        }

        if (lastLoginView != null) {
            // The handler reads lastLoginChannel when clicked, so it reports whatever value the
            // branches above left in it.
            lastLoginView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (pageItem.actionListener != null) {
                        pageItem.actionListener.onChannelSelected(lastLoginChannel);
                    }
                    // Quick login is tracked under its own tracker name; every other channel is
                    // tracked as "last_login".
                    Tracker.getInstance().trackClick(activity, lastLoginChannel == LoginType.QUICK_LOGIN ? Tracker.TrackerLoginType.QUICK_LOGIN : "last_login");
                }
            }.build());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 页面重新显示时，根据账号状态刷新上次登录入口的可见性
        if (!hidden) {
            // Only the quick-login visibility is re-evaluated, using the same condition as
            // bindViews; text, icon and lastLoginChannel stay as bindViews left them, and nothing
            // changes when quick login is disabled.
            if(SdkContext.getUserSettings().getQuickLogin().enabled){
                AccountLoader accountStore = new AccountLoader(activity, gameId);
                AccountInfo2 current = accountStore.userStore().load();
                if((current != null && current.isValid()) || accountStore.quickLoginStore().list().isEmpty()){
                    if(lastLoginView != null) {
                        lastLoginView.setVisibility(View.INVISIBLE);
                    }
                }else{
                    if(lastLoginView != null){
                        lastLoginView.setVisibility(View.VISIBLE);
                    }
                }

            }
            // Runs on every show, so the activity page name and page tracking follow the visible
            // page.
            updatePageName();
        }
    }

    /**
     * The same name is used by updatePageName and by LoginMorePage.
     */
    @Override
    public String getPageName() {
        return "channel_login";
    }
}
