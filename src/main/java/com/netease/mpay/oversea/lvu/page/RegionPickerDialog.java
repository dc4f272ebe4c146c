/*
 * Bottom-anchored picker that lists regions in a vertical RecyclerView and treats the row
 * COLUMN_COUNT places below the first visible row as selected. The constructor pads a copy of the
 * regions with COLUMN_COUNT blank entries at each end. Scrolling updates currentPosition from the
 * first visible row and refreshes the selected-name label. When scrolling stops or a mouse hover
 * leaves, the list scrolls back to currentPosition. Confirm dismisses the dialog, passes the index
 * and entry to OnRegionSelectListener and tracks a "change_region" event.
 */
package com.netease.mpay.oversea.lvu.page;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.lvu.LoginEntry;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.widget.DrawableUtils;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;

public class RegionPickerDialog extends Dialog {
    private RecyclerView regionList;
    private TextView confirmButton;
    private TextView selectedText;

    private OnRegionSelectListener selectListener;
    private ArrayList<LoginEntry> regions;
    /**
     * Adapter position of the first visible row. Because COLUMN_COUNT blanks come before the
     * regions, it also equals the selected region's index in the caller's unpadded list.
     */
    private int currentPosition;
    /**
     * Index of the selected entry in the padded list, kept as currentPosition + COLUMN_COUNT. The
     * constructor overwrites this initializer.
     */
    private int selectedPosition = COLUMN_COUNT;

    /**
     * Static, so the value set by the most recently constructed dialog is shared by all instances:
     * 2 in landscape, 3 otherwise.
     */
    private static int COLUMN_COUNT = 2;

    public interface OnRegionSelectListener {
        void onRegionSelected(int index, LoginEntry country);
    }

    public RegionPickerDialog(Context context, int currentPosition, ArrayList<LoginEntry> regions, OnRegionSelectListener selectListener) {
        super(context);
        setCancelable(true);
        COLUMN_COUNT = context.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape) ? 2 : 3;
        this.selectListener = selectListener;
        this.regions = new ArrayList<LoginEntry>();
        // Blank entries before and after the regions let every region scroll into the middle row
        for (int i = 0; i < COLUMN_COUNT; i++) {
            this.regions.add(new LoginEntry("", ""));
        }
        // The caller's list is copied into a new padded list rather than modified.
        this.regions.addAll(regions);
        for (int i = 0; i < COLUMN_COUNT; i++) {
            this.regions.add(new LoginEntry("", ""));
        }
        this.currentPosition = currentPosition;
        // Example: with COLUMN_COUNT 3 and currentPosition 0, selectedPosition is 3, the first
        // real region after three blanks.
        this.selectedPosition = currentPosition + COLUMN_COUNT;

        Logger.debug("currentPosition:" + this.currentPosition + ", selectedPosition:" + this.selectedPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_NO_TITLE);
            DrawableUtils.applyWindowStyle(window);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, SkinManager.getInstance().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__lvu_region_panel_height) - 2);
        }
        View root = SkinManager.getInstance().inflate(getContext(), R.layout.netease_mpay_oversea__lvu_region_picker, null, false);
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        regionList = (RecyclerView) root.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__lvu_region));
        regionList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        confirmButton = (TextView) root.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__lvu_region_confirm));
        selectedText = (TextView) root.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__lvu_region_selected));
        // The label shows the preselected region before any scroll has happened.
        selectedText.setText(regions.get(selectedPosition).name);
        confirmButton.setText(SkinManager.getInstance().mapResourceId(R.string.netease_mpay_oversea__lvu_confirm));
        regionList.setAdapter(new RegionAdapter(getContext(), regions));
        regionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling settles, the list is scrolled to currentPosition again, and
                    // selectedPosition is recomputed from it unchanged.
                    selectedPosition = currentPosition + COLUMN_COUNT;
                    recyclerView.smoothScrollToPosition(currentPosition);
                    Logger.debug("onScrollStateChanged,currentPosition:" + currentPosition + ",selectedPosition:" + selectedPosition);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first attached child gives the top row's adapter position. The label is
                // rewritten only when that position changes.
                View firstVisibleItem = recyclerView.getChildAt(0);
                int position = ((RecyclerView.LayoutParams) firstVisibleItem.getLayoutParams()).getViewAdapterPosition();
                Logger.debug("position:" + position + ",currentPosition:" + currentPosition);
                if (position != currentPosition) {
                    currentPosition = position;
                    selectedPosition = currentPosition + COLUMN_COUNT;
                    selectedText.setText(regions.get(selectedPosition).name);
                }
            }
        });
        regionList.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View v, MotionEvent event) {
                //鼠标取消hover时回到中间位置
                if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                    regionList.smoothScrollToPosition(currentPosition);
                    Logger.debug("smoothScrollToPosition:" + currentPosition);
                }
                // Returning false leaves the motion event unconsumed.
                return false;
            }
        });
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
                if (selectListener != null) {
                    // currentPosition is passed as the index because it equals the region's
                    // position in the caller's list. AgeRegionPage stores it as selectedIndex for
                    // the next opening.
                    selectListener.onRegionSelected(currentPosition, regions.get(selectedPosition));
                }
                Tracker.getInstance().trackEvent(getContext(), "change_region");
            }
        });
        // Starts with currentPosition as the first visible row, which puts the caller's region at
        // selectedPosition.
        regionList.scrollToPosition(currentPosition);
    }

    @Override
    public void show() {
        // The window is prepared before it is shown, then styled and decorated afterwards.
        DrawableUtils.prepareWindow(getWindow());
        super.show();
        DrawableUtils.applyWindowStyle(getWindow());
        DrawableUtils.applyWindowDecor(getWindow());
    }

    /**
     * Binds every entry, including the blank padding entries, which show empty names.
     */
    public static class RegionAdapter extends RecyclerView.Adapter<RegionViewHolder> {
        private ArrayList<LoginEntry> regionList;
        private Context context;

        public RegionAdapter(Context context, ArrayList<LoginEntry> regionList) {
            this.regionList = regionList;
            this.context = context;
        }

        @Override
        public RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = SkinManager.getInstance().inflate(context, R.layout.netease_mpay_oversea__lvu_region_item, parent, false);
            return new RegionViewHolder(item);
        }

        @Override
        public int getItemCount() {
            return regionList.size();
        }

        @Override
        public void onBindViewHolder(RegionViewHolder holder, int position) {
            LoginEntry country = regionList.get(position);
            holder.bind(country);
        }
    }

    /**
     * Holds only the name view, whose text bind sets from the entry.
     */
    public static class RegionViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;

        public RegionViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__lvu_pop_title));
        }

        public void bind(LoginEntry country) {
            nameText.setText(country.name);
        }
    }
}
