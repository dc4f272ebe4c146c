package com.netease.mpay.oversea.widget;

import android.app.Activity;

import com.netease.mpay.oversea.dialog.ShowableDialog;

/**
 * The one loading overlay of the SDK. Showing it for another activity first closes the one left
 * on the previous activity; dismiss closes whatever is showing.
 */
public class LoadingDialog {
    private static final LoadingDialog INSTANCE = new LoadingDialog();

    private LoadingDialog2 dialog;
    private Activity owner;

    public static LoadingDialog getInstance() {
        return INSTANCE;
    }

    private LoadingDialog() {
    }

    /**
     * Shows the overlay on the activity and returns it. A finishing activity gets no overlay and
     * null is returned.
     */
    public synchronized ShowableDialog show(Activity activity) {
        // A finishing activity also leaves any overlay shown elsewhere as it is.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // The overlay is tied to the activity it was made for. For another activity it is closed
        // and a new one is built.
        if (dialog != null && owner != activity) {
            dismiss();
        }
        if (dialog == null) {
            dialog = LoadingDialog2.create(activity, false, null);
            owner = activity;
        }
        // Also called when the overlay for this activity already exists.
        dialog.showSafely();
        return dialog;
    }

    public synchronized void dismiss() {
        if (dialog != null) {
            dialog.dismissSafely();
            // Cleared, so the next show builds a new overlay.
            dialog = null;
            owner = null;
        }
    }
}
