package com.netease.ntunisdk.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A named queue of HTTP requests ("UniSDK" for logs, "PAY" for orders and the login check).
 * Requests go out one after another on the queue's own thread; a reply goes to the request's
 * callback, else to the queue's. A request that failed and has retries left is kept until
 * checkResend.
 */
public final class HTTPQueue {
    private static final String TAG = "UniSDK HTTPQueue";
    /**
     * One queue per name for the whole process; getInstance creates it on first use and holds the
     * class lock while doing so.
     */
    private static final Map<String, HTTPQueue> queues = new HashMap<>();

    /** Gets the finished request, with its reply. */
    public interface ReqCallback {
        void handle(QueueItem item);
    }

    public static final class QueueItem {
        public String method = "GET";
        public String url;
        /** True: sent in turn on the queue's thread; false: sent at once on a thread of its own. */
        public boolean bSync;
        /**
         * Each failed send that is kept uses one retry, so with 3 the request goes out at most
         * four times: once, then three resends.
         */
        public int leftRetry = 3;
        /** The server's RSA public key; when set, the body goes out encrypted with it. */
        public String keyRSA;
        public String transParam;
        public ReqCallback callback;
        public int httpCode;
        public String responseData = "";
        boolean resend;
        private String body;
        private String contentType;
        private Map<String, String> headers = new HashMap<>();

        /** A form body, in the map's order. */
        public void setBody(Map<String, String> pairs) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : pairs.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8));
            }
            body = sb.toString();
            contentType = "application/x-www-form-urlencoded";
        }

        /** A JSON body. */
        public void setBody(String json) {
            body = json;
            contentType = "application/json; charset=utf-8";
        }

        public void setHeaders(Map<String, String> headers) {
            // A null map becomes an empty one because NetUtil.request walks the headers without a
            // null check.
            this.headers = headers == null ? new HashMap<String, String>() : headers;
        }

        public boolean isHttpResponseOK() {
            return httpCode == 200;
        }
    }

    private final String name;
    private final List<QueueItem> pending = new ArrayList<>();
    private Context ctx;
    private HTTPCallback queueCallback;
    private ExecutorService worker;

    private HTTPQueue(String name) {
        this.name = name;
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = queues.get(name);
        if (queue == null) {
            queue = new HTTPQueue(name);
            queues.put(name, queue);
        }
        return queue;
    }

    /** The context lets the queue hold requests while there is no network. */
    public synchronized void init(Context ctx, HTTPCallback callback) {
        this.ctx = ctx;
        this.queueCallback = callback;
    }

    public synchronized void addItem(final QueueItem item) {
        // An unordered request gets a thread of its own and skips the worker, but it still joins
        // pending when it fails.
        if (!item.bSync) {
            new Thread(() -> send(item)).start();
            return;
        }
        // The worker is created on first use, so a queue works again after close has dropped it.
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor();
        }
        worker.execute(() -> send(item));
    }

    /** Queues again every request kept for a resend. */
    public void checkResend() {
        List<QueueItem> again;
        // Copy and clear under the lock, then re-add outside it. A request that fails again during
        // this pass goes into the fresh pending list, not into this loop.
        synchronized (this) {
            again = new ArrayList<>(pending);
            pending.clear();
        }
        for (QueueItem item : again) {
            addItem(item);
        }
    }

    /** Stops the queue's thread and drops what waits and its init; a later addItem starts it again. */
    public synchronized void close() {
        if (worker != null) {
            // shutdownNow interrupts the send in progress, and ordered requests still waiting on
            // the worker never run.
            worker.shutdownNow();
            worker = null;
        }
        pending.clear();
        ctx = null;
        queueCallback = null;
    }

    private void send(QueueItem item) {
        // Clears the previous attempt so a resend starts clean. An httpCode of 0 means no reply
        // arrived.
        item.resend = false;
        item.httpCode = 0;
        item.responseData = "";
        Context context;
        synchronized (this) {
            // ctx is read under the lock because init and close may change it from another thread.
            context = ctx;
        }
        // Without an init context the network check is skipped and the request is sent. With no
        // network nothing is sent, and httpCode stays 0.
        if (context != null && "none".equals(NetConnectivity.getNetworkType(context))) {
            UniSdkUtils.w(TAG, name + ": no network, " + item.url + " waits for a resend");
        } else {
            String body = item.body;
            String contentType = item.contentType;
            try {
                // With an RSA key the whole body is encrypted and sent as the single form field
                // data, replacing the content type that setBody chose.
                if (!TextUtils.isEmpty(item.keyRSA) && body != null) {
                    body = "data=" + URLEncoder.encode(Crypto.rsaEncrypt(body, item.keyRSA), StandardCharsets.UTF_8);
                    contentType = "application/x-www-form-urlencoded";
                }
                NetUtil.Reply reply = NetUtil.request(item.method, item.url, item.headers, contentType, body);
                item.httpCode = reply.code;
                item.responseData = reply.body;
            } catch (Exception e) {
                // A failure leaves httpCode at 0 and an empty reply, which the callback then sees.
                UniSdkUtils.w(TAG, name + ": " + item.url + " failed: " + e);
            }
        }
        UniSdkUtils.d(TAG, name + ": " + item.url + " -> " + item.httpCode + " " + item.responseData);
        // The request's own callback takes precedence over the queue's.
        ReqCallback callback = item.callback != null ? item.callback : queueCallback;
        if (callback != null) {
            try {
                callback.handle(item);
            } catch (Exception e) {
                UniSdkUtils.e(TAG, name + ": callback of " + item.url + " threw " + e);
            }
        } else {
            // With no callback at all, any reply other than 200 (0 included) is kept for a resend.
            item.resend = !item.isHttpResponseOK();
        }
        // A kept request waits for checkResend and is not sent again at once. Once leftRetry
        // reaches 0 it is dropped.
        if (item.resend && item.leftRetry > 0) {
            item.leftRetry--;
            synchronized (this) {
                pending.add(item);
            }
        }
    }
}
