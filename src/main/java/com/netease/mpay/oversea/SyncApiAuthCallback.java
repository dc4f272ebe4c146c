package com.netease.mpay.oversea;

import java.util.Set;

/**
 * Receives a channel's own user id, token and granted permissions.
 */
public interface SyncApiAuthCallback {
    void onSuccess(String uid, String token, Set<String> permissions);

    /**
     * The only detail given is the code.
     */
    void onFailure(int code);
}
