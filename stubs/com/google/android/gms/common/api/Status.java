/*
 * Stand-in for Google Play services' Status: a status code (0 success, 4 sign-in required,
 * 12500 sign-in failed, 12501 sign-in cancelled).
 */
package com.google.android.gms.common.api;

public final class Status {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        // Only 0 succeeds here; Play services' isSuccess also accepts negative codes, such as a
        // success served from cache.
        return statusCode == SUCCESS;
    }
}
