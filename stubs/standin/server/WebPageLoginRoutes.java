/*
 * Stand-in for the account server's sign-in web pages of the channels that sign in on a page
 * (Steam, PSN, the inherit code), in memory: GET /web/login/<channel key> is a short page that
 * asks for the player's id (the inherit code for migrate_code), signs in through the channel's
 * login route (POST /api/users/login/v2/<key> with the page's query params) and hands the answer
 * to the app through the bridge (NMOJSBridge.Common.userLogin, or error). It names these pages as
 * the channels' `url` in the config that AccountRoutes serves, so it installs after AccountRoutes.
 */
package standin.server;

import org.json.JSONObject;

public final class WebPageLoginRoutes {

    private static final String[] KEYS = {"steam", "psn", "migrate_code"};

    private WebPageLoginRoutes() {
    }

    static void install(StandInServer s) {
        try {
            JSONObject accountTypes = AccountRoutes.gameConfig.getJSONObject("account_type");
            for (String key : KEYS) {
                accountTypes.getJSONObject(key).put("url", s.url() + "/web/login/" + key);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        s.route("/web/login/", r -> {
            String key = r.path.substring("/web/login/".length());
            String field = key.equals("migrate_code") ? "code" : "player_id";
            return new StandInServer.Reply(200, "text/html; charset=utf-8", "<html><body>"
                    + "<input id='id' placeholder='" + field + "'><button id='go'>Sign in</button><script>"
                    + "document.getElementById('go').onclick = function () {"
                    + " var x = new XMLHttpRequest();"
                    + " x.open('POST', '/api/users/login/v2/" + key + "' + location.search);"
                    + " x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');"
                    + " x.onload = function () { var a = JSON.parse(x.responseText);"
                    + "  if (x.status == 200) { NMOJSBridge.Common.userLogin(a); } else { NMOJSBridge.Common.error(a.code, a.reason); } };"
                    + " x.send('" + field + "=' + encodeURIComponent(document.getElementById('id').value));"
                    + "};</script></body></html>");
        });
    }
}
