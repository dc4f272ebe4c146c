/*
 * Lists login channels with their binding state and turns row clicks into bind or unbind requests.
 * Rows are inflated through the skin manager; bind fills each row's icon, title and status from
 * its ChannelItem data and sets or removes the click handler, and BindActionListener receives the
 * chosen item.
 */
package com.netease.mpay.oversea.ui.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.widget.DrawableUtils;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.TextFitUtil;

import java.util.ArrayList;

public class BindListAdapter extends RecyclerView.Adapter<BindListAdapter.BindViewHolder> {

    protected ArrayList<ChannelItem<ChannelItem.ButtonState>> items;
    protected BindActionListener listener;
    private Context context;
    private int layoutId;

    public BindListAdapter(Context context, int layoutId, ArrayList<ChannelItem<ChannelItem.ButtonState>> items, BindActionListener listener) {
        this.context = context;
        this.layoutId = layoutId;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public BindViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = SkinManager.getInstance().inflate(context, layoutId, parent, false);
        return new BindViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The list must not be null; unlike the account list, there is no null check.
        return items.size();
    }

    @Override
    public void onBindViewHolder(BindViewHolder holder, int position) {
        holder.bind(items.get(position), listener);
    }

    public static class BindViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView iconView;
        TextView titleView;
        TextView statusView;

        public BindViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = (ImageView) itemView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__bind_icon));
            titleView = (TextView) itemView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__bind_title));
            statusView = (TextView) itemView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__bind_status));

        }

        public void bind(final ChannelItem<ChannelItem.ButtonState> item, final BindActionListener listener) {
            // Rows stay clickable unless flagOne is set and flagTwo is not.
            boolean clickable = true;
            final ChannelItem.ButtonState data = item.data;
            if (data.flagOne) {
                iconView.setImageDrawable(data.button.getIcon());
                // The title shows the label, while autoFitRegionText is given the button text.
                titleView.setText(data.label);
                TextFitUtil.autoFitRegionText(data.button.getText(), titleView);
                clickable = data.flagTwo;
                if (data.flagTwo) {
                    statusView.setText(SkinManager.getInstance().mapResourceId(R.string.netease_mpay_oversea__go_unbind));
                } else {
                    statusView.setText(SkinManager.getInstance().mapResourceId(R.string.netease_mpay_oversea__bound));
                }
            } else {
                // Rows without flagOne get the channel style on the icon, the button's text and
                // colour, and the go-bind status.
                DrawableUtils.applyChannelStyle(item.channel, data.button.getIcon(), iconView);
                titleView.setText(data.button.getText());
                titleView.setTextColor(data.button.getTextColor());
                TextFitUtil.autoFitRegionText(data.button.getText(), titleView);
                statusView.setText(SkinManager.getInstance().mapResourceId(R.string.netease_mpay_oversea__go_bind));
            }

            // Clickability and enabled state move together; a disabled row also loses its click
            // handler below, so a reused holder keeps no handler from an earlier item.
            itemView.setClickable(clickable);
            itemView.setEnabled(clickable);
            if (clickable) {
                // The channel style is applied to the row background only for clickable rows.
                DrawableUtils.applyChannelStyle(item.channel, itemView.getBackground(), itemView);
                itemView.setOnClickListener(new SafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        // Clicks do nothing without a listener or a channel. A flagOne row goes to
                        // onUnbind only while change-binding is enabled; otherwise it goes to
                        // onBind too, so with flagOne and flagTwo set and the setting off, a click
                        // calls onBind.
                        if (listener != null && item.channel != null) {
                            if (data.flagOne && SdkContext.getUserSettings().isChangeBindingEnabled()) {
                                listener.onUnbind(item);
                            } else {
                                listener.onBind(item);
                            }
                        }
                    }
                }.build());
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Receives the clicked item; bind's click handler decides which method is called.
     */
    public interface BindActionListener {
        void onBind(ChannelItem<ChannelItem.ButtonState> item);

        void onUnbind(ChannelItem<ChannelItem.ButtonState> item);
    }

}
