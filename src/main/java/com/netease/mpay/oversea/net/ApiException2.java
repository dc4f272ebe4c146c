package com.netease.mpay.oversea.net;

import com.netease.mpay.oversea.error.ErrorInfo;

/**
 * A failed request: the reason code the task hands to its callback, and the error to show.
 */
public class ApiException2 extends Exception {
    public final int reason;
    private final ErrorInfo errorInfo;

    public ApiException2(ErrorInfo errorInfo) {
        // With no explicit reason, the error's own code becomes the reason.
        this(errorInfo.code, errorInfo);
    }

    public ApiException2(int reason, ErrorInfo errorInfo) {
        // errorInfo must not be null; its message becomes the exception message.
        super(errorInfo.message);
        this.reason = reason;
        this.errorInfo = errorInfo;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    /** A transport or parse failure of the e-mail account service. */
    public static class ApiErrorWrapper extends ApiException2 {
        public ApiErrorWrapper(ErrorInfo errorInfo) {
            super(errorInfo);
        }
    }
}
