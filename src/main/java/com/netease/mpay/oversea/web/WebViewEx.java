/*
 * Configures the WebView for the SDK's pages and forwards page-loading and chrome events to the
 * listener given to registered. Each finished page gets the config object and the bridge script,
 * but only if isBridgeAllowed passes for its current URL. InjectedBridgeApi calls the same check
 * on every incoming call, so it guards both injection and dispatch. registered must run first:
 * until then listener is null and the bridge stays refused.
 */
package com.netease.mpay.oversea.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.widget.log.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The SDK's WebView: JavaScript on, page events to a WebViewExListener, and the NMOJSBridge
 * script put into each page whose host the game's config allows (jsbridge_whitelist; an empty
 * list allows every host).
 */
public class WebViewEx extends WebView {
    private WebViewExListener listener;
    private Resources bridgeResources;
    private Config config;
    private String sessionId;

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void registered(Activity activity, Resources bridgeResources, Config config, String sessionId,
                           final WebViewExListener listener) {
        this.listener = listener;
        this.bridgeResources = bridgeResources;
        this.config = config;
        this.sessionId = sessionId;

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Every request from this WebView then carries the suffix " NMOSDK/" followed by
        // config.version.
        settings.setUserAgentString(settings.getUserAgentString() + " NMOSDK/" + config.version);
        if (config.debug) {
            // This switch is static, so remote debugging is turned on for every WebView in the
            // process, not just this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // The interface is added for every page; whether a call is acted on is decided per call,
        // through isBridgeAllowed.
        addJavascriptInterface(new InjectedBridgeApi(this, listener), InjectedBridgeApi.NAME);

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                listener.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injection is queued before the listener hears of the finish.
                injectBridge();
                listener.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return listener.shouldOverrideUrlLoading(view, url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                listener.onReceivedTitle(view, title);
            }
        });
    }

    /** Whether the page now shown may use the bridge. */
    boolean isBridgeAllowed() {
        // Not yet registered, so nothing may use the bridge.
        if (listener == null) {
            return false;
        }
        ArrayList<String> whitelist = SdkContext.getUserSettings().getJsBridgeWhitelist();
        if (whitelist == null || whitelist.isEmpty()) {
            return true;
        }
        String url = getUrl();
        // URLs without a host, such as about:blank, are refused below once a whitelist is set.
        String host = url == null ? null : Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        for (String allowed : whitelist) {
            // The leading dot makes this a subdomain match: an entry "host.org" admits "host.org"
            // and "m.host.org" but not "myhost.org". Empty entries are skipped.
            if (!TextUtils.isEmpty(allowed) && (host.equals(allowed) || host.endsWith("." + allowed))) {
                return true;
            }
        }
        return false;
    }

    private void injectBridge() {
        // The page may have left the allowed hosts, so it gets no script.
        if (!isBridgeAllowed()) {
            return;
        }
        try {
            String script = InjectedBridgeApi.loadScript(bridgeResources);
            // The config is assigned first so the script can read window.NMOJSBridgeConfig when it
            // runs. With a null sessionId this is
            // {"orientation":"portrait","version":…,"debug":false,"session_id":""}.
            evaluateJavascript("window.NMOJSBridgeConfig=" + config.toJson(sessionId) + ";\n" + script, null);
        } catch (IOException e) {
            // An unreadable asset is only logged; the page stays loaded, without the bridge.
            Logger.logException(e);
        }
    }
}
