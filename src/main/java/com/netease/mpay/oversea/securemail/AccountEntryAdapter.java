/*
 * Shows a list of entries, one row per PageItem, each with an icon and a title, in a RecyclerView.
 * onCreateViewHolder inflates the row layout through SkinManager, and the holder finds its views
 * and applies a ripple once per row. onBindViewHolder then gives the row the item at that
 * position. A tap runs the item's own click listener, if it has one, and then records a click
 * under the item's key.
 */
package com.netease.mpay.oversea.securemail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.page.PageItem;
import com.netease.mpay.oversea.widget.DrawableUtils;

import java.util.ArrayList;

public class AccountEntryAdapter extends RecyclerView.Adapter<AccountEntryAdapter.EntryViewHolder> {

    private Context context;

    public static class EntryViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView icon;
        TextView title;

        /**
         * Views are looked up through SkinManager-mapped ids rather than the raw R ids. The ripple
         * colour is applied here, once per inflated row, so it is not repeated each time a
         * recycled row is rebound.
         */
        public EntryViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            icon = rootView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__icon));
            rootView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__enter));
            title = rootView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title));
            DrawableUtils.applyRipple(rootView.getBackground(), rootView, SkinManager.getInstance().getColor(R.color.netease_mpay_oversea__usercenter_entry_ripple));
        }

        public void bind(PageItem item) {
            // Every bind sets the row back to enabled, so a recycled row starts enabled whatever
            // state its earlier item left behind.
            rootView.setEnabled(true);
            title.setText(item.text);

            item.background.applyBackground(icon, 0, 0);

            // Each bind installs a new listener, which replaces the one from the row's earlier
            // item, so a recycled row never fires the old item's action. The click is tracked even
            // when the item has no listener of its own.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.clickListener != null) {
                        item.clickListener.onClick(v);
                    }
                    Tracker.getInstance().trackClick(rootView.getContext(), item.key);
                }
            });
        }
    }

    /**
     * The list is held by reference, not copied, so later changes to it show up only after the
     * adapter is notified.
     */
    private ArrayList<PageItem> entries;


    public AccountEntryAdapter(Context context, ArrayList<PageItem> entries) {
        this.entries = entries;
        this.context = context;
    }

    @NonNull
    @Override
    public EntryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = SkinManager.getInstance().inflate(context, R.layout.netease_mpay_oversea__security_mail_entry_item, parent, false);
        return new EntryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // entries must be non-null; an empty list shows no rows.
        return entries.size();
    }

    @Override
    public void onBindViewHolder(@NonNull EntryViewHolder holder, int position) {

        holder.bind(entries.get(position));
    }
}
