/*
 * Shows every login channel in a grid with a title, an optional restore-account button and a back
 * button. createView sets resourceHelper, and bindViews then builds the channel list from the user
 * settings' account configs. A tapped channel is forwarded to pageItem.actionListener and tracked.
 * Going back, or hiding the page, asks the listener to show the login page. With no list view or
 * no channels, the page instead asks the listener to continue with a login-bind action.
 */
package com.netease.mpay.oversea.loginchannel;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.init.config.GameConfig2;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.LoginFragment;
import com.netease.mpay.oversea.ui.LoginFlowHandler;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.ui.select.ChannelAdapter;
import com.netease.mpay.oversea.ui.select.DividerItemDecoration;
import com.netease.mpay.oversea.widget.SafeClickListener;

import java.util.ArrayList;

/**
 * 更多登录方式页面
 */
public class LoginMorePage extends BasePage {

    /**
     * Set in createView before bindViews runs; bindViews relies on it to map view ids.
     */
    private SkinManager resourceHelper;

    @Override
    public String getPageName() {
        return "channel_login";
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        resourceHelper = SkinManager.getInstance();
        View view = resourceHelper.inflate(activity, R.layout.netease_mpay_oversea__channel_login_more, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Hiding this page asks the listener to show the login page, as the back button does.
     */
    @Override
    public void onHide() {
        if (pageItem.actionListener != null) {
            pageItem.actionListener.onShowLoginPage();
        }
    }

    public void bindViews(View view) {

        // A null view or context returns before any listener is attached.
        if (view == null) {
            return;
        }

        Context context = view.getContext();

        if (context == null) {
            return;
        }

        TextView title = view.findViewById(resourceHelper.mapResourceId(R.id.netease_mpay_oversea__channel_login_choose_text));
        if (title != null) {
            title.setText(context.getString(R.string.netease_mpay_oversea__login_channel_choose_type));
        }

        ImageView backUpBtn = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_restore_account));
        // The restore button gets a click handler only when restoring accounts is enabled;
        // otherwise it is removed from the layout with GONE.
        if (SdkContext.getUserSettings().isRestoreAccountEnabled()) {
            backUpBtn.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (pageItem.actionListener != null) {
                        pageItem.actionListener.onRestoreAccount();
                    }
                }
            }.build());
        } else {
            backUpBtn.setVisibility(View.GONE);
        }

        RecyclerView itemList = view.findViewById(resourceHelper.mapResourceId(R.id.netease_mpay_oversea__channel_login_more_items));
        ArrayList<ChannelItem<ChannelItem.ButtonHolder>> accountProducts = new ArrayList<ChannelItem<ChannelItem.ButtonHolder>>();
        ArrayList<GameConfig2.AccountConfig> accountConfigs = SdkContext.getUserSettings().getAccountConfigs();
        boolean landscape = isLandscape(context);
        // Unlike the home page, this passes false to buildLoginChannels and takes the game id from
        // SdkContext.
        accountProducts.addAll(LoginFragment.buildLoginChannels(activity, SdkContext.getInstance().getGameId(), accountConfigs, false, landscape));
        // A missing list view is treated the same as an empty channel list.
        if (itemList == null || accountConfigs == null || accountConfigs.isEmpty() || accountProducts.isEmpty()) {
            if (pageItem.actionListener != null) {
                pageItem.actionListener.onRequestResult(new LoginFlowHandler.LoginBindAction(com.netease.mpay.oversea.login.LoginType.LOGIN_BIND));
            }
        } else {
            // The column count must match the one given to DividerItemDecoration: 3 in landscape
            // and 2 in portrait.
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, landscape ? 3 : 2);
            itemList.setLayoutManager(gridLayoutManager);
            // The 10 and 5 spacing dimensions become the decoration's vertical and horizontal
            // offsets, in pixels.
            int verticalOffset = activity.getResources().getDimensionPixelSize(SkinManager.getInstance().mapResourceId(R.dimen.netease_mpay_oversea__spacing_10));
            int horizontalOffset = activity.getResources().getDimensionPixelSize(SkinManager.getInstance().mapResourceId(R.dimen.netease_mpay_oversea__spacing_5));
            itemList.addItemDecoration(new DividerItemDecoration(landscape ? 3 : 2, verticalOffset, horizontalOffset));
            // Each click forwards the channel to the listener and tracks it under the name Tracker
            // gives for that type.
            itemList.setAdapter(new ChannelAdapter(context, R.layout.netease_mpay_oversea__channel_login_item, accountProducts, new ChannelAdapter.OnChannelClickListener() {
                @Override
                public void onChannelClick(LoginType type) {
                    if (pageItem.actionListener != null) {
                        pageItem.actionListener.onChannelSelected(type);
                    }
                    Tracker.getInstance().trackClick(activity, Tracker.getLoginTypeName(type));
                }
            }));
        }
        // The back button returns to the login page through the same listener call as onHide.
        View backBtn = view.findViewById(resourceHelper.mapResourceId(R.id.netease_mpay_oversea__back));
        backBtn.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (pageItem.actionListener != null) {
                    pageItem.actionListener.onShowLoginPage();
                }
            }
        });
    }

    /**
     * Reads the orientation from the given context rather than from activity.
     */
    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
