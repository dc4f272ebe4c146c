/*
 * RecyclerView adapter that shows one button per login channel. Rows are inflated through
 * SkinManager from the given layout. Each holder finds its background and text views by
 * skin-mapped ids. On bind, it applies the channel's icon style, text, fitted size and colour, and
 * sets a debounced click that reports the channel's LoginType to the listener.
 */
package com.netease.mpay.oversea.ui.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.widget.DrawableUtils;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.TextFitUtil;

import java.util.ArrayList;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    private Context context;
    private int layoutId;
    /**
     * Holds the caller's list itself, so changes made to it elsewhere need the usual RecyclerView
     * notify calls.
     */
    private ArrayList<ChannelItem<ChannelItem.ButtonHolder>> channels;
    private OnChannelClickListener listener;

    public ChannelAdapter(Context context, int layoutId, ArrayList<ChannelItem<ChannelItem.ButtonHolder>> channels, OnChannelClickListener listener) {
        this.context = context;
        this.layoutId = layoutId;
        this.channels = channels;
        this.listener = listener;
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView backgroundView;
        private View itemView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // Ids pass through SkinManager.mapResourceId to match the layout inflated through
            // SkinManager in onCreateViewHolder. The views are expected to be an ImageView and a
            // TextView.
            this.backgroundView = (ImageView)itemView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__channel_background));
            this.textView = (TextView)itemView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__channel_text));
        }

        void bind(ChannelItem<ChannelItem.ButtonHolder> channel, final ChannelAdapter.OnChannelClickListener listener) {
            DrawableUtils.applyChannelStyle(channel.channel, channel.data.button.getIcon(), this.backgroundView);
            this.textView.setText(channel.data.button.getText());
            // Fitting runs after setText, on the same text, so it sizes the text now displayed.
            TextFitUtil.autoFitChannelText(channel.data.button.getText(), this.textView);
            this.textView.setTextColor(channel.data.button.getTextColor());
            // Each bind sets a new listener on the recycled row, replacing the old one, so a
            // reused row reports the channel it currently shows.
            this.itemView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // With a null listener, clicks are ignored.
                    if (listener != null) {
                        listener.onChannelClick(channel.channel);
                    }
                }
            }.build());
        }
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = SkinManager.getInstance().inflate(context, layoutId, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // channels must be non-null; its size is read on every call.
        return channels.size();
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        holder.bind(channels.get(position), listener);
    }

    public interface OnChannelClickListener {
        void onChannelClick(LoginType channel);
    }
}
