/*
 * True for RecyclerView and any subclass of it, false for other views and for null.
 */
package com.netease.mcount.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewUtils {

    public static boolean isRecyclerView(View view) {
        return view instanceof RecyclerView;
    }
}
