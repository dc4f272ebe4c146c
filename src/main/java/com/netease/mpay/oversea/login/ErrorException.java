package com.netease.mpay.oversea.login;

import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.net.ApiException2;

/**
 * An error the account server answered, with the server's code as the reason. The predicates
 * sort reason codes: the server's 1301 (user id or token no longer valid), 1302 (unknown device)
 * and 1303 (account closed), and the SDK's own 10001 (no signed-in account) and 10003 (cancelled).
 */
public class ErrorException extends ApiException2 {
    public static final int USER_INVALID = 1301;
    public static final int DEVICE_INVALID = 1302;
    public static final int ACCOUNT_INACTIVE = 1303;

    public ErrorException(ErrorInfo errorInfo) {
        super(errorInfo);
    }

    public ErrorException(int reason, ErrorInfo errorInfo) {
        super(reason, errorInfo);
    }

    public static boolean isUserInvalid(int reason) {
        return reason == USER_INVALID;
    }

    public static boolean isDeviceInvalid(int reason) {
        return reason == DEVICE_INVALID;
    }

    public static boolean isAccountInactive(int reason) {
        return reason == ACCOUNT_INACTIVE;
    }

    /** A closed account: the player is told, then may start again as a new guest. */
    public static boolean isDialogCode(int code) {
        return isAccountInactive(code);
    }

    /** The stored session no longer counts, so the player must sign in again. */
    public static boolean isFailureCode(int code) {
        return isUserInvalid(code) || isDeviceInvalid(code);
    }

    /**
     * 10001 is the code mapErrorCode gives every SDK code it does not keep. It is also the code
     * RequestRunner uses when an error answer carries no code.
     */
    public static boolean isErrorCode(int code) {
        return code == 10001;
    }

    /**
     * Matches the same codes as isFailureCode, 1301 and 1302.
     */
    public static boolean isSessionError(int code) {
        return isFailureCode(code);
    }

    public static boolean isCancelError(int code) {
        return code == 10003;
    }

    /** Server codes (under 10000) and network failures stay; other SDK codes become 10001. */
    public static int mapErrorCode(int code) {
        // For example, 1301 stays 1301 and NETWORK_ERROR stays as it is, while 10003 (cancelled)
        // becomes 10001.
        return code < 10000 || code == ErrorInfo.NETWORK_ERROR ? code : 10001;
    }
}
