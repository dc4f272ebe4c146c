/*
 * Shows saved accounts as RecyclerView rows, each with a channel icon, the account nickname and
 * the server and role last synced for it. The adapter inflates rows through the skin manager and
 * gives every holder the same listener and editable flag; bind then wires each row by its item's
 * mode. EDITOR rows report deletes through the toggle, all other rows report selection through the
 * content area, and the toggle's checked state follows the mode.
 */
package com.netease.mpay.oversea.ui.select;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.profile.AccountProfile;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.ChannelItem;
import com.netease.mpay.oversea.widget.SafeClickListener;

import java.util.ArrayList;

public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.AccountViewHolder> {
    private Context context;
    private ArrayList<AccountItem> items;
    private AccountActionListener listener;
    private int style, layoutId;
    private boolean editable = false;

    public AccountListAdapter(Context context, int layoutId, int style, boolean editable, ArrayList<AccountItem> accounts, AccountActionListener listener) {
        this.context = context;
        // The caller's list is kept by reference, so later changes to it show up on the next bind.
        this.items = accounts;
        this.listener = listener;
        this.layoutId = layoutId;
        this.style = style;
        this.editable = editable;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = SkinManager.getInstance().inflate(context, layoutId, parent, false);
        return new AccountViewHolder(view, editable, listener);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty one.
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        // The holder captures this position and passes it to the listener on click.
        holder.bind(context, style, position, items.get(position));
    }

    public interface AccountActionListener {
        void onDelete(int position, AccountInfo2 uid);

        void onSelect(int position, AccountInfo2 uid);
    }

    /**
     * Only EDITOR changes row behaviour here; NORMAL and NORMAL_ALL rows are bound the same way.
     */
    public enum AccountMode {
        NORMAL, NORMAL_ALL, EDITOR
    }

    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        private final ToggleButton toggleView;
        /**
         * Whether the bound row is in EDITOR mode; the checked-change listener snaps the toggle
         * back to this value.
         */
        private boolean selected = false;
        private AccountActionListener listener;
        private boolean editable;

        private LinearLayout contentView;
        private ImageView iconView;
        private TextView accountView;
        private TextView serverView;
        private TextView roleView;

        public AccountViewHolder(View itemView, boolean editable, AccountActionListener listener) {
            super(itemView);
            contentView = (LinearLayout) itemView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__content));
            iconView = (ImageView) itemView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__icon));
            accountView = (TextView) itemView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__account));
            serverView = (TextView) itemView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__server));
            roleView = (TextView) itemView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__role));
            toggleView = (ToggleButton) itemView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__control));
            toggleView.setChecked(false);
            this.listener = listener;
            this.editable = editable;
        }

        void bind(final Context context, int style, final int position, final AccountItem item) {
            // The icon depends on the item's login type and the adapter's editable flag.
            final ChannelItem.ButtonSpec spec = ChannelItem.createIconButton(context, item.type, editable);
            iconView.setImageDrawable(spec.getIcon());
            accountView.setText(item.account.nickname);
            // Rows without a profile show blank server and role text.
            serverView.setText(item.profile != null ? item.profile.hostName : null);
            roleView.setText(item.profile != null ? item.profile.nickname : null);

            selected = item.mode == AccountMode.EDITOR;
            toggleView.setChecked(selected);

            // Any user change to the toggle is undone at once, so only the mode decides whether it
            // is checked.
            toggleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    buttonView.setChecked(selected);
                }
            });

            // EDITOR rows respond only to the toggle, other rows only to the content area; both
            // handlers are set again on every bind because holders are reused.
            if (item.mode == AccountMode.EDITOR) {
                toggleView.setClickable(true);
                contentView.setClickable(false);
                toggleView.setOnClickListener(new SafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        // The mode is checked again at click time, since AccountItem.mode is a
                        // public field that can change after the row was bound.
                        if (item.mode != AccountMode.EDITOR) {
                            return;
                        }

                        if (null == listener) {
                            return;
                        }

                        // The delete callback runs before the tracking event named delete.
                        listener.onDelete(position, item.account);

                        Tracker.getInstance().track(v.getContext(), "delete");
                    }
                }.build());
            } else {
                toggleView.setClickable(false);
                contentView.setClickable(true);
                contentView.setOnClickListener(new SafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        if (item.mode == AccountMode.EDITOR) {
                            return;
                        }

                        if (null == listener) {
                            return;
                        }

                        listener.onSelect(position, item.account);

                        // The selected account's user id is used as the tracking event name.
                        Tracker.getInstance().track(v.getContext(), item.account.userId);
                    }
                }.build());
            }
        }
    }

    /**
     * One row of the list; mode starts as NORMAL, so a row selects on click unless set to EDITOR.
     */
    public static class AccountItem {
        public LoginType type;
        public AccountInfo2 account;
        /** The role the game last synced for the account (server and role name). */
        public AccountProfile profile;
        public AccountMode mode = AccountMode.NORMAL;
    }
}
