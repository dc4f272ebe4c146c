package com.netease.mpay.oversea.ui.callback;

import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.error.ErrorInfo;

/**
 * The outcome of one account-server login (LoginFlowTask): success, or the kind of failure the
 * error code falls into.
 */
public interface LoginCallback {
    /** bindingHint: the account is a guest only, so the user may be asked to link it. */
    void onLoginSuccess(String userId, LoginResult result, boolean bindingHint);

    /** A server error with its own code. */
    void onFailWithCode(int code, ErrorInfo error);

    /** The request could not be made or answered. */
    void onError(ErrorInfo error);

    /** The account or device is no longer valid. */
    void onFailure(ErrorInfo error);
}
