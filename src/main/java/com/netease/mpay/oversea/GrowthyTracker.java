/*
 * Wraps the Growthy analytics SDK (GrowthyManager) behind a lazily created singleton.
 * startLineGameApi initialises and starts GrowthyManager once, and only when LINE_GAME login is
 * enabled, its channel is allowed and an app id is configured. Until then, setPaused,
 * trackLineUser and disableUserTracking do not reach the SDK. registerLifecycle installs an
 * activity-count monitor: Growthy is stopped when the last started activity stops and started
 * again when one starts, with a LINE Game auth check when a user is tracked. trackLineUser and
 * disableUserTracking keep userId in step with the id given to GrowthyManager.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.linecorp.common.android.growthy.GrowthyManager;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.login.ChannelSupport;
import com.netease.mpay.oversea.context.LoginSession;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.thirdapi.LineGameAuth;
import com.netease.mpay.oversea.widget.log.Logger;

public class GrowthyTracker {
    /**
     * Set only by startLineGameApi, after both init and start succeed, and never reset.
     */
    private boolean initialized = false;
    // "0" marks that no user is tracked
    private String userId;
    private static GrowthyTracker instance;

    /**
     * Counts started and created activities across the app. A started count going 0→1 fires
     * onEnterFront, 1→0 fires onEnterBackground, and the created count reaching 0 fires onExit.
     * The counts are only right if the monitor is registered before any activity starts. For
     * example, if it is registered while one activity is already running, that activity's stop
     * takes startedCount from 0 to -1, and no background event fires.
     */
    public abstract class ActivityLifecycleMonitor {
        private int startedCount = 0;
        private int createdCount = 0;
        private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

        public ActivityLifecycleMonitor() {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    createdCount++;
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    startedCount++;
                    if (startedCount == 1) {
                        onEnterFront(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    startedCount--;
                    if (startedCount == 0) {
                        onEnterBackground();
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    createdCount--;
                    if (createdCount == 0) {
                        onExit();
                    }
                }
            };
        }

        /**
         * A null application is ignored, so no callbacks are installed and the abstract hooks
         * never run.
         */
        void register(Application application) {
            if (application == null) {
                return;
            }
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        void unregister(Application application) {
            if (application == null) {
                return;
            }
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        abstract void onEnterFront(Activity activity);

        abstract void onExit();

        abstract void onEnterBackground();
    }

    private ActivityLifecycleMonitor lifecycleMonitor;

    private GrowthyTracker() {
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Treats null, empty and "0" alike, so a user counts as tracked only after trackLineUser
     * stored a real id.
     */
    public boolean isUserTracked() {
        if (TextUtils.isEmpty(userId) || userId.equals("0")) {
            return false;
        }
        return true;
    }

    public static GrowthyTracker getInstance() {
        synchronized (GrowthyTracker.class) {
            if (instance == null) {
                instance = new GrowthyTracker();
            }
        }
        return instance;
    }

    /**
     * Called from MpayOverseaApplication.initLineGame during Application.onCreate, so counting
     * starts before the first activity exists.
     */
    public void registerLifecycle(Application application) {
        lifecycleMonitor = new ActivityLifecycleMonitor() {
            @Override
            synchronized void onEnterFront(Activity activity) {
                Logger.log("LINEGAME GrowthyImpl onEnterFront :" + userId);
                // Growthy is resumed whether or not a user is tracked; setPaused itself does
                // nothing before initialisation.
                GrowthyTracker.this.setPaused(false);
                if (!isUserTracked() || !initialized) {
                    return;
                }
                // The auth check's result is only logged; it changes no tracker state.
                LineGameAuth lineGameAuth = new LineGameAuth();
                lineGameAuth.checkAuth(activity, null, new CheckApiAuthCallback() {
                    @Override
                    public void isAuthValid(int resultCode, boolean isValid) {
                        Logger.log("GrowthyImpl onEnterFront #isAuthValid:" + isValid);
                    }
                });
            }

            @Override
            synchronized void onExit() {
                Logger.log("GrowthyImpl onExit");
                // Stays registered: the process outlives its last activity, and an activity that is
                // recreated (a rotation) or launched again must still be counted.
            }

            @Override
            synchronized void onEnterBackground() {
                Logger.log("GrowthyImpl onEnterBackground");
                GrowthyTracker.this.setPaused(true);
            }
        };
        lifecycleMonitor.register(application);
    }

    /**
     * A no-op until startLineGameApi has succeeded. Any SDK failure while stopping or starting is
     * caught and dropped.
     */
    public void setPaused(boolean paused) {
        try {
            if (!initialized) {
                return;
            }
            if (paused) {
                GrowthyManager.stop();
            } else {
                GrowthyManager.start();
            }
        } catch (Throwable t) {
        }
    }

    public synchronized void startLineGameApi(Context context) {
        try {
            Logger.log("GrowthyImpl startLineGameGrowthyApi ");
            LoginSession session = SdkContext.getUserSettings();
            // Checked on every call, before the initialized test, so if the channel becomes
            // disallowed, later calls return here without doing anything.
            if (!session.isLoginTypeEnabled(LoginType.LINE_GAME) || !SdkContext.getInstance().isChannelAllowed(LoginType.LINE_GAME.getValue())) {
                return;
            }
            // Makes repeated calls harmless: GrowthyManager is initialised and started only once
            // per process.
            if (initialized) {
                return;
            }
            String appId = ChannelSupport.getGrowthyAppId(context);
            if (TextUtils.isEmpty(appId)) {
                return;
            }

            GrowthyManager.enableDebuggingLog(SdkContext.getInstance().isDebug());
            // initialized is set only after both init and start return. If either throws, the flag
            // stays false and a later call tries again.
            GrowthyManager.init(context, appId, false, GrowthyManager.GrowthyLoggingOption.DEFAULT);
            GrowthyManager.start();

            initialized = true;
            Logger.log("GrowthyImpl[success] startLineGameGrowthyApi : true");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public synchronized void trackLineUser(String userId) {
        Logger.log("GrowthyImpl[start] trackLineUser");
        try {
            if (!initialized) {
                return;
            }
            LoginSession session = SdkContext.getUserSettings();
            if (!session.isLoginTypeEnabled(LoginType.LINE_GAME) || !SdkContext.getInstance().isChannelAllowed(LoginType.LINE_GAME.getValue())) {
                return;
            }
            // Skips the SDK call when the same non-empty id is already tracked. An empty id is
            // never skipped: for example, with "abc" tracked, passing "abc" returns here, but
            // passing "" calls setUserId("") and stores "".
            if (!TextUtils.isEmpty(userId) && userId.equals(this.userId)) {
                Logger.log("GrowthyImpl[success] tracking :" + userId);
                return;
            }
            Logger.log("GrowthyImpl trackLineUser :" + userId);
            GrowthyManager.setUserId(userId, GrowthyManager.LoginType.LINE_LOGIN);
            this.userId = userId;
            Logger.log("GrowthyImpl[success] trackLineUser :" + userId);
        } catch (Throwable t) {
            // On any SDK error the local id becomes "0" and the SDK is told "0" as well, so
            // isUserTracked reports false.
            this.userId = "0";
            disableUserTracking();
        }
    }

    public synchronized void disableUserTracking() {
        Logger.log("GrowthyImpl disableTrackUser");
        try {
            // Reset before the initialized check, so isUserTracked turns false even when Growthy
            // was never started.
            this.userId = "0";
            if (!initialized) {
                return;
            }
            // The SDK is told to track "0" under OTHER_LOGIN, the same value that marks no tracked
            // user locally.
            GrowthyManager.setUserId("0", GrowthyManager.LoginType.OTHER_LOGIN);
            Logger.log("GrowthyImpl[success] disableTrackUser");
        } catch (Throwable t) {
            this.userId = "0";
        }
    }
}
