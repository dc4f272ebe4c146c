/*
 * Connects the Trident AuthManager SDK to the provider interface for checking, syncing,
 * interactive login and silent login. Every entry point queues a LoginCallback on the one static
 * dispatcher and starts an SDK request only when no earlier request is still waiting, so
 * concurrent calls share one SDK round trip. The dispatcher hands that single result to every
 * queued callback and then empties the queue. Each API turns the result into its own codes: 300 or
 * 303 for checkAuth, 203 or 204 for syncAuth, and the inherited callback's onSuccess or onError
 * for the two login paths.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.CallBackListener2;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.GrowthyTracker;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class LineGameAuth extends ThirdPartyAuthProvider {

    /**
     * Static, so every LineGameAuth instance shares one queue; a request started by one instance
     * also answers callbacks queued by another.
     */
    static LineGameCallbackDispatcher dispatcher = new LineGameCallbackDispatcher();
    
    /**
     * Returns whatever SdkInitializer.initTrident reports for this activity; no callback is queued
     * and no login is started.
     */
    public static boolean isSdkAvailable(Activity activity) {
        return LineGameLoginActivity.SdkInitializer.initTrident(activity);
    }

    @Override
    public LoginType getChannelType() {
        return LoginType.LINE_GAME;
    }

    /**
     * Queues a check listener, then, if no request is pending, initializes the SDK and asks it to
     * verify its stored token; the verdict reaches checkCallback as 300/true or 303/false.
     */
    @Override
    public synchronized void checkAuth(final Activity activity, final String expected, final CheckApiAuthCallback checkCallback) {

        dispatcher
                .addCallback(new LineGameLoginActivity.LoginCallback() {
                    @Override
                    public void onSuccess(String uid, String token, Set<String> permissions) {
                        // With no expected uid list, any SDK success counts as valid. It is
                        // reported directly with 300, without runOnMainThread and without the uid
                        // or authorization checks.
                        if (TextUtils.isEmpty(expected)) {
                            if (checkCallback != null)
                                checkCallback.isAuthValid(300, true);
                        } else {
                            // The callback here runs on the dispatcher's thread, so verification
                            // is posted through runOnMainThread.
                            LineGameAuth.this.verifyAuthorization(uid, token, expected, checkCallback);
                        }
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        LineGameAuth.this.notifyAuthInvalid(checkCallback);
                    }
                });

        // isReady is true when another callback was queued before this one, so an earlier call has
        // already started a request whose result will also reach this listener; only the first
        // caller initializes.
        if (!dispatcher.isReady()) {
            new LineGameLoginActivity.SdkInitializer().initialize(activity, new LineGameLoginActivity.InitCallback() {
                @Override
                public void onInitResult(boolean initSuccess) {
                    Log.d("line game", "init:" + initSuccess);
                    if (!initSuccess) {
                        // LOGIN_FAILED tells dispatcher listeners that initialization failed;
                        // checkAuth listeners map any failure to 303.
                        dispatcher.onFailure(LineGameLoginActivity.LOGIN_FAILED, "");
                    } else {

                        // After init, verifyToken decides the outcome: true with a non-empty token
                        // and user key becomes dispatcher success, and anything else is
                        // LOGIN_FAILED for every queued listener.
                        AuthManager.getInstance().verifyToken(new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
                            @Override
                            public void onCallback(Boolean result1, com.linecorp.trident.android.binding.Error error) {
                                if (result1) {
                                    String accessToken = AuthManager.getInstance()
                                            .getAccessToken();
                                    String uid = AuthManager.getInstance().getUserKey();
                                    // The SDK's permissions are copied into a new HashSet before
                                    // being handed to the listeners.
                                    Set<String> permissions = new HashSet<>(AuthManager.getInstance().getPermissions());
                                    if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(uid)) {
                                        dispatcher.onFailure(LineGameLoginActivity.LOGIN_FAILED, "");
                                    } else {
                                        dispatcher.onSuccess(uid, accessToken, permissions);
                                    }
                                } else {
                                    dispatcher.onFailure(LineGameLoginActivity.LOGIN_FAILED, "");
                                }
                            }
                        });
                    }
                }
            });
        }
    }
    
    /**
     * Posted via runOnMainThread so the result is delivered the same way as the success path.
     */
    private void notifyAuthInvalid(final CheckApiAuthCallback checkCallback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A null checkCallback makes this a no-op.
                if (checkCallback != null)
                    checkCallback.isAuthValid(303, false);
            }
        });
    }

    /**
     * Runs on the main thread and requires all four conditions; expected is a String, so the uid
     * test is a substring match.
     */
    private void verifyAuthorization(final String uid, final String token, final String expected, final CheckApiAuthCallback checkCallback) {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // No authorization in the SDK counts as invalid (303), like a missing token or a
                // uid that does not match.
                boolean ret = AuthManager.getInstance().isAuthorized();

                // For example, expected "u1,u2" with uid "u2", a non-empty token and an authorized
                // SDK gives 300, while uid "u3" gives 303.
                if (!ret
                        || TextUtils.isEmpty(token)
                        || TextUtils.isEmpty(uid)
                        || !expected.contains(uid))
                    ret = false;

                if (checkCallback != null)
                    checkCallback.isAuthValid(ret ? 300 : 303, ret);

                // On an invalid verdict the SDK is signed out, and this happens only after
                // checkCallback has been told.
                if (!ret) {
                    AuthManager.getInstance().signOut();
                }
            }
        });
    }

    /**
     * Unlike checkAuth, sync starts a forced interactive login rather than a silent token check.
     * An empty expected list fails at once with 203, without queuing anything or touching the SDK.
     */
    @Override
    public synchronized void syncAuth(final Activity activity, final String expected, final SyncApiAuthCallback syncCallback) {

        if (TextUtils.isEmpty(expected)) {
            this.notifySyncFailure(203, syncCallback);
            return;
        }

        dispatcher.addCallback(new LineGameLoginActivity.LoginCallback() {
            @Override
            public void onSuccess(String uid, String token, Set<String> permissions) {
                verifySyncAuthorization(uid, token, expected, permissions, syncCallback);
            }

            @Override
            public void onFailure(int error, String msg) {
                // Any dispatcher failure, whatever its error code, maps to 204.
                notifySyncFailure(204, syncCallback);
            }
        });

        if (!dispatcher.isReady()) {
            // The login is always forced here.
            LineGameLoginActivity.login(activity, true);
        }
    }

    /**
     * Does nothing, not even sign out, when syncCallback is null. Otherwise an empty uid or token
     * signs out and fails with 204, a uid found in expected succeeds with the SDK permissions, and
     * any other uid signs out and fails with 203.
     */
    private void verifySyncAuthorization(final String uid, final String token, final String expected, final Set<String> permissions, final SyncApiAuthCallback syncCallback) {

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (syncCallback != null) {
                    if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                        AuthManager.getInstance().signOut();
                        syncCallback.onFailure(204);
                        return;
                    }
                    if (expected.contains(uid)) {
                        syncCallback.onSuccess(uid, token, permissions);
                    }else{
                        AuthManager.getInstance().signOut();
                        syncCallback.onFailure(203);
                    }
                }
            }
        });
    }

    /**
     * Posts the failure code to the main thread; a null syncCallback is skipped.
     */
    private void notifySyncFailure(final int code, final SyncApiAuthCallback syncCallback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (syncCallback != null) {
                    syncCallback.onFailure(code);
                }
            }
        });
    }

    /**
     * Forwards the dispatcher's result unchanged to the inherited callback, including the error
     * code and message. forceLogin only matters to the caller that actually starts the request,
     * since later callers join the pending one.
     */
    @Override
    public synchronized void login(final Activity activity, final boolean forceLogin) {

        dispatcher.addCallback(new LineGameLoginActivity.LoginCallback() {
            @Override
            public void onSuccess(String uid, String token, Set<String> permissions) {
                callback.onSuccess(uid, token, permissions);
            }

            @Override
            public void onFailure(int error, String msg) {
                callback.onError(error, msg);
            }
        });

        if (!dispatcher.isReady()) {
            LineGameLoginActivity.login(activity, forceLogin);
        }
    }

    /**
     * After init, tries three things in order: the SDK's current authorization, an authorization
     * already in progress (treated as failure), then a refresh. Every failure reaches the
     * inherited callback as -1 with an empty message.
     */
    @Override
    public synchronized void silentLogin(final Activity activity) {
        dispatcher.addCallback(new LineGameLoginActivity.LoginCallback() {
            @Override
            public void onSuccess(String uid, String token, Set<String> permissions) {
                callback.onSuccess(uid, token, permissions);
            }

            @Override
            public void onFailure(int error, String msg) {
                callback.onError(error, msg);
            }
        });
        
        if (!dispatcher.isReady()) {
            new LineGameLoginActivity.SdkInitializer().initialize(activity, new LineGameLoginActivity.InitCallback() {
                @Override
                public void onInitResult(boolean initSuccess) {
                    Logger.log("init:" + initSuccess);
                    if (!initSuccess) {
                        dispatcher.onFailure(-1, "");
                    } else {
                        boolean ret = AuthManager.getInstance().isAuthorized();

                        if (ret) {
                            String accessToken = AuthManager.getInstance().getAccessToken();
                            String uid = AuthManager.getInstance().getUserKey();
                            Set<String> permissions = new HashSet<>(AuthManager.getInstance().getPermissions());

                            Logger.log("Line Game:onSuccess, uid:" + uid + ",token = "
                                    + (TextUtils.isEmpty(accessToken) ? "" : "***"));
                            // A stored session needs only a non-empty access token to succeed
                            // here, while the refresh path below also requires a user key. An
                            // authorized session with no token falls through to the isAuthorizing
                            // check.
                            if (!TextUtils.isEmpty(accessToken)) {
                                dispatcher.onSuccess(uid, accessToken, permissions);
                                return;
                            }
                        }

                        // An authorization still running is reported as failure instead of being
                        // waited for or refreshed.
                        if (AuthManager.getInstance().isAuthorizing()) {
                            Logger.log("Line Game:failed,isAuthorizing");
                            dispatcher.onFailure(-1, "");
                        } else {
                            AuthManager.getInstance().refresh(new CallBackListener2<Boolean, com.linecorp.trident.android.binding.Error>() {
                                @Override
                                public void onCallback(Boolean result, com.linecorp.trident.android.binding.Error error) {
                                    if (result) {
                                        String accessToken = AuthManager.getInstance().getAccessToken();
                                        String uid = AuthManager.getInstance().getUserKey();
                                        Set<String> permissions = new HashSet<>(AuthManager.getInstance().getPermissions());

                                        Logger.log("Line Game:" + result + ", uid:" + uid + ",token = "
                                                + (TextUtils.isEmpty(accessToken) ? "" : "***"));
                                        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(uid)) {
                                            dispatcher.onFailure(-1, "");
                                        } else {
                                            dispatcher.onSuccess(uid, accessToken, permissions);
                                        }
                                    } else {
                                        Logger.log("Line Game:onFailure:" + (error != null ? error.getMessage() : "unknown"));
                                        dispatcher.onFailure(-1, "");
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * The version field is sent on every request. access_token is added only for a non-null
     * session, so a null session yields a list holding just line_game_ver.
     */
    @Override
    public ArrayList<RequestParam> buildRequestParams(String loginUin, String session) {
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("line_game_ver", "v3.0"));

        if (session != null) {
            params.add(new StringParam("access_token", session));
        }

        return params;
    }

    /**
     * Fans one SDK result out to all queued callbacks, emptying the queue first so the next request
     * starts fresh.
     */
    static class LineGameCallbackDispatcher implements LineGameLoginActivity.LoginCallback {

        /**
         * Listeners waiting for the current SDK request, in queue order; isReady reads the size
         * without the lock held by addCallback and takeCallbacks.
         */
        private List<LineGameLoginActivity.LoginCallback> callbacks;

        public LineGameCallbackDispatcher() {
            callbacks = new CopyOnWriteArrayList<>();
        }

        // more than the callback just added means a request is already pending
        public boolean isReady() {
            return callbacks.size() >= 2;
        }

        public synchronized LineGameCallbackDispatcher addCallback(LineGameLoginActivity.LoginCallback callback) {
            callbacks.add(callback);

            return this;
        }

        /**
         * Snapshot and clear happen under one lock, so each queued listener is handed to exactly
         * one result.
         */
        private synchronized List<LineGameLoginActivity.LoginCallback> takeCallbacks() {
            List<LineGameLoginActivity.LoginCallback> pending = new ArrayList<>(callbacks);
            callbacks.clear();
            return pending;
        }

        @Override
        public void onSuccess(String uid, String token, Set<String> permissions) {

            // The uid is passed to the tracker before any listener runs.
            GrowthyTracker.getInstance().trackLineUser(uid);

            // The queue is emptied before delivery, so callbacks added while the loop runs start a
            // new request.
            for (LineGameLoginActivity.LoginCallback callback : takeCallbacks())
                callback.onSuccess(uid, token, permissions);
        }

        @Override
        public void onFailure(int error, String msg) {

            for (LineGameLoginActivity.LoginCallback callback : takeCallbacks())
                callback.onFailure(error, msg);

            // User tracking is disabled only after all listeners have been told of the failure.
            GrowthyTracker.getInstance().disableUserTracking();
        }
    }
}
