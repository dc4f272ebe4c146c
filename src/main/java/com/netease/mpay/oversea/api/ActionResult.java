package com.netease.mpay.oversea.api;

import com.netease.mpay.oversea.error.ErrorInfo;

/**
 * The outcome of a task: its data, or the reason code and the error.
 */
public class ActionResult<Data> {
    public boolean success;
    public Data data;
    public int errorCode;
    public ErrorInfo errorMessage;

    /**
     * Each call sets only its own fields and returns this. A reused result keeps the other call's
     * fields, so success() does not clear errorCode.
     */
    public ActionResult<Data> success(Data data) {
        this.success = true;
        this.data = data;
        return this;
    }

    public ActionResult<Data> failure(int errorCode, ErrorInfo errorMessage) {
        this.success = false;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        return this;
    }
}
