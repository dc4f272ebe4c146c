package com.netease.mcount.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * Told by the listener wrappers of each click, item click and focus change on a hooked view,
 * before the original listener runs.
 */
public interface PageHooker {
    void onClick(View view);

    /**
     * Unlike the AdapterView listener, this call gets no row id.
     */
    void onItemClick(AdapterView<?> parent, View view, int position);

    void onFocusChange(View view, boolean hasFocus);
}
