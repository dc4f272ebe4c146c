/*
 * Stand-in for Twitter Kit's internal OAuth1aHeaders: OAuth 1.0a Authorization headers (HMAC-SHA1
 * over the method, the URL, its query and the form parameters) and OAuth Echo headers.
 */
package com.twitter.sdk.android.core.internal.oauth;

import android.util.Base64;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuth1aHeaders {
    public static final String HEADER_AUTH_SERVICE_PROVIDER = "X-Auth-Service-Provider";
    public static final String HEADER_AUTH_CREDENTIALS = "X-Verify-Credentials-Authorization";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The Authorization header of a request signed with the app's and the user's secrets. */
    public String getAuthorizationHeader(TwitterAuthConfig authConfig, TwitterAuthToken authToken, String callback,
                                         String method, String url, Map<String, String> postParams) {
        Map<String, String> oauth = new TreeMap<>();
        if (callback != null) {
            oauth.put("oauth_callback", callback);
        }
        oauth.put("oauth_consumer_key", authConfig.getConsumerKey());
        // A hex form of one random long; Twitter Kit's own nonce instead joins System.nanoTime()
        // and a random long, both in decimal.
        oauth.put("oauth_nonce", Long.toHexString(RANDOM.nextLong()));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
        if (authToken != null) {
            oauth.put("oauth_token", authToken.token);
        }
        oauth.put("oauth_version", "1.0");
        List<String> params = new ArrayList<>();
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            params.add(encode(e.getKey()) + "=" + encode(e.getValue()));
        }
        for (Map.Entry<String, String> e : postParams.entrySet()) {
            params.add(encode(e.getKey()) + "=" + encode(e.getValue()));
        }
        int q = url.indexOf('?');
        if (q >= 0) {
            for (String pair : url.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                params.add(encode(decode(eq < 0 ? pair : pair.substring(0, eq))) + "="
                        + encode(eq < 0 ? "" : decode(pair.substring(eq + 1))));
            }
        }
        Collections.sort(params);
        String base = method.toUpperCase(Locale.US) + "&" + encode(q >= 0 ? url.substring(0, q) : url) + "&"
                + encode(String.join("&", params));
        String key = encode(authConfig.getConsumerSecret()) + "&" + encode(authToken == null ? "" : authToken.secret);
        oauth.put("oauth_signature", sign(base, key));
        StringBuilder header = new StringBuilder("OAuth");
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            header.append(header.length() == 5 ? " " : ", ").append(encode(e.getKey())).append("=\"")
                    .append(encode(e.getValue())).append('"');
        }
        return header.toString();
    }

    /** Headers with which a third party checks the user at the service provider (OAuth Echo). */
    public Map<String, String> getOAuthEchoHeaders(TwitterAuthConfig authConfig, TwitterAuthToken authToken,
                                                   String callback, String method, String url,
                                                   Map<String, String> postParams) {
        Map<String, String> headers = new HashMap<>();
        headers.put(HEADER_AUTH_CREDENTIALS, getAuthorizationHeader(authConfig, authToken, callback, method, url, postParams));
        headers.put(HEADER_AUTH_SERVICE_PROVIDER, url);
        return headers;
    }

    private static String sign(String base, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8)
                .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
