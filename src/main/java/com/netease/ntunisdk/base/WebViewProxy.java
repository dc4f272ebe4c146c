/*
 * Keeps at most one full-screen web page open over the game through a single shared instance.
 * openWebView runs on the UI thread, closes any open page, then builds a WebView inside a dialog
 * and shows it. The dialog's dismiss listener is the one place that clears the dialog and WebView
 * fields and tells the registered listener. onPause and onResume pass lifecycle events to the open
 * WebView, and onConfigChange stretches the dialog's window to full screen again.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view of ntOpenWebView: a full-screen dialog over the game, closed by ntCloseWebView or
 * the back key; the listener is told when it closes.
 */
public final class WebViewProxy {
    /**
     * Created eagerly when the class loads.
     */
    private static final WebViewProxy instance = new WebViewProxy();
    private Dialog dialog;
    private WebView webView;
    private OnWebViewListener listener;

    private WebViewProxy() {
    }

    public static WebViewProxy getInstance() {
        return instance;
    }

    public void setWebViewListener(OnWebViewListener listener) {
        this.listener = listener;
    }

    /**
     * ctx must be an Activity, because the cast throws otherwise.
     */
    public void openWebView(final Context ctx, final String url) {
        ((Activity) ctx).runOnUiThread(() -> {
            // Closing first keeps only one page open; the fields are cleared by the dismiss
            // listener, not here.
            closeWebView();
            webView = new WebView(ctx);
            // Setting a plain WebViewClient makes links load inside this view instead of opening
            // another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
            dialog = new Dialog(ctx, android.R.style.Theme_NoTitleBar_Fullscreen);
            dialog.setContentView(webView);
            dialog.setOnDismissListener(d -> {
                // If an old dialog's dismissal runs after a new dialog has been stored, this check
                // leaves the new fields alone and does not tell the listener.
                if (d != dialog) {
                    return;
                }
                webView = null;
                dialog = null;
                if (listener != null) {
                    listener.onWebViewClose();
                }
            });
            dialog.show();
            fill();
        });
    }

    /**
     * Only dismisses the dialog; the dismiss listener then resets the fields and calls
     * onWebViewClose.
     */
    public void closeWebView() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Does nothing while no page is open.
     */
    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /** Keeps the page full screen when the screen turns. */
    public void onConfigChange(Configuration newConfig) {
        fill();
    }

    private void fill() {
        // Before any open or after a close the dialog is null, so nothing is resized.
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
