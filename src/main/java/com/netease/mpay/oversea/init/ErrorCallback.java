package com.netease.mpay.oversea.init;

import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;

/**
 * Reports a failed config load once the player confirms the error dialog: a network failure as
 * 1001, anything else as 1002.
 */
class ErrorCallback implements DialogCallback {
    final ConfigCallback configCallback;
    final int type;
    final ErrorInfo error;

    ErrorCallback(ConfigCallback configCallback, int type, ErrorInfo error) {
        this.configCallback = configCallback;
        this.type = type;
        this.error = error;
    }

    @Override
    public void onConfirm() {
        configCallback.callback.onFailure(ErrorInfo.NETWORK_ERROR == type ? 1001 : 1002, error.message);
    }
}
