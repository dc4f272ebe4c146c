package com.netease.mpay.oversea.context;

/**
 * Whether one of the SDK's flows is running (its action, as a login scene), so that the public API
 * refuses a second call while it runs. Set when a flow starts, reset when it ends.
 */
public class LoginState {
    /**
     * Static: one running flow at a time for the whole process, across every game.
     */
    private static com.netease.mpay.oversea.login.LoginType currentAction;

    public static synchronized boolean isInProgress() {
        return currentAction != null;
    }

    /** A flow for this action started; a null action ends it like reset(). */
    public static synchronized void setCurrentAction(com.netease.mpay.oversea.login.LoginType action) {
        // The latest call wins; it does not check whether a flow is already running.
        currentAction = action;
    }

    public static synchronized void reset() {
        currentAction = null;
    }
}
