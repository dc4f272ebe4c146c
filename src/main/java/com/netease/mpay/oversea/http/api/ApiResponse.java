package com.netease.mpay.oversea.http.api;

/**
 * A plain answer of the account server: the device id it gave out, or an account id.
 */
public class ApiResponse extends ApiResponseBase {
    public String deviceId;
    public String account;

    public ApiResponse() {
    }

    public ApiResponse(String account) {
        this.account = account;
    }
}
