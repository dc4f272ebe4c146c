package com.netease.mpay.oversea.ui.select;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between the cells of a grid of spanCount columns: verticalSpacing between rows,
 * horizontalSpacing between columns, none on the outer edges.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int verticalSpacing;
    private final int horizontalSpacing;

    public DividerItemDecoration(int spanCount, int verticalSpacing, int horizontalSpacing) {
        // Keeps the modulo and division below away from zero or negative column counts.
        this.spanCount = Math.max(1, spanCount);
        this.verticalSpacing = verticalSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets no offsets.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int column = position % spanCount;
        // Each cell gives up the same total width, so the columns stay equally wide.
        outRect.left = column * horizontalSpacing / spanCount;
        // Example: three columns with a 30px gap give left/right 0/20, 10/10 and 20/0, so every
        // cell loses 20px.
        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
        // Only rows after the first get the gap above; the first row touches the top edge.
        outRect.top = position >= spanCount ? verticalSpacing : 0;
        outRect.bottom = 0;
    }
}
