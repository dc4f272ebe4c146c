/*
 * Two decorators, each holding the view's original listener, which may be null, and the
 * PageHooker. The hooker is told first, so the event is reported even when the original is null or
 * throws.
 */
package com.netease.mcount.listener;

import android.view.View;
import android.widget.AdapterView;

/**
 * Wrappers that ViewEventHooker puts in place of a view's click and item-click listeners: each
 * reports to the hooker, then calls the original listener, if any.
 */
public final class ClickEventHooker {

    /**
     * No instances; the class only groups the wrapper classes.
     */
    private ClickEventHooker() {
    }

    public static class ClickListenerWrapper implements View.OnClickListener {
        private final View.OnClickListener original;
        private final PageHooker hooker;

        public ClickListenerWrapper(View.OnClickListener original, PageHooker hooker) {
            this.original = original;
            this.hooker = hooker;
        }

        @Override
        public void onClick(View view) {
            hooker.onClick(view);

            if (original != null) {
                original.onClick(view);
            }
        }
    }

    public static class ItemClickListenerWrapper implements AdapterView.OnItemClickListener {
        private final AdapterView.OnItemClickListener original;
        private final PageHooker hooker;

        public ItemClickListenerWrapper(AdapterView.OnItemClickListener original, PageHooker hooker) {
            this.original = original;
            this.hooker = hooker;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The hooker gets no row id, while the original listener still gets all four
            // arguments.
            hooker.onItemClick(parent, view, position);

            if (original != null) {
                original.onItemClick(parent, view, position, id);
            }
        }
    }
}
