/*
 * Error passed to auth listeners: a failed or cancelled kind plus an integer code, which is -1
 * when none is given.
 */
package com.netease.mpay.oversea.thirdapi;

public class ThirdApiError {
    public static enum ErrorType {
        LOGIN_FAILED,
        LOGIN_CANCEL;
    }

    public ThirdApiError(ErrorType errorType){
        this(errorType,-1);
    }

    public ThirdApiError(ErrorType errorType, Integer errorCode){
        this.type = errorType;
        this.code = errorCode;
    }

    public ErrorType type;
    public Integer code;
}
