package com.netease.mpay.oversea.http.api;

/**
 * A plain answer of the account server: the device id it gave out, an account id, or a message
 * for the player.
 */
public class ApiResponse extends ApiResponseBase {
    public String deviceId;
    public String account;
    public String message;

    public ApiResponse() {
    }

    public ApiResponse(String account) {
        this.account = account;
    }
}
