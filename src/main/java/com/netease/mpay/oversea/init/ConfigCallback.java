/*
 * Handles the result of the game config request. On success it pushes the config into the shared
 * SdkContext settings. It then either continues straight to fetchConfigAndLogin on the LoginFlow
 * or, when storage permission is not yet satisfied, opens PermissionRequestPage and lets
 * PermissionResultCallback continue later with the same arguments. On failure it may reset the
 * host, then shows an error dialog.
 */
package com.netease.mpay.oversea.init;

import android.app.Activity;

import com.netease.mpay.oversea.GrowthyTracker;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.context.SdkContext.FailureCallback;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.util.ContextUtils.NetworkUtils;
import com.netease.mpay.oversea.login2.LoginManager;
import com.netease.mpay.oversea.init.config.GameConfig2;
import com.netease.mpay.oversea.ui.PermissionRequestPage;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;

class ConfigCallback implements TaskCallback<GameConfig2> {
    /**
     * Package-private so PermissionResultCallback can read these four values and resume the same
     * login call after the permission page closes.
     */
    final LoginFlow loginFlow;
    final Activity activity;
    final Runnable runnable;
    final FailureCallback callback;

    ConfigCallback(LoginFlow loginFlow, Activity activity, Runnable runnable, FailureCallback callback) {
        this.loginFlow = loginFlow;
        this.activity = activity;
        this.runnable = runnable;
        this.callback = callback;
    }

    @Override
    public void onSuccess(GameConfig2 response) {
        SdkContext.getInstance().setDebugMode(response.debugMode);
        SdkContext.getUserSettings().setConfig(response);
        // The login manager gets host and key only when hydraEnabled, which the parser sets just
        // when the enable flag is on and both strings are non-empty.
        if (response.hydraEnabled) {
            LoginManager.getInstance().setConfig(response.host, response.apiKey);
        }
        GrowthyTracker.getInstance().startLineGameApi(activity.getApplicationContext());

        if (SdkContext.getUserSettings().isStoragePermissionSatisfied(activity)) {
            SdkContext.getSettings().setRetryPending(false);
            loginFlow.fetchConfigAndLogin(activity, runnable, callback);
        } else {
            final PermissionResultCallback permissionCallback = new PermissionResultCallback(this);
            PermissionRequestPage.start(activity, permissionCallback);
        }
    }

    @Override
    public void onFailure(final int type, final ErrorInfo error) {
        // The host is reset only while the device is online, so a failure while offline leaves the
        // current host in place.
        if (NetworkUtils.isNetworkConnected(activity)) {
            SdkContext.getInstance().resetHost(activity);
        }

        final ErrorCallback errorCallback = new ErrorCallback(this, type, error);
        DialogBuilder.create(activity, error, errorCallback).show();
    }
}
