/*
 * Stand-in for the account SDK's account server and its e-mail account service, in memory.
 * Account server (form params; errors answer a status other than 200 with {code, reason,
 * login_types}): GET /api/games/config, POST /api/games/device, GET /api/games/regions, the channel
 * logins POST /api/users/login/v2/<channel key> (guest, google, ..., token, migrate_code) and
 * /api/users/login/v2/hydra, GET /api/users/login/v2/create_hydra_uuid, POST
 * /api/users/login/v2/hydra/email/verify_code, GET /api/games/user/info, POST /api/users/unbind,
 * POST /api/users/client, POST /api/games/feedback, POST /api/games/role_info, POST
 * /api/games/orders (+ its page GET /pay/<order>: an order stays unpaid unless a test marks it paid in
 * `orders`; the page of a paid order tells the app through the bridge, NMOJSBridge.Common.verify), GET
 * /api/games/migrate_code (a page with the code), GET /api/games/verify (the after-login check page)
 * and the speed test GET /test/echo/<game>/speed...
 * E-mail account service (JSON bodies, header X-Hydra-API-Key; errors {hydra_error, msg}): /auth,
 * /access, /accounts, /accounts/me, /accounts/me/password, /accounts/recover,
 * /accounts/<id>/identity|link|resend_verify_email, /accounts/<token>/<type>; the codes it would
 * mail are kept in `mailbox`.
 * A channel login reaches the account of the channel's user: the user id it carries (Facebook's
 * account, a sign-in page's player_id), the account the browser login's page tied its login_code
 * to, or the one its sign-in service's token or code names ("<service>.<user>.<random>";
 * Twitter's OAuth token "<user>-...", in its echo headers), not the token itself; one that names
 * nobody is refused (10006).
 * Each server start begins empty; a test may read or change the public state.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AccountRoutes {

    /** The server's error codes the SDK tells apart (see login.ErrorException). */
    public static final int USER_INVALID = 1301;
    public static final int DEVICE_INVALID = 1302;
    public static final int ACCOUNT_INACTIVE = 1303;

    public static final String HYDRA_API_KEY = "standin-hydra-key";

    /** One account of the account server. */
    public static final class User {
        public final String id;
        public String token = newId();
        public String loginToken = newId();
        /** The guest account name, for guests. */
        public String account;
        /** Bound ids by login type code. */
        public final Map<Integer, List<String>> bindings = new TreeMap<>();
        public String securityEmail = "";
        public boolean quickLoginEnabled = true;
        public int minorStatus;
        public boolean closed;
        public String roleId;
        /** The birthday ("MM-yyyy") and region (iso code) a new guest gave, if asked for. */
        public String birthday;
        public String region;
        /** The role info the game synced last (JSON text). */
        public String roleInfo;

        User(String id) {
            this.id = id;
        }
    }

    /** One account of the e-mail account service. */
    public static final class HydraAccount {
        public final String id = newId();
        public final String publicId = newId();
        public String email;
        public String password;
        public boolean verified;
        /** Auth type ("UUID", "user", "google", "facebook") -> auth id. */
        public final Map<String, String> auths = new LinkedHashMap<>();
    }

    /** When set, a new guest must give a birthday and region first (code 7999 until it does). */
    public static volatile boolean askAgeAndRegion;
    /** The game config's flags and channels; a test may change them before a login. */
    public static volatile JSONObject gameConfig;
    public static final Set<String> devices = ConcurrentHashMap.newKeySet();
    public static final Map<String, User> users = new ConcurrentHashMap<>();
    /** "type:identity" -> user id. */
    public static final Map<String, String> channelUsers = new ConcurrentHashMap<>();
    public static final Map<String, HydraAccount> hydraAccounts = new ConcurrentHashMap<>();
    /** Auth tokens and access tokens of the e-mail service -> account id. */
    public static final Map<String, String> hydraTokens = new ConcurrentHashMap<>();
    /** The last code "mailed" to each address. */
    public static final Map<String, String> mailbox = new ConcurrentHashMap<>();
    public static final List<JSONObject> feedback = new ArrayList<>();
    /** Orders by id; a value of true marks the order paid (only a test sets that). */
    public static final Map<String, Boolean> orders = new ConcurrentHashMap<>();
    /** When a test sets it, GET /accounts/me answers only once the test counts it down; meAsked tells it was asked. */
    public static volatile CountDownLatch holdMe;
    public static volatile boolean meAsked;

    private static final AtomicInteger nextUser = new AtomicInteger(100000);
    private static final String[] CHANNEL_KEYS = {"guest", "google", "facebook", "twitter", "dmm", "steam", "amazon",
            "line", "line_v1", "psn", "migrate_code", "nintendo", "wechat", "token", "vk", "huawei", "kakao", "naver",
            "hydra_email"};
    private static final int[] CHANNEL_CODES = {1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 19, 20, 21};
    private static final Set<String> AUTH_TYPES = Set.of("UUID", "user", "google", "facebook");
    /** The param that carries the user id, by channel code (Facebook, Steam, PSN). */
    private static final Map<Integer, String> USER_ID_PARAMS = Map.of(4, "account", 7, "player_id", 11, "player_id");
    /** The param that carries the token or code naming the user, by channel code; others send access_token. */
    private static final Map<Integer, String> TOKEN_PARAMS = Map.of(3, "auth_code", 5, "auth_credential", 6, "dmm_token",
            14, "code", 18, "id_token");
    /** The user a sign-in service's token names: "<service>.<user>.<random>", or Twitter's "<user>-..." token. */
    private static final Pattern NAMED_USER = Pattern.compile("^[^.]+\\.(.+)\\.[^.]+$");
    private static final Pattern TWITTER_USER = Pattern.compile("oauth_token=\\\\?\"(\\d+)-");

    private AccountRoutes() {
    }

    static void install(StandInServer s) {
        devices.clear();
        users.clear();
        channelUsers.clear();
        hydraAccounts.clear();
        hydraTokens.clear();
        mailbox.clear();
        feedback.clear();
        orders.clear();
        holdMe = null;
        meAsked = false;
        askAgeAndRegion = false;
        gameConfig = defaultConfig(s.url());

        s.route("/api/games/config", r -> ok(new JSONObject().put("game_config", new JSONObject(gameConfig.toString()))));
        s.route("/api/games/device", r -> {
            String id = "dev-" + newId();
            devices.add(id);
            return ok(new JSONObject().put("device_id", id));
        });
        s.route("/api/games/regions", r -> ok(new JSONObject().put("regions", new JSONArray()
                .put(region("Japan", "JP")).put(region("United States", "US")).put(region("Germany", "DE")))));
        for (int i = 0; i < CHANNEL_KEYS.length; i++) {
            final int code = CHANNEL_CODES[i];
            s.route("/api/users/login/v2/" + CHANNEL_KEYS[i], r -> login(r.params(), code));
        }
        s.route("/api/users/login/v2/hydra", r -> hydraLogin(r.params()));
        s.route("/api/users/login/v2/create_hydra_uuid", r -> withDevice(r.params(), p ->
                ok(new JSONObject().put("hydra_uuid", "uuid-" + newId()))));
        s.route("/api/users/login/v2/hydra/email/verify_code", r -> withDevice(r.params(), p -> {
            String email = p.get("email");
            if (email == null || !p.getOrDefault("verify_code", "").equals(mailbox.get(email))) {
                return error(10002, "wrong code", null);
            }
            for (HydraAccount account : hydraAccounts.values()) {
                if (email.equals(account.email)) {
                    account.verified = true;
                }
            }
            return ok(new JSONObject().put("account", email));
        }));
        s.route("/api/games/user/info", r -> withUser(r.params(), (p, user) -> {
            JSONObject bound = new JSONObject();
            for (Map.Entry<Integer, List<String>> e : user.bindings.entrySet()) {
                bound.put(String.valueOf(e.getKey()), new JSONObject().put("nickname", "Player " + user.id)
                        .put("email_verified", e.getKey() == 21 && emailVerified(e.getValue()) ? 1 : 0).put("ids", new JSONArray(e.getValue())));
            }
            return ok(new JSONObject().put("user", new JSONObject().put("security_email", user.securityEmail).put("bound_accounts", bound)));
        }));
        s.route("/api/users/unbind", r -> withUser(r.params(), (p, user) -> {
            int type = Integer.parseInt(p.getOrDefault("account_type", "0"));
            if (!user.bindings.containsKey(type) || user.bindings.size() < 2) {
                return error(10002, "this account cannot be unlinked", null);
            }
            for (String id : user.bindings.remove(type)) {
                channelUsers.remove(type + ":" + id);
            }
            return ok(new JSONObject().put("bound_account_types", new JSONArray(user.bindings.keySet())));
        }));
        s.route("/api/users/client", r -> withDevice(r.params(), p -> {
            String userId = channelUsers.get("client:" + p.get("client_id"));
            User user = userId == null ? null : users.get(userId);
            return user == null || !user.token.equals(p.get("client_secret"))
                    ? error(USER_INVALID, "unknown client", null) : ok(new JSONObject().put("account", user.id));
        }));
        s.route("/api/games/feedback", r -> withUser(r.params(), (p, user) -> {
            synchronized (feedback) {
                feedback.add(new JSONObject().put("user_id", user.id).put("content", p.get("content")));
            }
            return ok(new JSONObject());
        }));
        s.route("/api/games/role_info", r -> withUser(r.params(), (p, user) -> {
            user.roleId = p.get("role_id");
            user.roleInfo = p.get("role_info");
            return ok(new JSONObject().put("role_id", user.roleId));
        }));
        s.route("/api/games/orders", r -> withUser(r.params(), (p, user) -> {
            if (p.get("product_id") == null || p.get("game_order_id") == null) {
                return error(10002, "no product", null);
            }
            String orderId = "order-" + newId();
            orders.put(orderId, false);
            return ok(new JSONObject().put("order_id", orderId).put("pay_url", s.url() + "/pay/" + orderId));
        }));
        s.route("/pay/", r -> {
            String orderId = r.path.substring("/pay/".length());
            Boolean paid = orders.get(orderId);
            return paid == null ? new StandInServer.Reply(404, "text/plain", "unknown order")
                    : new StandInServer.Reply(200, "text/html; charset=utf-8", paid
                    ? "<html><body>Order paid.<script>NMOJSBridge.Common.verify({\"order_id\":\"" + orderId + "\"});</script></body></html>"
                    : "<html><body>Order not paid.</body></html>");
        });
        s.route("/api/games/migrate_code", r -> withUser(r.params(), (p, user) -> {
            String code = newId().substring(0, 8).toUpperCase();
            bind(user, 12, code);
            return new StandInServer.Reply(200, "text/html; charset=utf-8", "<html><body>Migrate code: " + code + "</body></html>");
        }));
        s.route("/api/games/verify", r -> withUser(r.params(), (p, user) ->
                new StandInServer.Reply(200, "text/html; charset=utf-8", "<html><body>Account " + user.id + " checked.</body></html>")));
        s.route("/test/echo/", r -> new StandInServer.Reply(200, "text/plain", "ok"));

        s.route("/auth", r -> hydra(r, () -> auth(new JSONObject(r.body))));
        s.route("/access", r -> hydra(r, () -> {
            String accountId = hydraTokens.get(new JSONObject(r.body).optString("auth_token"));
            if (accountId == null) {
                return hydraError(21, "invalid auth token");
            }
            String token = "access-" + newId();
            hydraTokens.put(token, accountId);
            return ok(new JSONObject().put("token", token));
        }));
        s.route("/accounts", r -> hydra(r, () -> accounts(r)));
    }

    interface Handler {
        StandInServer.Reply handle(Map<String, String> params) throws Exception;
    }

    interface UserHandler {
        StandInServer.Reply handle(Map<String, String> params, User user) throws Exception;
    }

    private interface HydraHandler {
        StandInServer.Reply handle() throws Exception;
    }

    static StandInServer.Reply withDevice(Map<String, String> p, Handler handler) throws Exception {
        return devices.contains(p.getOrDefault("device_id", "")) ? handler.handle(p) : error(DEVICE_INVALID, "unknown device", null);
    }

    static StandInServer.Reply withUser(Map<String, String> p, UserHandler handler) throws Exception {
        return withDevice(p, params -> {
            User user = users.get(p.getOrDefault("user_id", ""));
            if (user == null || !user.token.equals(p.get("token"))) {
                return error(USER_INVALID, "please sign in again", null);
            }
            return user.closed ? error(ACCOUNT_INACTIVE, "this account is closed", null) : handler.handle(p, user);
        });
    }

    /** A channel login: finds or makes the account of the credential, or binds it to bind_user_id. */
    private static StandInServer.Reply login(Map<String, String> p, int type) throws Exception {
        if (type == 15) {
            return withUser(p, (q, user) -> userReply(user));
        }
        return withDevice(p, params -> {
            // The e-mail channel's identity is the e-mail service account its access token names.
            String identity = type == 1 ? p.get("account") : type == 12 ? p.get("code")
                    : type == 21 ? hydraTokens.get(p.getOrDefault("access_token", "")) : channelUser(p, type);
            if (type == 12 && !channelUsers.containsKey("12:" + identity)) {
                return error(10002, "unknown migrate code", null);
            }
            if (type != 1 && (identity == null || identity.isEmpty())) {
                return error(10006, "no credential", null);
            }
            String bindUserId = p.get("bind_user_id");
            if (bindUserId != null) {
                User target = users.get(bindUserId);
                if (target == null || !target.token.equals(p.get("bind_user_token"))) {
                    return error(USER_INVALID, "please sign in again", null);
                }
                String owner = channelUsers.get(type + ":" + identity);
                if (owner != null && !owner.equals(target.id)) {
                    return error(10007, "this account is linked to another player", List.of(type));
                }
                bind(target, type, identity);
                return userReply(target);
            }
            String userId = identity == null ? null : channelUsers.get(type + ":" + identity);
            User user = userId == null ? null : users.get(userId);
            if (user == null) {
                if (type == 1 && askAgeAndRegion && (p.get("birthday") == null || p.get("iso_code") == null)) {
                    return error(7999, "tell us your birthday and region", null);
                }
                user = newUser();
                if (type == 1) {
                    identity = "guest-" + user.id;
                    user.account = identity;
                    user.birthday = p.get("birthday");
                    user.region = p.get("iso_code");
                }
                bind(user, type, identity);
            }
            if (user.closed) {
                return error(ACCOUNT_INACTIVE, "this account is closed", null);
            }
            if (type == 1 && user.bindings.size() > 1) {
                return error(USER_INVALID, "this guest was linked; sign in with a linked account", new ArrayList<>(user.bindings.keySet()));
            }
            return userReply(user);
        });
    }

    /** A login through the e-mail account service: the access token names its account. */
    private static StandInServer.Reply hydraLogin(Map<String, String> p) throws Exception {
        return withDevice(p, params -> {
            String accountId = hydraTokens.get(p.getOrDefault("access_token", ""));
            if (accountId == null) {
                return error(10006, "invalid access token", null);
            }
            int type = Integer.parseInt(p.getOrDefault("account_type", "21"));
            String userId = channelUsers.get(type + ":" + accountId);
            User user = userId == null ? null : users.get(userId);
            if (user == null) {
                user = newUser();
                user.account = type == 1 ? p.get("account") : null;
                bind(user, type, accountId);
            }
            return userReply(user);
        });
    }

    private static StandInServer.Reply userReply(User user) throws Exception {
        JSONObject ids = new JSONObject();
        for (Map.Entry<Integer, List<String>> e : user.bindings.entrySet()) {
            ids.put(String.valueOf(e.getKey()), new JSONArray(e.getValue()));
        }
        JSONObject json = new JSONObject().put("id", user.id).put("account", user.account == null ? "" : user.account)
                .put("login_token", user.loginToken).put("token", user.token)
                .put("bound_account_types", new JSONArray(user.bindings.keySet())).put("bound_account_ids", ids)
                .put("notify_guest_bind", 0).put("unknown_bind_guide", 0).put("minor_status", user.minorStatus)
                .put("age_status", 2).put("security_email", user.securityEmail).put("quick_login_enable", user.quickLoginEnabled);
        return ok(new JSONObject().put("user", json).put("confirm_message", ""));
    }

    private static StandInServer.Reply hydra(StandInServer.Request r, HydraHandler handler) throws Exception {
        if (!HYDRA_API_KEY.equals(r.header("X-Hydra-API-Key"))) {
            return hydraError(21, "bad api key");
        }
        return handler.handle();
    }

    private static StandInServer.Reply auth(JSONObject body) throws Exception {
        HydraAccount account;
        String type;
        if (body.has("user")) {
            JSONObject user = body.getJSONObject("user");
            account = byEmail(user.optString("email"));
            if (account == null || !account.password.equals(user.optString("password"))) {
                return hydraError(21, "wrong e-mail or password");
            }
            type = "user";
        } else if (body.has("recovery")) {
            JSONObject recovery = body.getJSONObject("recovery");
            account = byEmail(recovery.optString("email"));
            if (account == null || !recovery.optString("code").equals(mailbox.get(account.email))) {
                return hydraError(21, "wrong recovery code");
            }
            type = "user";
        } else {
            type = body.has("google") ? "google" : body.has("facebook") ? "facebook" : "UUID";
            String credential = body.optString(type);
            if (credential.isEmpty()) {
                return hydraError(21, "no credential");
            }
            account = null;
            for (HydraAccount a : hydraAccounts.values()) {
                if (credential.equals(a.auths.get(type))) {
                    account = a;
                }
            }
            if (account == null) {
                account = new HydraAccount();
                account.auths.put(type, credential);
                hydraAccounts.put(account.id, account);
            }
        }
        return ok(authToken(account, type));
    }

    private static StandInServer.Reply accounts(StandInServer.Request r) throws Exception {
        String[] parts = r.path.split("/");
        JSONObject body = r.body == null || r.body.isEmpty() ? new JSONObject() : new JSONObject(r.body);
        if (parts.length == 2) {
            if (byEmail(body.optString("email")) != null) {
                return hydraError(6, "this e-mail is taken");
            }
            HydraAccount account = new HydraAccount();
            account.email = body.optString("email");
            account.password = body.optString("password");
            account.auths.put("user", account.email);
            hydraAccounts.put(account.id, account);
            mailCode(account.email);
            return ok(authToken(account, "user"));
        }
        if (parts.length == 3 && parts[2].equals("recover")) {
            HydraAccount account = byEmail(body.optString("email"));
            if (account == null) {
                return hydraError(4, "unknown e-mail");
            }
            mailCode(account.email);
            return ok(new JSONObject());
        }
        if (parts.length == 4 && AUTH_TYPES.contains(parts[2])) {
            // /accounts/<auth type>/<auth id>: the public id of the account that has this auth
            HydraAccount account = null;
            for (HydraAccount a : hydraAccounts.values()) {
                if (a.auths.containsKey(parts[3]) && parts[2].equals(a.auths.get(parts[3]))) {
                    account = a;
                }
            }
            return account == null ? hydraError(4, "unknown auth") : ok(new JSONObject().put("public_id", account.publicId));
        }
        String accountId = hydraTokens.get(String.valueOf(r.header("X-Hydra-Access-Token")));
        HydraAccount account = accountId == null ? null : hydraAccounts.get(accountId);
        if (account == null || (!parts[2].equals("me") && !parts[2].equals(account.id))) {
            return hydraError(21, "invalid access token");
        }
        String action = parts.length > 3 ? parts[3] : "";
        switch (action) {
            case "password":
                account.password = body.optString("password");
                return ok(new JSONObject());
            case "identity":
                if (byEmail(body.optString("email")) != null) {
                    return hydraError(6, "this e-mail is taken");
                }
                account.email = body.optString("email");
                account.auths.put("user", account.email);
                mailCode(account.email);
                return ok(detail(account));
            case "link":
                String type = body.has("google") ? "google" : "facebook";
                for (HydraAccount a : hydraAccounts.values()) {
                    if (a != account && body.optString(type).equals(a.auths.get(type))) {
                        return hydraError(5, "already linked");
                    }
                }
                account.auths.put(type, body.optString(type));
                return ok(new JSONObject().put("auth_token", authToken(account, type)));
            case "resend_verify_email":
                mailCode(account.email);
                return ok(new JSONObject());
            default:
                CountDownLatch hold = holdMe;
                if (parts[2].equals("me") && hold != null) {
                    meAsked = true;
                    hold.await(20, TimeUnit.SECONDS);
                }
                return ok(detail(account));
        }
    }

    /** "Mails" a new code to the address (a new account's, a security mail's ...): keeps it in mailbox. */
    static void mailCode(String email) {
        mailbox.put(email, String.format("%06d", (int) (Math.random() * 1000000)));
    }

    private static JSONObject authToken(HydraAccount account, String type) throws Exception {
        String token = "auth-" + newId();
        hydraTokens.put(token, account.id);
        return new JSONObject().put("id", account.id + ":" + type).put("token", token).put("account_id", account.id)
                .put("auth_id", account.auths.getOrDefault(type, account.id)).put("type", type.equals("UUID") ? "uuid" : type);
    }

    private static JSONObject detail(HydraAccount account) throws Exception {
        JSONObject auth = new JSONObject();
        for (Map.Entry<String, String> e : account.auths.entrySet()) {
            auth.put(e.getKey(), new JSONArray().put(new JSONObject().put("id", e.getValue())));
        }
        return new JSONObject().put("id", account.id).put("public_id", account.publicId)
                .put("identity", new JSONObject().put("email", account.email == null ? "" : account.email))
                .put("email_verification", new JSONObject().put("state", account.verified ? "verified" : "pending"))
                .put("auth", auth);
    }

    private static boolean emailVerified(List<String> accountIds) {
        for (String id : accountIds) {
            HydraAccount account = hydraAccounts.get(id);
            if (account != null && account.verified) {
                return true;
            }
        }
        return false;
    }

    private static HydraAccount byEmail(String email) {
        for (HydraAccount account : hydraAccounts.values()) {
            if (email != null && email.equals(account.email)) {
                return account;
            }
        }
        return null;
    }

    /** The channel user a login names: the user id it carries, its login code's, or the one its token or code names (null if none). */
    private static String channelUser(Map<String, String> p, int type) {
        if (type == 13) {
            return WebLoginRoutes.accounts.get(p.getOrDefault("login_code", ""));
        }
        if (USER_ID_PARAMS.containsKey(type)) {
            return p.get(USER_ID_PARAMS.get(type));
        }
        String token = p.getOrDefault(TOKEN_PARAMS.getOrDefault(type, "access_token"), "");
        Matcher m = (type == 5 ? TWITTER_USER : NAMED_USER).matcher(token);
        return m.find() ? m.group(1) : null;
    }

    private static User newUser() {
        User user = new User(String.valueOf(nextUser.incrementAndGet()));
        users.put(user.id, user);
        return user;
    }

    private static void bind(User user, int type, String identity) {
        user.bindings.computeIfAbsent(type, k -> new ArrayList<>()).add(identity);
        channelUsers.put(type + ":" + identity, user.id);
    }

    private static JSONObject region(String name, String isoCode) throws Exception {
        return new JSONObject().put("name", name).put("iso_code", isoCode);
    }

    private static JSONObject defaultConfig(String url) {
        try {
            return defaultConfigJson(url);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject defaultConfigJson(String url) throws Exception {
        JSONObject accountTypes = new JSONObject();
        for (int i = 0; i < CHANNEL_KEYS.length; i++) {
            if (!CHANNEL_KEYS[i].equals("token")) {
                accountTypes.put(CHANNEL_KEYS[i], new JSONObject().put("enable", true).put("priority", i).put("login_priority", i));
            }
        }
        accountTypes.put("unbind_account", new JSONObject().put("enable", true));
        return new JSONObject().put("debug_mode", false).put("verify_status", false).put("api_logout", true)
                .put("login_style", 1).put("login_page_style", 1).put("persistence", 1)
                .put("security_email", new JSONObject().put("enable", true).put("restore_type", 1))
                .put("hydra", new JSONObject().put("api_key", HYDRA_API_KEY).put("host", url).put("enable", false))
                .put("text", new JSONObject())
                .put("account_type", accountTypes)
                .put("server_list", new JSONObject().put("expire", 3600).put("version", "1").put("domains", new JSONArray()))
                .put("jsbridge_whitelist", new JSONArray()).put("urlscheme_whitelist", new JSONArray())
                .put("quick_login", new JSONObject().put("enable", true).put("show_role", true));
    }

    static StandInServer.Reply ok(JSONObject json) {
        return StandInServer.Reply.json(200, json);
    }

    static StandInServer.Reply error(int code, String reason, List<Integer> loginTypes) throws Exception {
        JSONObject json = new JSONObject().put("code", code).put("reason", reason);
        if (loginTypes != null) {
            json.put("login_types", new JSONArray(loginTypes));
        }
        return StandInServer.Reply.json(400, json);
    }

    private static StandInServer.Reply hydraError(int code, String msg) throws Exception {
        return StandInServer.Reply.json(400, new JSONObject().put("hydra_error", code).put("msg", msg));
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
