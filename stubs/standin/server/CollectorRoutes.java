/*
 * Stand-in for the analytics collector that com.netease.mcount talks to (and its HTTP-DNS list),
 * in memory. Paths are those of com.netease.mcount.ConfigFetcher and network.AgentInitializer:
 * GET /collector/config answers `config` (enabled, logging at INFO) with the server time;
 * POST /collector/client_info and POST /collector/events keep what they receive;
 * GET /collector/dns?dn=host answers this server's own address for the host.
 * Each server start begins with the default config and nothing received; a test may change
 * `config` and read what arrived.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CollectorRoutes {

    /** The config the collector hands out. */
    public static volatile JSONObject config;
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();
    public static final List<JSONObject> clientInfos = new CopyOnWriteArrayList<>();
    public static final List<String> dnsQueries = new CopyOnWriteArrayList<>();

    private CollectorRoutes() {
    }

    static void install(StandInServer s) {
        config = new JSONObject(Map.of("enabled", true, "upload_interval", 60000, "upload_only_wifi", false,
                "upload_batch", 20, "max_cache_items", 1000, "max_items_one_round", 100, "expire_time", 86400,
                "exclude_keys", List.of(), "base_transaction_id", "tx-", "log_level", "INFO"));
        events.clear();
        clientInfos.clear();
        dnsQueries.clear();

        s.route("/collector/config", r -> StandInServer.Reply.json(200,
                new JSONObject(config.toString()).put("server_time", System.currentTimeMillis() / 1000)));
        s.route("/collector/client_info", r -> {
            clientInfos.add(new JSONObject(r.body));
            return StandInServer.Reply.json(200, new JSONObject().put("code", 0));
        });
        s.route("/collector/events", r -> {
            JSONArray list = new JSONObject(r.body).getJSONArray("events");
            for (int i = 0; i < list.length(); i++) {
                events.add(list.getJSONObject(i));
            }
            return StandInServer.Reply.json(200, new JSONObject().put("code", 0));
        });
        s.route("/collector/dns", r -> {
            dnsQueries.add(r.query.get("dn"));
            return StandInServer.Reply.json(200, new JSONObject().put("ips", new JSONArray().put("127.0.0.1")));
        });
    }
}
