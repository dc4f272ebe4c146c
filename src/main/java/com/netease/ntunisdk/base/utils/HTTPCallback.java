package com.netease.ntunisdk.base.utils;

/**
 * Handles a queued request's reply body. Returning true keeps the request for a resend
 * (HTTPQueue.checkResend) while it has retries left.
 */
public interface HTTPCallback extends HTTPQueue.ReqCallback {
    boolean processResult(String result, String transParam);

    @Override
    default void handle(HTTPQueue.QueueItem item) {
        // The callback's answer replaces resend, which send cleared before the request went out.
        item.resend = processResult(item.responseData, item.transParam);
    }
}
