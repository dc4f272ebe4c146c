/*
 * Sends HTTP requests over HttpURLConnection and returns the status with the whole body as text.
 * request does one blocking exchange after route may have swapped the host; HTTPQueue calls
 * request directly, while wget and wgetIncludeNewLine run it through fetch on a new thread and
 * pass on only a 200 reply's body. fetch never throws: errors and other codes are logged, and the
 * callback gets "".
 */
package com.netease.ntunisdk.base.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * Plain HTTP for the channel layer: the queue's requests and background GETs (wget).
 */
public final class NetUtil {
    private static final String TAG = "UniSDK NetUtil";
    /**
     * Used as both the connect timeout and the read timeout, so each one is 15 seconds on its own.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * A status with its body decoded as UTF-8; for codes of 400 and up the body is the error body,
     * and it is "" when there is none.
     */
    static final class Reply {
        final int code;
        final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private NetUtil() {
    }

    /** Fetches the URL on a new thread and hands the body, its lines joined, to the callback. */
    public static void wget(String url, WgetDoneCallback callback) {
        fetch(url, callback, false);
    }

    /** As wget, with the body's line breaks kept. */
    public static void wgetIncludeNewLine(String url, WgetDoneCallback callback) {
        fetch(url, callback, true);
    }

    /**
     * The callback runs exactly once, on the new thread rather than the UI thread, whether the
     * fetch worked or not.
     */
    private static void fetch(final String url, final WgetDoneCallback callback, final boolean keepNewLines) {
        new Thread(() -> {
            String body = "";
            try {
                // request loops over the headers, so it gets an empty map instead of null; with no
                // body, nothing is written.
                Reply reply = request("GET", url, Collections.<String, String>emptyMap(), null, null);
                if (reply.code == 200) {
                    // A body of "12" followed by CR LF reaches the callback as "12".
                    body = keepNewLines ? reply.body : reply.body.replace("\r", "").replace("\n", "");
                } else {
                    UniSdkUtils.w(TAG, url + " -> " + reply.code);
                }
            } catch (Exception e) {
                UniSdkUtils.w(TAG, url + " failed: " + e);
            }
            callback.ProcessResult(body);
        }).start();
    }

    static Reply request(String method, String url, Map<String, String> headers, String contentType, String body)
            throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(route(url)).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setRequestMethod(method);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        // A GET never sends a body, and the Content-Type header is only set when a body is
        // written.
        if (body != null && !"GET".equals(method)) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            conn.setDoOutput(true);
            if (contentType != null) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
        }
        int code = conn.getResponseCode();
        // For codes of 400 and up, getInputStream throws, so the error stream is read instead; it
        // can be null when the reply has no body.
        InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buf = new byte[4096];
                for (int n; (n = stream.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
        }
        conn.disconnect();
        // Decoded as UTF-8 whatever charset the reply declares.
        return new Reply(code, out.toString("UTF-8"));
    }

    /**
     * The hosts the code names are placeholders (*.example); the PLACEHOLDER_HOST_URL setting,
     * when set, is the scheme, host and port that serve them instead.
     */
    static String route(String url) {
        // Read on every call; it is null when SdkMgr has no instance yet, and then the URL stays
        // as it is.
        String base = SdkMgr.getInst() == null ? null : SdkMgr.getInst().getPropStr("PLACEHOLDER_HOST_URL");
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(base) || uri.getHost() == null || !uri.getHost().endsWith(".example")) {
            return url;
        }
        return base + url.substring(url.indexOf(uri.getHost()) + uri.getHost().length());
    }
}
