package com.netease.mpay.oversea.web;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * What a WebViewEx reports: page loading (from the WebView) and the calls the page makes through
 * the NMOJSBridge script (see InjectedBridgeApi). Calls arrive on the main thread.
 */
public interface WebViewExListener {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    /**
     * Returning true stops the WebView from loading the URL itself.
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onProgress(int progress);

    void onReceivedTitle(WebView view, String title);

    /**
     * Sent when the page's script reports "ready".
     */
    void onReady();

    void alert(String msg);

    void toast(String msg);

    void closeWindow();

    void getSDKToken();

    void saveToClipboard(String text);

    void screenShot();

    void saveMigrateCode(String code);

    void onVerify(String json);

    void onUserLogin(String json);

    /**
     * errCode is 10001 when the page gave none. extraString is the page's message, or its raw data
     * when that is not JSON.
     */
    void onError(int errCode, String extraString);
}
