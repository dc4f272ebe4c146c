/*
 * Draws a divider drawable, resolved through the skin manager, under each child the RecyclerView
 * currently shows, spanning the list's width inside its horizontal padding.
 */
package com.netease.mpay.oversea.ui.select;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.skin.SkinManager;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public DividerDecoration(Context context, int id) {
        divider = ContextCompat.getDrawable(context, SkinManager.getInstance().mapResourceId(id));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        // A resource that yields no drawable leaves the list without dividers.
        if (divider == null) {
            return;
        }

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts below the child's bottom margin and is as tall as the drawable; a
            // child ending at 200 with margin 4 and a 2-pixel drawable gets a divider from 204 to
            // 206.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
