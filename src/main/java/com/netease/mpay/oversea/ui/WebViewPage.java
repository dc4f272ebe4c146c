/*
 * Shows one URL in a WebViewEx and turns what the page reports through its script bridge into
 * calls on a Listener. The expected order is loadUrl, then createView, which inflates the layout
 * and registers the bridge, then start, which loads the URL; destroy releases the web view. Every
 * method checks that the web view exists, so calls made before createView finds it, or after
 * destroy, do nothing. The inner PageEvents reads the current listener and url when each callback
 * arrives, and does nothing when no listener is set.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.account.quest.LoginQuest;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.util.ClipboardHelper;
import com.netease.mpay.oversea.web.Config;
import com.netease.mpay.oversea.web.WebViewEx;
import com.netease.mpay.oversea.web.WebViewExListener;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web page inside an SDK screen (verification, web sign-in): it loads one URL in a WebViewEx
 * and turns what the page says through its bridge into the Listener's outcomes.
 */
public class WebViewPage {

    /**
     * An owner gets at most the outcomes the page reports; nothing here forces one of them before
     * the web view is destroyed.
     */
    public interface Listener {
        void onClose();

        /** The page verified the user and handed over this token. */
        void onVerify(String token);

        void onError(int code, ErrorInfo errorInfo);

        /** The page signed the user in; the result is the account server's login answer. */
        void onLogin(LoginResult loginResult);
    }

    private final Activity activity;
    private Listener listener;
    private String url;
    private View root;
    /**
     * Null until createView finds it in the inflated layout, and null again after destroy.
     */
    private WebViewEx webView;

    public WebViewPage(Activity activity) {
        this.activity = activity;
    }

    /** The URL the page shows; it loads on start(). */
    public void loadUrl(String url) {
        // Only stored; the page loads nothing until start runs, so a new URL set after start waits
        // for the next start.
        this.url = url;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Inflates the layout, which holds the WebViewEx (netease_mpay_oversea__webview); null when
     * it does not.
     */
    public View createView(int layoutId, ViewGroup container) {
        // Inflated without attaching to the container, so the caller adds the returned view
        // itself.
        root = SkinManager.getInstance().inflate(activity, layoutId, container, false);
        webView = root == null ? null
                : (WebViewEx) root.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__webview));
        if (webView == null) {
            return null;
        }
        // The orientation flag comes from a resource boolean and goes into the Config with the
        // fixed version string and the debug flag.
        boolean landscape = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);
        // PageEvents is an inner class, so a listener set with setListener after this call still
        // receives the page's events.
        webView.registered(activity, SkinManager.getInstance().getDefaultSkin().resources,
                new Config(landscape, "a2.19.0", SdkContext.getInstance().isDebug()),
                SdkContext.getUserSettings().getSessionId(), new PageEvents());
        return root;
    }

    public View getView() {
        return root;
    }

    public void start() {
        // With an empty URL, or without a web view, start loads nothing and the page stays blank.
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    /** Steps back in the page's history; false when there is nothing to go back to. */
    public boolean handleBack() {
        // When this returns false, the back press is left to the caller.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Only notifies the listener; the web view stays alive until destroy is called.
     */
    public void close() {
        if (listener != null) {
            listener.onClose();
        }
    }

    public void destroy() {
        if (webView != null) {
            // Cleared after destroying so a second destroy, or later start, reload or handleBack
            // calls, do nothing.
            webView.destroy();
            webView = null;
        }
    }

    private class PageEvents implements WebViewExListener {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only the page's own address matters; a failed image or script does not end it.
            if (listener != null && failingUrl != null && failingUrl.equals(url)) {
                // The WebView's own code and description are dropped; the listener always gets
                // NETWORK_ERROR with the generic network message.
                listener.onError(ErrorInfo.NETWORK_ERROR, new ErrorInfo(ErrorInfo.NETWORK_ERROR, activity.getString(R.string.netease_mpay_oversea__login_network_err_others)));
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView follow every link itself, inside this page.
            return false;
        }

        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onReady() {
            Logger.log("web page ready");
        }

        @Override
        public void alert(String msg) {
            // Shown with the confirm button only and no click action.
            DialogBuilder.create(activity, msg, activity.getString(R.string.netease_mpay_oversea__confirm_sure), null).show();
        }

        @Override
        public void toast(String msg) {
            // A toast from the page is shown as a dialog with only the message.
            DialogBuilder.create(activity, msg).show();
        }

        @Override
        public void closeWindow() {
            // The page asking to close takes the same path as close(), so the listener hears
            // onClose.
            close();
        }

        @Override
        public void getSDKToken() {
            Logger.log("getSDKToken: no SDK token on this page");
        }

        @Override
        public void saveToClipboard(String text) {
            boolean copied = ClipboardHelper.copy(activity, text);
            if (webView != null) {
                // Sends the result back to the page as script; a successful copy runs
                // setCopyStatus(true), and a failed one runs setCopyStatus(false).
                webView.loadUrl("javascript:NMOJSBridgeCommon.prototype.setCopyStatus(" + copied + ");");
            }
        }

        @Override
        public void screenShot() {
            Logger.log("screenShot: not offered on this page");
        }

        @Override
        public void saveMigrateCode(String code) {
            Logger.log("saveMigrateCode: not offered on this page");
        }

        /** The page sends {"token": "..."} or the token itself. */
        @Override
        public void onVerify(String json) {
            // Starts as the raw text, so a body that is not JSON is used unchanged, for example
            // "abc" stays "abc".
            String token = json;
            try {
                // For {"token":"abc"} this gives "abc"; for a JSON object without a token key,
                // such as {"x":1}, the whole text is kept as the token.
                token = new JSONObject(json).optString("token", json);
            } catch (JSONException e) {
                // the token itself
            }
            if (listener != null) {
                listener.onVerify(token);
            }
        }

        @Override
        public void onUserLogin(String json) {
            // Parsed before the listener check; a null result, meaning nothing usable came back,
            // becomes error 10001 with the user-center login message.
            LoginResult result = LoginQuest.parseLoginJson(json);
            if (listener == null) {
                return;
            }
            if (result != null) {
                listener.onLogin(result);
            } else {
                listener.onError(10001, new ErrorInfo(10001, activity.getString(R.string.netease_mpay_oversea__user_center_login_error)));
            }
        }

        @Override
        public void onError(int errCode, String extraString) {
            if (listener != null) {
                // The page's code serves both as the reported code and as the code inside
                // ErrorInfo, with the page's extra text as its message.
                listener.onError(errCode, new ErrorInfo(errCode, extraString));
            }
        }
    }
}
