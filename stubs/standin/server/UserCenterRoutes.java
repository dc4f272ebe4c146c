/*
 * Stand-in for the account server's user-center description, in memory:
 * GET /api/games/user_center (device_id[, user_id, token]) answers `user_center.tabs` - the tabs
 * in order, each with its entries under `entrance` - in the fields PageInfo.parse reads (key,
 * text, type, status, open_method, force_show, icon*, url).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserCenterRoutes {

    private UserCenterRoutes() {
    }

    static void install(StandInServer s) {
        Map<String, Object> home = page("home", "Account");
        home.put("entrance", List.of(page("bind", "Link accounts"), page("security_email", "Security email"),
                page("quick_login", "Quick login"), page("logout", "Log out")));
        JSONArray tabs = new JSONArray(List.of(home, page("switch", "Switch account"), page("new_game", "New game")));
        s.route("/api/games/user_center", r -> r.params().get("device_id") == null
                ? AccountRoutes.error(10001, "device_id missing", null)
                : AccountRoutes.ok(new JSONObject().put("user_center", new JSONObject().put("tabs", tabs))));
    }

    private static Map<String, Object> page(String key, String text) {
        return new HashMap<>(Map.of("key", key, "text", text, "status", 1, "open_method", 2));
    }
}
