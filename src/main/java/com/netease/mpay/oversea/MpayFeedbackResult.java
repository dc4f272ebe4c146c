package com.netease.mpay.oversea;

/**
 * The outcome of uploadEmail(): a code and the server's message, if any.
 */
public class MpayFeedbackResult {
    /**
     * 0 means success; every other code is a failure reason.
     */
    public static final int SUCCESS = 0;
    public static final int ERR_INVALID_PARAMS = 1;
    public static final int ERR_REQUIRE_LOGIN = 2;
    public static final int ERR_NETWORK = 3;
    public static final int ERR_LOGIN_FAILED = 4;
    public static final int ERR_SERVER_ERROR = 5;

    /**
     * One of the constants above.
     */
    public final int code;
    public final String message;

    public MpayFeedbackResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
