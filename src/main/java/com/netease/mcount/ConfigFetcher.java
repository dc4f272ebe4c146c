/*
 * Wraps the collector's three calls around one request helper. It reads the pair's server URL from
 * ConfigManager on every call, so a changed URL applies to the next request, and swaps in the
 * HTTP-DNS address when one was looked up. I/O failures, non-200 answers and JSON errors all reach
 * the caller as FetchException. fetchConfig builds a Config2 from the answer and overrides its
 * time with server_time. uploadEvents sends every event in a single batch.
 */
package com.netease.mcount;

import android.content.Context;
import android.net.Uri;

import com.netease.mcount.event.Event;
import com.netease.mcount.network.AgentInitializer;
import com.netease.mcount.util.FileUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The collector's protocol, plain JSON over HTTP on the pair's server URL, each request carrying
 * ?app_key=:
 * GET /collector/config answers the config (Config2's fields, plus server_time in seconds);
 * POST /collector/client_info sends the client info; POST /collector/events sends {"events": [...]}.
 * Any answer but 200 fails the call.
 */
public class ConfigFetcher {

    /**
     * The only checked exception callers see; its cause is null for a non-200 status and holds the
     * underlying exception otherwise.
     */
    public static class FetchException extends Exception {
        FetchException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final String appKey;
    private final String appSecret;

    public ConfigFetcher(Context context, String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * The config stamped with the server's time, so the agent's clock follows the server.
     */
    public ConfigManager.Config2 fetchConfig() throws FetchException {
        try {
            // A GET passes a null body, so request opens no output stream and sets no
            // Content-Type.
            JSONObject json = new JSONObject(request("GET", "/collector/config", null));
            ConfigManager.Config2 config = new ConfigManager.Config2(json);
            // When server_time is absent, optLong falls back to the lastUpdateTime that Config2
            // built from the same JSON, so that value is kept.
            config.lastUpdateTime = json.optLong("server_time", config.lastUpdateTime);
            return config;
        } catch (JSONException e) {
            throw new FetchException("bad config: " + e.getMessage(), e);
        }
    }

    public void postClientInfo(String clientInfo) throws FetchException {
        request("POST", "/collector/client_info", clientInfo);
    }

    public void uploadEvents(List<Event> events) throws FetchException {
        try {
            JSONArray list = new JSONArray();
            for (Event event : events) {
                // toJson can throw here, and then the whole batch fails before anything is sent.
                list.put(event.toJson());
            }

            request("POST", "/collector/events", new JSONObject().put("events", list).toString());
        } catch (JSONException e) {
            throw new FetchException("bad event: " + e.getMessage(), e);
        }
    }

    private String request(String method, String path, String body) throws FetchException {
        String serverUrl = ConfigManager.getInstance(appKey, appSecret).getServerUrl();
        // The host of the configured URL, compared below with the host actually connected to.
        final String host = Uri.parse(serverUrl).getHost();

        try {
            // resolve only replaces the authority, so the path is appended after any path the
            // server URL already has; the app key is URL-encoded so reserved characters survive in
            // the query.
            URL url = new URL(AgentInitializer.resolve(serverUrl) + path + "?app_key=" + URLEncoder.encode(appKey, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);

            // Reached at an HTTP-DNS address: the server still sees, and is checked against, its
            // own name.
            if (!url.getHost().equals(host)) {
                // The connection goes to an IP address, so the original name is sent as Host and
                // is the name the certificate is verified against below.
                connection.setRequestProperty("Host", host);
                if (connection instanceof HttpsURLConnection) {
                    ((HttpsURLConnection) connection).setHostnameVerifier((name, session) ->
                            HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session));
                }
            }

            // The inner finally disconnects after success, after a status failure and after an I/O
            // error alike.
            try {
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                }

                // The request is sent when the response code is read; a POST body has to be
                // written before this.
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    // Not an IOException, so it passes the outer catch unchanged.
                    throw new FetchException(method + " " + path + ": HTTP " + code, null);
                }

                return FileUtils.readString(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Wraps connect, write and read errors with the method and path, for example "POST
            // /collector/events: timeout".
            throw new FetchException(method + " " + path + ": " + e.getMessage(), e);
        }
    }
}
