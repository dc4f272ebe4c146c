package com.netease.mpay.oversea;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.netease.mpay.oversea.web.InjectedBridgeApi;

import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The account SDK after the game's first login: a guest signed in through the login page, whose
 * pages then closed. Also acts as the web page an SDK screen shows, since Robolectric's WebView
 * runs no JavaScript.
 */
public abstract class SignedInTestBase extends MpayTestBase {

    /** Signs in with channelLogin(type), for a sign-in SDK that needs no screen. */
    protected User signIn(int loginType) throws Exception {
        // Clears earlier results so the caller's assertions see only the callbacks of this
        // sign-in.
        results.clear();
        api.channelLogin(loginType, loginCallback());
        // follow(game) picks up the page the login opens; its dialog is confirmed before signedIn
        // waits on it.
        ActivityController<MpayActivity> page = follow(game);
        confirmDialog();
        return signedIn(page);
    }

    /**
     * Does what the page the WebView shows does: fetches it from the stand-in and makes the
     * NMOJSBridge call its script makes, if any (with the call's argument text as its data).
     */
    protected static void runPage(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The lazy group stops at the first ");" after the call, so an argument holding ");" is
        // cut short. Only the first call in the page is made.
        Matcher call = Pattern.compile("NMOJSBridge\\.Common\\.(\\w+)\\((.*?)\\);").matcher(html);
        if (call.find()) {
            bridge(view).postMessage(call.group(1), call.group(2));
            // Lets the main looper run what the bridge call posted before the caller checks
            // anything.
            idle();
        }
    }

    protected static InjectedBridgeApi bridge(WebView view) {
        // Must match the name the interface is registered under, or the cast gets no bridge.
        return (InjectedBridgeApi) shadowOf(view).getJavascriptInterface("NMOJSBridgeNative");
    }
}
