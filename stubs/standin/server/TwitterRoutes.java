/*
 * Stand-in for the Twitter REST API v1.1, as routes on StandInServer under /twitter/: media
 * uploads and status updates, friend and follower ids, and user lookup, in memory. The caller is
 * the user whose id starts the request's oauth_token ("<id>-..."), as the Twitter sign-in
 * stand-in makes it. The users and who follows whom are the ones the test adds. apiUrl() is the
 * Twitter Kit stand-in's setting (system property standin.twitter.api).
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TwitterRoutes {
    private static final Map<StandInServer, TwitterRoutes> BY_SERVER = new ConcurrentHashMap<>();
    private static final Pattern TOKEN = Pattern.compile("oauth_token=\"(\\d+)-");

    private final String url;
    private final Map<Long, String> users = new ConcurrentHashMap<>();
    private final Map<Long, Set<Long>> following = new ConcurrentHashMap<>();
    private final Map<String, Integer> media = new ConcurrentHashMap<>();
    private final List<JSONObject> tweets = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);

    private TwitterRoutes(String url) {
        this.url = url;
    }

    static void install(StandInServer server) {
        TwitterRoutes routes = new TwitterRoutes(server.url());
        BY_SERVER.put(server, routes);
        server.route("/twitter/", routes::handle);
    }

    public static TwitterRoutes of(StandInServer server) {
        return BY_SERVER.get(server);
    }

    public String apiUrl() {
        return url + "/twitter/";
    }

    public void addUser(long id, String screenName) {
        users.put(id, screenName);
    }

    public void follow(long follower, long followed) {
        following.computeIfAbsent(follower, k -> new CopyOnWriteArraySet<>()).add(followed);
    }

    /** The tweets posted, oldest first. */
    public List<JSONObject> tweets() {
        return tweets;
    }

    /**
     * Twitter checks the OAuth signature of each request; this stub checks no signature, takes the
     * caller from the digits before the dash in oauth_token, and accepts any request method on
     * every path.
     */
    private StandInServer.Reply handle(StandInServer.Request request) throws JSONException {
        String auth = request.header("Authorization");
        Matcher m = TOKEN.matcher(auth == null ? "" : auth);
        if (!m.find()) {
            return error(401, 89, "Invalid or expired token.");
        }
        long caller = Long.parseLong(m.group(1));
        Map<String, String> p = request.params();
        switch (request.path.substring("/twitter".length())) {
            case "/1.1/media/upload.json":
                return upload(p.get("media_data"));
            case "/1.1/statuses/update.json":
                return update(caller, p);
            case "/1.1/friends/ids.json":
                return ids(caller, p, true);
            case "/1.1/followers/ids.json":
                return ids(caller, p, false);
            case "/1.1/users/lookup.json":
                return lookup(p);
            default:
                return error(404, 34, "Sorry, that page does not exist.");
        }
    }

    /**
     * Only the base64 media_data parameter is read here; a raw media part, which Twitter's upload
     * endpoint also takes, answers error 38 in this stub.
     */
    private StandInServer.Reply upload(String data) throws JSONException {
        if (data == null || data.isEmpty()) {
            return error(400, 38, "media parameter is missing.");
        }
        String id = Long.toString(ids.incrementAndGet());
        media.put(id, Base64.getDecoder().decode(data).length);
        return StandInServer.Reply.json(200, new JSONObject().put("media_id", Long.parseLong(id))
                .put("media_id_string", id).put("size", media.get(id)));
    }

    private StandInServer.Reply update(long caller, Map<String, String> p) throws JSONException {
        String status = p.get("status");
        // Twitter refuses a status that repeats the caller's last one and limits its length; this
        // stub posts any non-empty status, duplicates included.
        if (status == null || status.isEmpty()) {
            return error(400, 170, "Missing required parameter: status.");
        }
        JSONArray mediaIds = new JSONArray();
        for (String id : p.getOrDefault("media_ids", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            if (!media.containsKey(id)) {
                return error(400, 324, "The validation of media ids failed.");
            }
            mediaIds.put(id);
        }
        long id = ids.incrementAndGet();
        JSONObject tweet = new JSONObject().put("id", id).put("id_str", Long.toString(id)).put("text", status)
                .put("user", user(caller)).put("media_ids", mediaIds);
        tweets.add(tweet);
        return StandInServer.Reply.json(200, tweet);
    }

    /** The ids a user follows (friends) or that follow the user, by cursor (an offset) and count. */
    private StandInServer.Reply ids(long caller, Map<String, String> p, boolean friends) throws JSONException {
        long target = p.containsKey("user_id") ? Long.parseLong(p.get("user_id")) : caller;
        if (p.containsKey("screen_name")) {
            target = -1;
            for (Map.Entry<Long, String> e : users.entrySet()) {
                if (e.getValue().equalsIgnoreCase(p.get("screen_name"))) {
                    target = e.getKey();
                }
            }
            if (target < 0) {
                return error(404, 50, "User not found.");
            }
        }
        List<Long> all = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> e : following.entrySet()) {
            if (friends && e.getKey() == target) {
                all.addAll(e.getValue());
            } else if (!friends && e.getValue().contains(target)) {
                all.add(e.getKey());
            }
        }
        all.sort(null);
        int from = Math.max(0, Integer.parseInt(p.getOrDefault("cursor", "-1")));
        int to = Math.min(all.size(), from + Integer.parseInt(p.getOrDefault("count", "5000")));
        JSONArray page = new JSONArray();
        for (Long id : all.subList(Math.min(from, to), to)) {
            page.put("true".equals(p.get("stringify_ids")) ? id.toString() : id);
        }
        // Twitter's cursors are opaque values and previous_cursor points back a page; here
        // next_cursor is a plain offset and previous_cursor is always 0.
        return StandInServer.Reply.json(200, new JSONObject().put("ids", page)
                .put("next_cursor", to < all.size() ? to : 0).put("previous_cursor", 0));
    }

    private StandInServer.Reply lookup(Map<String, String> p) throws JSONException {
        // Twitter caps a lookup at 100 names or ids per request; this stub applies no cap.
        Set<String> names = Set.of(p.getOrDefault("screen_name", "").toLowerCase().split(","));
        Set<String> userIds = Set.of(p.getOrDefault("user_id", "").split(","));
        JSONArray found = new JSONArray();
        for (Map.Entry<Long, String> e : users.entrySet()) {
            if (userIds.contains(e.getKey().toString()) || names.contains(e.getValue().toLowerCase())) {
                found.put(user(e.getKey()));
            }
        }
        return found.length() == 0 ? error(404, 17, "No user matches for specified terms.")
                : StandInServer.Reply.json(200, found);
    }

    private JSONObject user(long id) throws JSONException {
        return new JSONObject().put("id", id).put("id_str", Long.toString(id)).put("screen_name", users.get(id));
    }

    private static StandInServer.Reply error(int code, int errorCode, String message) throws JSONException {
        return StandInServer.Reply.json(code, new JSONObject().put("errors",
                new JSONArray().put(new JSONObject().put("code", errorCode).put("message", message))));
    }
}
