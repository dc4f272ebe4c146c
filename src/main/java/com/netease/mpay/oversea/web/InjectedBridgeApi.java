package com.netease.mpay.oversea.web;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.netease.mpay.oversea.widget.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The object a page's NMOJSBridge script talks to (window.NMOJSBridgeNative). The script itself
 * ships in the SDK's assets and is put into every allowed page once it has loaded; each call of
 * the page arrives here as a method name and a string, and is handed to the listener on the main
 * thread.
 */
public class InjectedBridgeApi {
    static final String NAME = "NMOJSBridgeNative";
    static final String SCRIPT_ASSET = "netease_mpay_oversea__jsbridge.js";

    private final WebViewEx webView;
    private final WebViewExListener listener;
    /**
     * Calls from a page arrive on a WebView thread. This handler moves them to the main thread,
     * where the listener and the WebView are used.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    InjectedBridgeApi(WebViewEx webView, WebViewExListener listener) {
        this.webView = webView;
        this.listener = listener;
    }

    /** Whether the resources carry the bridge script; the SDK cannot show its web pages without it. */
    public static boolean available(Resources resources) {
        if (resources == null) {
            return false;
        }
        // Opening and closing the asset is the whole check. An IOException, as for a missing
        // asset, means unavailable.
        try (InputStream in = resources.getAssets().open(SCRIPT_ASSET)) {
            return in != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the whole asset as UTF-8 text. An IOException from a missing or unreadable asset is
     * passed to the caller.
     */
    static String loadScript(Resources resources) throws IOException {
        try (InputStream in = resources.getAssets().open(SCRIPT_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read gives -1 at the end of the asset, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * The allow check happens when the posted task runs, not when the call is made.
     */
    @JavascriptInterface
    public void postMessage(final String method, final String data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The page may have navigated away since the call was made.
                if (webView.isBridgeAllowed()) {
                    // A null data becomes an empty string, so no listener method ever gets null
                    // from the page.
                    dispatch(method, data == null ? "" : data);
                } else {
                    Logger.log("bridge call refused: " + method);
                }
            }
        });
    }

    /**
     * Method names must match exactly. An unknown name is only logged and nothing is called.
     */
    void dispatch(String method, String data) {
        switch (method) {
            case "ready":
                listener.onReady();
                break;
            case "alert":
                listener.alert(data);
                break;
            case "toast":
                listener.toast(data);
                break;
            case "closeWindow":
                listener.closeWindow();
                break;
            case "getSDKToken":
                listener.getSDKToken();
                break;
            case "saveToClipboard":
                listener.saveToClipboard(data);
                break;
            case "screenShot":
                listener.screenShot();
                break;
            case "saveMigrateCode":
                listener.saveMigrateCode(data);
                break;
            case "verify":
                listener.onVerify(data);
                break;
            case "userLogin":
                listener.onUserLogin(data);
                break;
            case "error":
                // data is either JSON with code and message, or a plain message, and 10001 is the
                // code when none is given. For example, '{"code":5,"message":"x"}' gives (5, "x"),
                // and 'oops' gives (10001, "oops"). JSON without "message" gives an empty message.
                int code = 10001;
                String message = data;
                try {
                    JSONObject json = new JSONObject(data);
                    code = json.optInt("code", code);
                    message = json.optString("message");
                } catch (JSONException e) {
                    // a plain message
                }
                listener.onError(code, message);
                break;
            default:
                Logger.log("unknown bridge call: " + method);
                break;
        }
    }
}
