/*
 * Shared base for the channel login providers. loginWithListener or authorizeSilentlyWithListener
 * stores the AuthListener, fires callback.onStart, then hands off to the subclass's login or
 * silentLogin. The subclass reports back only through callback, which records the outcome with
 * Tracker under loginType.action and the channel from getChannelType, then relays it to the stored
 * listener on the main thread. listener and loginType are instance state shared by every call, so
 * a newer login replaces the listener that an earlier, still-running login will report to.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.BackKeyListener;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.Set;

public abstract class ThirdPartyAuthProvider extends BackKeyListener implements ThirdPartyApi {

    /**
     * Its action field labels every Tracker event; setLoginType replaces it and returns this so
     * calls can chain.
     */
    protected com.netease.mpay.oversea.login.LoginType loginType = com.netease.mpay.oversea.login.LoginType.LOGIN;
    protected AuthListener listener;
    /**
     * Built during construction through the overridable createCallback. The anonymous callback
     * reads listener and loginType when each event fires, not when it is created, so later changes
     * to either take effect.
     */
    protected ThirdApiCallback callback = createCallback();

    abstract public LoginType getChannelType();

    abstract public ArrayList<RequestParam> buildRequestParams(String uid, String token);

    /**
     * The default reports every channel as available; subclasses may override it with a real
     * check.
     */
    public boolean isAvailable(Activity activity) {
        return true;
    }

    /**
     * There is nothing to sign out of by default, so postExecutor runs at once on the caller's
     * thread.
     */
    @Override
    public void logout(Activity activity, Runnable postExecutor) {
        if (postExecutor != null) {
            postExecutor.run();
        }
    }

    /**
     * Silent sign-in, for channels that have one; the others report -4 (not supported).
     */
    @Override
    public void silentLogin(Activity activity) {
        callback.onError(-4, "silent login is not supported");
    }

    /**
     * The default does nothing and never calls cb; providers with a stored session override it.
     */
    public void checkAuth(Activity activity, String uid, CheckApiAuthCallback cb) {

    }

    public void syncAuth(Activity activity, String uid, SyncApiAuthCallback listener) {

    }

    public final BackKeyListener getUiHost() {
        return this;
    }

    public ThirdPartyAuthProvider setLoginType(Activity activity, com.netease.mpay.oversea.login.LoginType loginType) {
        this.loginType = loginType;
        return this;
    }

    public void loginWithListener(Activity activity, boolean useLocalCredentials, AuthListener listener) {
        this.listener = listener;
        // onStart runs before login so the start event is tracked ahead of any result the subclass
        // reports synchronously from inside login.
        callback.onStart();//login callback
        login(activity, useLocalCredentials);
    }

    public static void notifySuccess(final String uid, final String token, final Set<String> scopes, final AuthListener listener) {
        Logger.log("Api login Success. uid=" + uid);
        if (listener != null) {
            // This is posted even when already on the main thread, so onSuccess is always
            // delivered on a later turn of the main message loop.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(uid, token, scopes);
                }
            });

        }
    }

    public static void notifyFailure(final ThirdApiError error, final AuthListener listener) {
        Logger.log("Api login Failed. code =" + (error != null ? error.type : "unknown"));
        if (listener != null) {
            // A failure is delivered directly when already on the main thread, otherwise it is
            // posted there; unlike notifySuccess, a failure can reach the listener before this
            // method returns.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                listener.onFailure(error);
            } else {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(error);
                    }
                });
            }
        }
    }

    public static void runOnMainThread(Runnable runnable) {
        // A fresh Handler bound to the main Looper is created on each call.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }


    public ThirdApiCallback createCallback() {
        return new ThirdApiCallback() {

            @Override
            public void onStart() {
                Tracker.getInstance().trackStart(loginType.action, getChannelType());
            }

            @Override
            public void onCancel() {
                // A cancel is tracked as a failure with a null code and the reason "cancel", but
                // the listener gets LOGIN_CANCEL rather than LOGIN_FAILED.
                Tracker.getInstance().trackFailure(loginType.action, getChannelType(), null, "cancel");
                if (listener != null) {
                    notifyFailure(new ThirdApiError(ThirdApiError.ErrorType.LOGIN_CANCEL), listener);
                }
            }

            @Override
            public void onSuccess(String uid, String token, Set<String> permissions) {
                Tracker.getInstance().trackSuccess(loginType.action, getChannelType());
                if (listener != null) {
                    notifySuccess(uid, token, permissions, listener);
                }
            }

            @Override
            public void onError(int errorCode, String cause) {
                // -4 goes to trackUnsupported instead of trackFailure; in both cases the listener
                // gets LOGIN_FAILED with errorCode attached.
                if (errorCode == -4) {
                    Tracker.getInstance().trackUnsupported(loginType.action, getChannelType(), errorCode, cause);
                } else {
                    Tracker.getInstance().trackFailure(loginType.action, getChannelType(), errorCode, cause);
                }

                if (listener != null) {
                    notifyFailure(new ThirdApiError(ThirdApiError.ErrorType.LOGIN_FAILED, errorCode), listener);
                }
            }
        };
    }

    public void authorizeSilentlyWithListener(Activity activity, AuthListener listener) {
        // This is the same sequence as loginWithListener but ends in silentLogin, so channels that
        // do not override silentLogin report -4 through callback.
        this.listener = listener;
        callback.onStart();//login callback
        silentLogin(activity);
    }
}
