/*
 * Adapts login channel buttons for an AdapterView using two row layouts, a normal one and a small
 * one. The MORE entry may use the small layout, depending on the showSmallMore flag and a user
 * setting; every other entry uses the normal layout. Each row shows the channel's icon and text,
 * and a click passes the channel to the login listener and records a tracking event.
 */
package com.netease.mpay.oversea.ui.select;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.ui.LoginFragment;
import com.netease.mpay.oversea.widget.DrawableUtils;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.TextFitUtil;

import java.util.ArrayList;

public class ChannelListAdapter extends BaseAdapter {

    /**
     * Indexed by view type: 0 picks the normal layout, 1 the small one.
     */
    private final int[] layoutIds = new int[]{
            R.layout.netease_mpay_oversea__channel_login_item,
            R.layout.netease_mpay_oversea__channel_login_item_small
    };
    private Context context;
    private ArrayList<ChannelItem<ChannelItem.ButtonHolder>> items;
    private LoginFragment.LoginListener listener;
    private boolean showSmallMore;

    public ChannelListAdapter(Context context, boolean showSmallMore, ArrayList<ChannelItem<ChannelItem.ButtonHolder>> items, LoginFragment.LoginListener listener) {
        // The application context is kept when there is one, falling back to the given context.
        this.context = context.getApplicationContext();
        if (this.context == null) {
            this.context = context;
        }
        this.items = items;
        this.listener = listener;
        this.showSmallMore = showSmallMore;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return layoutIds.length;
    }

    @Override
    public int getItemViewType(int position) {
        // 更多按钮
        ChannelItem<ChannelItem.ButtonHolder> item = items.get(position);
        // Only MORE can get type 1. With showSmallMore false it always does; with showSmallMore
        // true it does only when the small-more setting is enabled, and otherwise gets 0 like
        // every other channel.
        return item.channel == LoginType.MORE && (!showSmallMore || SdkContext.getUserSettings().isSmallMoreEnabled()) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChannelItem<ChannelItem.ButtonHolder> item = items.get(position);
        // The layout is chosen by view type, so a recycled view always has the layout this
        // position needs.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(layoutIds[getItemViewType(position)], parent, false);
        }
        ChannelItem.ButtonHolder holder = item.data;
        ImageView background = (ImageView) convertView.findViewById(R.id.netease_mpay_oversea__channel_background);
        // The old background resource is cleared first, because a reused view may still carry the
        // previous channel's style.
        background.setBackgroundResource(0);

        DrawableUtils.applyChannelStyle(item.channel, holder.button.getIcon(), background);

        TextView textView = (TextView) convertView.findViewById(R.id.netease_mpay_oversea__channel_text);
        // The skin typeface is applied only when the skin provides one.
        Typeface skinTypeface = SkinManager.getInstance().getSkinTypeface();
        if (skinTypeface != null) {
            textView.setTypeface(skinTypeface);
        }
        textView.setText(holder.button.getText());
        textView.setTextColor(holder.button.getTextColor());

        // The MORE text is not auto-fitted.
        if (item.channel != LoginType.MORE) {
            TextFitUtil.autoFitChannelText(holder.button.getText(), textView);
        }

        // The channel is copied into a final local for the click handler.
        final LoginType channel = item.channel;
        convertView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (listener != null) {
                    listener.onChannelSelected(channel);
                }
                // Tracking uses the parent's context and is skipped when the parent or its context
                // is null; the listener call does not depend on it.
                if (null != parent && null != parent.getContext())
                    Tracker.getInstance().track(parent.getContext(), Tracker.getLoginTypeName(channel));
            }
        }.build());
        return convertView;
    }

}
