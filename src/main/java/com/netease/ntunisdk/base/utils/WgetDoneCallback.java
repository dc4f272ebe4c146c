package com.netease.ntunisdk.base.utils;

/**
 * Gets the body that NetUtil fetched, or "" when the fetch failed.
 */
public interface WgetDoneCallback {
    /**
     * Runs on the fetch's own thread, never on the UI thread.
     */
    void ProcessResult(String result);
}
