/*
 * Receives the outcome of a login task: an error code and message, or the resulting session.
 */
package com.netease.mpay.oversea.login2;

public interface LoginCallback {
    void onError(int errorCode, String errorMessage);

    void onSuccess(AccountSession result);
}
