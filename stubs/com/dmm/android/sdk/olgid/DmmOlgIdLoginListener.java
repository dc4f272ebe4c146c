/*
 * Stand-in for the DMM OLG-ID SDK's login answer.
 */
package com.dmm.android.sdk.olgid;

public interface DmmOlgIdLoginListener {
    void onSuccess(String accessToken);

    void onCancel();

    void onError(String message);
}
