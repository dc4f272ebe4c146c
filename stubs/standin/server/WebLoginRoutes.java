/*
 * Stand-in for the account server's browser login (the Nintendo channel), in memory:
 * POST /api/users/login/v2/nintendo/code hands out a one-time login code for the game and the page
 * the browser opens for it (GET /web_login?code=..., a short page that asks for the player's
 * Nintendo account id; its form POSTs `account` to the same URL, which ties the code to that
 * account and sends the player back to the game). `codes` keeps each code handed out, with its
 * game id; `accounts` the account each code is tied to.
 */
package standin.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class WebLoginRoutes {

    /** Login codes handed out, with the game id each is for. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Login code -> the Nintendo account id the page tied it to. */
    public static final Map<String, String> accounts = new ConcurrentHashMap<>();

    private WebLoginRoutes() {
    }

    static void install(StandInServer s) {
        codes.clear();
        accounts.clear();
        s.route("/api/users/login/v2/nintendo/code", r -> {
            String gameId = r.params().get("game_id");
            if (gameId == null || gameId.isEmpty()) {
                return StandInServer.Reply.json(400, new JSONObject().put("code", 10001).put("reason", "game_id is missing"));
            }
            String code = UUID.randomUUID().toString().replace("-", "");
            codes.put(code, gameId);
            return StandInServer.Reply.json(200, new JSONObject().put("code", code).put("url", s.url() + "/web_login?code=" + code));
        });
        s.route("/web_login", r -> {
            Map<String, String> p = r.params();
            String code = p.get("code");
            if (!codes.containsKey(code)) {
                return new StandInServer.Reply(404, "text/plain", "unknown code");
            }
            String account = p.getOrDefault("account", "");
            if (!r.method.equals("POST") || account.isEmpty()) {
                return new StandInServer.Reply(200, "text/html; charset=utf-8", "<html><body><form method='post'>"
                        + "<input name='account' placeholder='Nintendo account id'><button>Sign in</button></form></body></html>");
            }
            accounts.put(code, account);
            return new StandInServer.Reply(200, "text/html; charset=utf-8", "<html><body>Signed in. Return to the game.</body></html>");
        });
    }
}
