/*
 * Events of one third-party sign-in: start, success, cancel or a coded error.
 */
package com.netease.mpay.oversea.thirdapi;

import java.util.Set;

public interface ThirdApiCallback {
    void onStart();
    void onSuccess(String userId, String accessToken, Set<String> grantedPermission);
    void onCancel();
    void onError(int code, String error);
}
