package com.netease.mpay.oversea.http.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends HTTP requests with HttpURLConnection. Method codes: 0 GET, 1 POST, 2 PUT, 3 DELETE. Any
 * answer with a status line is a response, whatever its status; only a failed exchange throws.
 */
public class HttpClient extends AbstractHttpRequest {
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE"};
    private static final HttpClient INSTANCE = new HttpClient();

    public static class HttpResponse {
        public final int httpCode;
        public final byte[] body;

        public HttpResponse(int httpCode, byte[] body) {
            this.httpCode = httpCode;
            this.body = body;
        }
    }

    /**
     * code: 1 encoding, 2 bad url, 3 timeout, 4 no host, 5 bad method, 6 offline, 8 other I/O
     * failure.
     */
    public static class HttpException extends Exception {
        public final int code;

        public HttpException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Params in the url; for POST the custom params go in a form body. */
    public static HttpResponse send(int httpMethod, String host, HashMap<String, String> headers,
            ArrayList<RequestParam> commonParams, ArrayList<RequestParam> customParams, int connTimeout,
            int socketTimeout) throws HttpException {
        return INSTANCE.requestWithParams(httpMethod, host, headers, commonParams, customParams, connTimeout, socketTimeout);
    }

    /** A raw body, with optional already encoded params in the url. */
    public static HttpResponse request(int httpMethod, String url, HashMap<String, String> headers, String params,
            byte[] body, int connTimeout, int socketTimeout) throws HttpException {
        return INSTANCE.requestWithBody(httpMethod, url, headers, params, body, connTimeout, socketTimeout);
    }

    @Override
    protected HttpResponse sendRequest(int httpMethod, String url, HashMap<String, String> headers, byte[] body,
            int connTimeout, int socketTimeout) throws HttpException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(METHODS[httpMethod]);
            connection.setConnectTimeout(connTimeout);
            connection.setReadTimeout(socketTimeout);
            connection.setUseCaches(false);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (body != null) {
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                }
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(status, readAll(in));
        } catch (MalformedURLException | IllegalArgumentException e) {
            throw new HttpException(2, e.getMessage());
        } catch (SocketTimeoutException e) {
            throw new HttpException(3, e.getMessage());
        } catch (IOException e) {
            throw toRequestException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try (InputStream input = in) {
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
