package com.netease.mpay.oversea.thirdapi;

import java.util.Set;

/**
 * Receives the outcome of one channel sign-in, on the main thread.
 */
public interface AuthListener {
    void onSuccess(String uid, String token, Set<String> scopes);

    void onFailure(ThirdApiError error);
}
