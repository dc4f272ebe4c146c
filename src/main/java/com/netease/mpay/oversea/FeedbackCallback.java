package com.netease.mpay.oversea;

/**
 * The game's callback for openFeedback().
 */
public interface FeedbackCallback {
    /**
     * Exactly one of these is expected per openFeedback() call.
     */
    void onSuccess();

    void onFailure();
}
