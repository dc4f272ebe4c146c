package com.netease.mpay.oversea.http.request;

/**
 * Timeouts, in milliseconds, of the SDK's HTTP requests.
 */
public class HttpConstants {
    public static final int CONNECT_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 15000;
}
