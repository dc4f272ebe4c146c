package com.netease.mpay.oversea.http.request;

/**
 * A parameter with a plain string value.
 */
public class StringParam extends RequestParam {
    private final String key;
    private final String value;

    public StringParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}
