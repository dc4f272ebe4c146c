/*
 * Full-screen loading dialog with a transparent background and a layout that comes from
 * SkinManager. create() builds an instance with a back-key hook, onCreate sets up the window and
 * content, and show() applies DrawableUtils styling around the base show. The Safely variants wrap
 * show and dismiss so that a window error is logged instead of thrown.
 */
package com.netease.mpay.oversea.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.dialog.ShowableDialog;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.BackKeyListener;
import com.netease.mpay.oversea.widget.log.Logger;

public class LoadingDialog2 extends Dialog implements ShowableDialog {
    public LoadingDialog2(Context context) {
        super(context);
    }

    public static LoadingDialog2 create(Context context, boolean cancelable, final BackKeyListener keyListener) {
        LoadingDialog2 dialog = new LoadingDialog2(context);
        dialog.setCancelable(cancelable);
        // Back handling reacts once per press. Only the first ACTION_DOWN of KEYCODE_BACK (repeat
        // count 0) reaches the listener, and the dialog is dismissed only when onBackPressed
        // returns true. A null listener never dismisses here.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    if (keyListener != null && keyListener.onBackPressed()) {
                        dialog.dismiss();
                    }
                }
                // Returning false leaves the key to Dialog's own handling, so a cancelable dialog
                // still closes on back whatever the listener answered.
                return false;
            }
        });
        return dialog;
    }

    public void setBackKeyListener(BackKeyListener listener) {

    }

    public void dismissSafely() {
        // Does nothing when not showing. A failing dismiss, such as an IllegalArgumentException
        // from a window that is no longer attached, is logged and swallowed.
        if (isShowing()) {
            try {
                dismiss();
            } catch (IllegalArgumentException e) {
                Logger.logException(e);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();

        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            // requestFeature has to run before setContentView below, which is why the window is
            // prepared first.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            DrawableUtils.applyFullscreenFlags(window);
        }

        setContentView(
                SkinManager.getInstance()
                        .inflate(getContext(), R.layout.netease_mpay_oversea__loading_layout, null, false),
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
    }

    @Override
    public void show() {
        // The window style is applied before the base show, and the fullscreen and navigation
        // flags are applied after it.
        DrawableUtils.applyWindowStyle(getWindow());
        super.show();
        DrawableUtils.applyFullscreenFlags(getWindow());
        DrawableUtils.applyNavigationFlags(getWindow());
    }

    @Override
    public void showSafely() {
        // Mirrors dismissSafely: a second show is skipped, and a failing show is only logged.
        if (!isShowing()) {
            try {
                show();
            } catch (IllegalArgumentException e) {
                Logger.logException(e);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
