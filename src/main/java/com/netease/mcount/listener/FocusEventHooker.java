package com.netease.mcount.listener;

import android.view.View;

/**
 * The wrapper that ViewEventHooker puts in place of an EditText's focus listener: it reports to the
 * hooker, then calls the original listener, if any.
 */
public final class FocusEventHooker {

    private FocusEventHooker() {
    }

    public static class FocusListenerWrapper implements View.OnFocusChangeListener {
        private final View.OnFocusChangeListener original;
        private final PageHooker hooker;

        public FocusListenerWrapper(View.OnFocusChangeListener original, PageHooker hooker) {
            this.original = original;
            this.hooker = hooker;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Called before the original for both gaining and losing focus. ClickTracker reports
            // only gaining it.
            hooker.onFocusChange(view, hasFocus);

            // A null original means the EditText had no focus listener before.
            if (original != null) {
                original.onFocusChange(view, hasFocus);
            }
        }
    }
}
