/*
 * Stand-in for the outside servers the SDK talks to (the account server, the e-mail account
 * service, the channel layer's servers and the analytics collector). It is one small in-memory
 * HTTP server on a free loopback port, started by the tests and the example; each area installs
 * its own routes. The SDK is pointed at url() through its settings.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {

    /** Answers one request; the path is the whole request path. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> headers;
        public final Map<String, String> query;
        public final String body;

        Request(String method, String path, Map<String, List<String>> headers, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.query = query;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** The query parameters, and the form parameters of a url-encoded body. */
        public Map<String, String> params() {
            Map<String, String> all = new HashMap<>(query);
            String type = header("Content-Type");
            if (body != null && !body.isEmpty() && (type == null || type.contains("urlencoded"))) {
                all.putAll(parseForm(body));
            }
            return all;
        }
    }

    public static final class Reply {
        public final int code;
        public final String contentType;
        public final byte[] body;

        public Reply(int code, String contentType, String body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body.getBytes(StandardCharsets.UTF_8);
        }

        public static Reply json(int code, Object json) {
            return new Reply(code, "application/json; charset=utf-8", String.valueOf(json));
        }
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the server on a free loopback port with the routes of every area. */
    public static StandInServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StandInServer server = new StandInServer(http);
        CollectorRoutes.install(server);
        ChannelRoutes.install(server);
        TwitterRoutes.install(server);
        WebLoginRoutes.install(server);
        UserCenterRoutes.install(server);
        AccountRoutes.install(server);
        SecureMailRoutes.install(server);
        WebPageLoginRoutes.install(server);
        http.setExecutor(server.executor);
        http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Serves every path that starts with the prefix (the longest prefix wins). */
    public void route(String prefix, Route route) {
        http.createContext(prefix, exchange -> serve(exchange, route));
    }

    private static void serve(HttpExchange exchange, Route route) throws IOException {
        Reply reply;
        try {
            String raw = exchange.getRequestURI().getRawQuery();
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders(), raw == null ? new HashMap<>() : parseForm(raw),
                    readAll(exchange.getRequestBody()));
            reply = route.handle(request);
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    public static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
