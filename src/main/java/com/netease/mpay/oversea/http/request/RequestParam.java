package com.netease.mpay.oversea.http.request;

/**
 * One request parameter: a name and its text value.
 */
public abstract class RequestParam {
    public abstract String getKey();

    public abstract String getValue();
}
