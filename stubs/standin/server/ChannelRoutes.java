/*
 * Stand-in for the channel layer's servers, as routes on StandInServer: the game's gas3 server
 * (login check get_sdkuid / client_sauth, products, orders), the order server (/createorder,
 * /queryorder, /consumeorder), the log collectors (detect, open/pay/client logs, DRPF), the
 * switcher (/sdk_switcher/<game>.json), the feature configs
 * (/feature/<game>.<channel>.<version>.json and its .md5) and the device-data collector (the
 * datacollect host's path /). All state is in memory. It knows the games, products, switches and
 * feature configs that the caller adds, keeps an RSA key pair whose public half is the SDK's
 * UNISDK_SERVER_KEY, and records every request it gets.
 */
package standin.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ChannelRoutes {
    private static final Map<StandInServer, ChannelRoutes> BY_SERVER = new ConcurrentHashMap<>();
    private static final long ORDER_TTL_MS = 7L * 24 * 60 * 60 * 1000;

    /** A request as the stand-in read it: path and its fields (decrypted where they came encrypted). */
    private static final class Hit {
        public final String path;
        public final JSONObject fields;

        Hit(String path, JSONObject fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    private static final class Order {
        final String sn;
        final String pid;
        final long created = System.currentTimeMillis();
        boolean paid;
        boolean consumed;

        Order(String sn, String pid) {
            this.sn = sn;
            this.pid = pid;
        }
    }

    private final String url;
    private final KeyPair keys;
    private final Map<String, String> gameKeys = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> products = new ConcurrentHashMap<>();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> switches = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> features = new ConcurrentHashMap<>();
    private final List<Hit> hits = new CopyOnWriteArrayList<>();
    private final AtomicInteger counter = new AtomicInteger();

    private ChannelRoutes(String url) {
        this.url = url;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void install(StandInServer s) {
        ChannelRoutes r = new ChannelRoutes(s.url());
        BY_SERVER.put(s, r);
        s.route("/gas3/", r::gas3);
        s.route("/createorder", r::createOrder);
        s.route("/queryorder", r::queryOrder);
        s.route("/consumeorder", r::consumeOrder);
        for (String log : new String[]{"/client/mobile_upload", "/client/sdk/clientlog", "/drpf"}) {
            s.route(log, req -> {
                r.hits.add(new Hit(req.path, new JSONObject(req.body)));
                return StandInServer.Reply.json(200, "{\"code\":200}");
            });
        }
        s.route("/client/sdk/", r::jfLog);
        s.route("/sdk_switcher/", r::switcher);
        s.route("/feature/", r::feature);
        // The datacollect host is served at its root; every other path no route names stays unknown.
        s.route("/", req -> {
            if (!req.path.equals("/") || !req.method.equals("POST")) {
                return StandInServer.Reply.json(404, "{\"code\":404}");
            }
            r.hits.add(new Hit(req.path, new JSONObject(req.body)));
            return StandInServer.Reply.json(200, "{\"code\":200}");
        });
    }

    /** The channel-layer stand-in of the server. */
    public static ChannelRoutes of(StandInServer s) {
        return BY_SERVER.get(s);
    }

    /** The settings that point the SDK's channel layer at this server. */
    public Map<String, String> settings() {
        Map<String, String> m = new HashMap<>();
        m.put("PLACEHOLDER_HOST_URL", url);
        m.put("UNISDK_JF_GAS3_URL", url + "/gas3");
        m.put("UNISDK_CREATEORDER_URL", url + "/createorder");
        m.put("UNISDK_QUERYORDER_URL", url + "/queryorder");
        m.put("UNISDK_CONSUMEORDER_URL", url + "/consumeorder");
        m.put("UNISDK_DRPF_URL", url + "/drpf");
        m.put("UNISDK_SERVER_KEY", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        return m;
    }

    /** A game the server knows, with the key (JF_LOG_KEY) its requests are signed and logs encrypted with. */
    public void addGame(String gameId, String logKey) {
        gameKeys.put(gameId, logKey);
    }

    public void addProduct(String pid, String name, double price, String currency) throws JSONException {
        products.put(pid, new JSONObject().put("name", name).put("price", price).put("currency", currency));
    }

    /** Sets one of the game's switches (for example "ngdevice"), served at /sdk_switcher/<game>.json. */
    public void setSwitch(String gameId, String name, boolean on) throws JSONException {
        switches.computeIfAbsent(gameId, k -> new JSONObject()).put(name, on);
    }

    /** Sets a key of the game's feature config, served for every channel and version of the game. */
    public void setFeature(String gameId, String key, String value) throws JSONException {
        features.computeIfAbsent(gameId, k -> new JSONObject()).put(key, value);
    }

    /** The requests that reached the path (the device data posted to the datacollect host: "/"), oldest first. */
    public List<JSONObject> hits(String path) {
        List<JSONObject> list = new ArrayList<>();
        for (Hit h : hits) {
            if (h.path.equals(path)) {
                list.add(h.fields);
            }
        }
        return list;
    }

    // ---- gas3: JSON requests signed with X-Client-Sign = HMAC-SHA256(log key, method + path + body)

    private StandInServer.Reply gas3(StandInServer.Request req) throws Exception {
        JSONObject body = new JSONObject(req.body);
        hits.add(new Hit(req.path, body));
        String key = gameKeys.get(body.optString("gameid"));
        String sign = req.header("X-Client-Sign");
        if (key == null || sign == null || !sign.equals(hmac(key, req.method + req.path + req.body))) {
            return StandInServer.Reply.json(200, new JSONObject().put("err", 401).put("code", 401).put("msg", "bad game or signature"));
        }
        String op = req.path.substring("/gas3/".length());
        String session = body.optString("sessionid");
        switch (op) {
            case "get_sdkuid":
            case "client_sauth":
                if (session.isEmpty() || "null".equals(session)) {
                    return StandInServer.Reply.json(200, new JSONObject().put("err", 403).put("msg", "no channel session"));
                }
                String sdkuid = "u" + md5(body.optString("login_channel") + ":" + session).substring(0, 12);
                JSONObject ok = new JSONObject().put("err", 0).put("sdkuid", sdkuid);
                if (op.equals("client_sauth")) {
                    ok.put("session", "gas-" + UUID.randomUUID());
                }
                return StandInServer.Reply.json(200, ok);
            case "query_product":
                JSONObject list = new JSONObject();
                for (Map.Entry<String, JSONObject> p : products.entrySet()) {
                    JSONObject item = new JSONObject(p.getValue().toString());
                    item.put("pids", new JSONObject().put(body.optString("login_channel"), p.getKey()));
                    list.put(p.getKey(), item);
                }
                return StandInServer.Reply.json(200, new JSONObject().put("code", 200).put("products", list));
            case "create_order":
                return StandInServer.Reply.json(200, newOrder(body.optString("goodsid")));
            case "query_order":
                return StandInServer.Reply.json(200, payOrder(body.optString("sn"), body.optString("state")));
            default:
                return StandInServer.Reply.json(404, new JSONObject().put("code", 404));
        }
    }

    // ---- order server: form bodies, RSA-encrypted with the server key into one "data" field

    private StandInServer.Reply createOrder(StandInServer.Request req) throws Exception {
        Map<String, String> p = decryptForm(req);
        return StandInServer.Reply.json(200, newOrder(p.get("bid")));
    }

    private StandInServer.Reply queryOrder(StandInServer.Request req) throws Exception {
        Map<String, String> p = decryptForm(req);
        return StandInServer.Reply.json(200, payOrder(p.get("sn"), p.get("state")));
    }

    private JSONObject newOrder(String pid) throws JSONException {
        if (pid == null || !products.containsKey(pid)) {
            return new JSONObject().put("code", 404).put("msg", "no product " + pid).put("popup", "None");
        }
        Order o = new Order("SN" + counter.incrementAndGet(), pid);
        orders.put(o.sn, o);
        return new JSONObject().put("code", 200).put("sn", o.sn).put("sdkOrderId", "sdk-" + o.sn);
    }

    /** The channel's state 2 (paid) settles the order; the server answers 200 only for a paid order. */
    private JSONObject payOrder(String sn, String state) throws JSONException {
        Order o = sn == null ? null : orders.get(sn);
        if (o == null) {
            return new JSONObject().put("code", 404).put("msg", "no order " + sn);
        }
        if ("2".equals(state)) {
            o.paid = true;
        }
        return o.paid ? new JSONObject().put("code", 200) : new JSONObject().put("code", 402).put("msg", "not paid");
    }

    /**
     * Settles the orders a role created in server mode 1: "encrypted" (RSA) holds each order's AES
     * key, "orderinfo" each order's AES-encrypted role, sn and time. Paid orders are delivered,
     * unknown or settled ones are invalid, unpaid ones past the order TTL expired, the rest stay
     * open in encryptednew. The reply is signed (SHA256withRSA) with the server key.
     */
    private StandInServer.Reply consumeOrder(StandInServer.Request req) throws Exception {
        Map<String, String> p = decryptForm(req);
        String roleid = p.get("roleid");
        String encrypted = p.get("encrypted");
        Map<String, String> aesKeys = new HashMap<>();
        collectKeys(encrypted, aesKeys);
        JSONObject orderInfo = new JSONObject(p.get("orderinfo"));
        JSONObject success = new JSONObject();
        JSONObject expired = new JSONObject();
        JSONObject invalid = new JSONObject();
        JSONObject open = new JSONObject();
        for (Iterator<String> it = orderInfo.keys(); it.hasNext(); ) {
            String roleSn = it.next();
            String aesKey = aesKeys.get(roleSn);
            JSONObject info = aesKey == null ? null
                    : new JSONObject(aesDecrypt(orderInfo.getString(roleSn), aesKey));
            Order o = info == null || !roleid.equals(info.optString("roleid")) ? null : orders.get(info.optString("sn"));
            if (o == null || o.consumed) {
                invalid.put(roleSn, new JSONObject().put("sn", info == null ? "" : info.optString("sn")));
            } else if (o.paid) {
                o.consumed = true;
                success.put(roleSn, new JSONObject().put("bid", o.pid).put("sn", o.sn));
            } else if (System.currentTimeMillis() - o.created > ORDER_TTL_MS) {
                expired.put(roleSn, new JSONObject().put("sn", o.sn));
            } else {
                open.put(roleSn, aesKey);
            }
        }
        String s = b64(success.toString());
        String e = b64(expired.toString());
        String i = b64(invalid.toString());
        String encryptedNew = rsaEncrypt(open.toString());
        String content = "code=200&roleid=" + roleid + "&success=" + s + "&expired=" + e + "&invalid=" + i
                + "&encryptedold=" + encrypted + "&encryptednew=" + encryptedNew + "&privateparam=" + p.get("privateparam");
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(content.getBytes(StandardCharsets.UTF_8));
        return StandInServer.Reply.json(200, new JSONObject().put("code", 200).put("roleid", roleid)
                .put("success", s).put("expired", e).put("invalid", i).put("encryptedold", encrypted)
                .put("encryptednew", encryptedNew).put("privateparam", p.get("privateparam"))
                .put("sign", Base64.getEncoder().encodeToString(signer.sign())));
    }

    private void collectKeys(String encrypted, Map<String, String> into) throws Exception {
        if (encrypted == null || encrypted.isEmpty()) {
            return;
        }
        JSONObject map = new JSONObject(rsaDecrypt(encrypted));
        for (Iterator<String> it = map.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.equals("encrypted")) {
                collectKeys(map.getString(k), into);
            } else {
                into.put(k, map.getString(k));
            }
        }
    }

    // ---- switcher and feature configs: plain GETs of the game's JSON; a config's .md5 is the md5 of its text

    private StandInServer.Reply switcher(StandInServer.Request req) {
        String file = req.path.substring("/sdk_switcher/".length());
        JSONObject game = file.endsWith(".json") ? switches.get(file.substring(0, file.length() - ".json".length())) : null;
        return game == null ? StandInServer.Reply.json(404, "{\"code\":404}") : StandInServer.Reply.json(200, game);
    }

    private StandInServer.Reply feature(StandInServer.Request req) throws Exception {
        String file = req.path.substring("/feature/".length());
        boolean md5 = file.endsWith(".json.md5");
        JSONObject game = file.indexOf('.') < 0 ? null : features.get(file.substring(0, file.indexOf('.')));
        if (game == null || !(md5 || file.endsWith(".json"))) {
            return StandInServer.Reply.json(404, "{\"code\":404}");
        }
        String config = game.toString();
        return md5 ? new StandInServer.Reply(200, "text/plain", md5(config)) : StandInServer.Reply.json(200, config);
    }

    // ---- open and pay logs: form gameid + data, the JSON log AES-encrypted with the game's key

    private StandInServer.Reply jfLog(StandInServer.Request req) throws Exception {
        Map<String, String> p = req.params();
        String key = gameKeys.get(p.get("gameid"));
        if (key == null) {
            return StandInServer.Reply.json(403, "{\"code\":403}");
        }
        String keyB64 = Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8));
        hits.add(new Hit(req.path, new JSONObject(aesDecrypt(p.get("data"), keyB64))));
        return StandInServer.Reply.json(200, "{\"code\":200}");
    }

    // ---- crypto of the stand-in

    private Map<String, String> decryptForm(StandInServer.Request req) throws Exception {
        Map<String, String> p = StandInServer.parseForm(rsaDecrypt(req.params().get("data")));
        hits.add(new Hit(req.path, new JSONObject(p)));
        return p;
    }

    private String rsaDecrypt(String b64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] data = Base64.getMimeDecoder().decode(b64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 128) {
            out.write(cipher.doFinal(data, i, Math.min(128, data.length - i)));
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private String rsaEncrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.getPublic());
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < plain.length; i += 117) {
            out.write(cipher.doFinal(plain, i, Math.min(117, plain.length - i)));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static String aesDecrypt(String dataB64, String keyB64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getMimeDecoder().decode(keyB64), "AES"));
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(dataB64)), StandardCharsets.UTF_8);
    }

    private static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String md5(String text) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
