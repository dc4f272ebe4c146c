package com.netease.mcount.network;

import android.content.Context;
import android.net.Uri;

import com.netease.mcount.ServerConstants;
import com.netease.mcount.util.CommonUtils2;
import com.netease.mcount.util.FileUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

/**
 * Network set-up. When the collector's host is the domain served through HTTP-DNS
 * (ServerConstants.httpDnsHost), its address is looked up in the background from
 * ServerConstants.dnsUpdateUrl ({"ips": [...]} for ?dn=domain), falling back to
 * ServerConstants.dnsServerIp; requests to that host then go to the address found.
 */
public class AgentInitializer {
    private static final Map<String, FutureTask<String>> addresses = new ConcurrentHashMap<String, FutureTask<String>>();

    public static void init(Context context, String serverUrl) {
        final String host = Uri.parse(serverUrl).getHost();

        // Other hosts get no lookup, so resolve leaves their URLs unchanged.
        if (host == null || !host.equals(ServerConstants.httpDnsHost)) {
            return;
        }

        FutureTask<String> lookup = new FutureTask<String>(() -> lookUp(host));
        // A second init replaces the pending lookup, and later requests wait for the new one.
        addresses.put(host, lookup);
        new Thread(lookup, "mcount-dns").start();
    }

    private static String lookUp(String host) {
        try {
            URL url = new URL(ServerConstants.dnsUpdateUrl + "?dn=" + URLEncoder.encode(host, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            try {
                JSONObject reply = new JSONObject(FileUtils.readString(connection.getInputStream()));
                // An empty "ips" list throws and, like any other failure, falls back to
                // dnsServerIp.
                return reply.getJSONArray("ips").getString(0);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            CommonUtils2.logException(e);
            return ServerConstants.dnsServerIp;
        }
    }

    /**
     * The url with its host replaced by the address HTTP-DNS gave for it; unchanged for any other
     * host.
     */
    public static String resolve(String serverUrl) {
        Uri uri = Uri.parse(serverUrl);
        FutureTask<String> lookup = uri.getHost() == null ? null : addresses.get(uri.getHost());

        if (lookup == null) {
            return serverUrl;
        }

        // get() blocks the calling request until the lookup ends.
        try {
            String authority = lookup.get() + (uri.getPort() < 0 ? "" : ":" + uri.getPort());
            return uri.buildUpon().encodedAuthority(authority).build().toString();
        } catch (Exception e) {
            // If the lookup task itself failed, the URL is used unchanged.
            CommonUtils2.logException(e);
            return serverUrl;
        }
    }
}
