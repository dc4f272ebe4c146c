package com.netease.mpay.oversea.error;

import java.util.ArrayList;

/**
 * An error to report: its code, the message for the player (filled from the local strings when
 * empty), how to show it, and for a guest whose account is already bound the codes of the bound
 * login types the server listed. Code 10004 is a network failure.
 */
public class ErrorInfo {
    public static final int NETWORK_ERROR = 10004;

    public int code;
    public String message;
    public ErrorDisplayMode displayMode = ErrorDisplayMode.DIALOG;
    public ArrayList<Integer> loginTypes = new ArrayList<>();

    public ErrorInfo() {
        this(10001, null);
    }

    public ErrorInfo(String message) {
        this(10001, message);
    }

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public boolean isNetworkError() {
        return code == NETWORK_ERROR;
    }
}
