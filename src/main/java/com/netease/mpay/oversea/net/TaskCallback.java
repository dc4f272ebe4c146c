package com.netease.mpay.oversea.net;

import com.netease.mpay.oversea.error.ErrorInfo;

/**
 * Receives a task's result on the UI thread: the data, or the reason code and the error.
 */
public interface TaskCallback<Data> {
    void onSuccess(Data data);

    /**
     * reason can differ from error.code when the exception was made with its own reason.
     */
    void onFailure(int reason, ErrorInfo error);
}
