/*
 * Shows a full-screen colored page as a dialog on the UI thread and closes it after a timed delay,
 * when the player taps it, or when ntCloseFlash is called, whichever comes first. The static field
 * records the dialog most recently shown so ntCloseFlash can reach it. All closing goes through
 * close, which may run more than once for the same dialog.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

/**
 * The second splash screen (SPLASH_SECOND): a full-screen SPLASH_COLOR page shown after init for
 * SPLASH_TIME ms; a tap on it is reported and closes it.
 */
public final class StartupDialog {
    /**
     * The latest splash dialog, or null once it has been closed.
     */
    private static Dialog shown;

    /** Told when the player taps the splash. */
    public interface OnClickSplashFinishListener {
        void onClickSplash();
    }

    private StartupDialog() {
    }

    /**
     * ctx must be an Activity; the cast throws ClassCastException otherwise.
     */
    public static void popStartupSecond(final Context ctx, final OnClickSplashFinishListener listener) {
        ((Activity) ctx).runOnUiThread(() -> {
            GamerInterface mgr = SdkMgr.getInst();
            String color = mgr.getPropStr("SPLASH_COLOR", "#000000");
            View page = new View(ctx);
            try {
                // An empty color falls back to black here; text Color.parseColor rejects throws
                // IllegalArgumentException, which the catch also turns into black.
                page.setBackgroundColor(Color.parseColor(TextUtils.isEmpty(color) ? "#000000" : color));
            } catch (IllegalArgumentException e) {
                page.setBackgroundColor(Color.BLACK);
            }
            final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The listener is told before the dialog closes; a null listener would throw on the
            // first tap.
            page.setOnClickListener(v -> {
                listener.onClickSplash();
                close(dialog);
            });
            shown = dialog;
            dialog.show();
            // The timer fires even after a tap, but by then isShowing is false, so close only
            // checks the field. With no SPLASH_TIME set, the delay is 2000 ms.
            new Handler(Looper.getMainLooper()).postDelayed(() -> close(dialog), mgr.getPropInt("SPLASH_TIME", 2000));
        });
    }

    public static void ntCloseFlash() {
        close(shown);
    }

    private static void close(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clears the field only for the dialog it still names, so a late timer from an older
        // splash leaves a newer one reachable.
        if (shown == dialog) {
            shown = null;
        }
    }
}
