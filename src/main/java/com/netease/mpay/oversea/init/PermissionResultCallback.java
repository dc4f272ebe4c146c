/*
 * Resumes login after the permission page closes. It clears the retry-pending flag and calls
 * fetchConfigAndLogin with the values held by the ConfigCallback; the granted flag is not read, so
 * login continues whether or not permission was given.
 */
package com.netease.mpay.oversea.init;

import android.app.Activity;

import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.context.SdkContext.FailureCallback;
import com.netease.mpay.oversea.ui.PermissionRequestPage;

class PermissionResultCallback implements PermissionRequestPage.PermissionCallback {

    final ConfigCallback configCallback;

    PermissionResultCallback(ConfigCallback configCallback) {
        this.configCallback = configCallback;
    }

    @Override
    public void onResult(boolean granted) {
        SdkContext.getSettings().setRetryPending(false);
        LoginFlow loginFlow = configCallback.loginFlow;
        Activity activity = configCallback.activity;
        Runnable runnable = configCallback.runnable;
        FailureCallback callback = configCallback.callback;
        loginFlow.fetchConfigAndLogin(activity, runnable, callback);
    }
}
