/*
 * Drives the start of login. startLogin checks its arguments, then checkHostWarning either runs
 * the success action for an already authenticated user or, after an optional host warning dialog,
 * sends a hidden config request through ConfigLoadTask. ConfigCallback, or
 * PermissionResultCallback when a permission page was needed, then calls fetchConfigAndLogin. That
 * method runs ApiTask, marks the user settings ready, runs the success action and checks whether a
 * background host speed test is due. Failures show a dialog whose confirmation forwards a numeric
 * code to the FailureCallback.
 */
package com.netease.mpay.oversea.init;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.context.SdkContext.FailureCallback;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.data.model.HostRecord;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.http.api.ApiResponse;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;

public class LoginFlow {

    private void requestConfig(Activity activity, Runnable runnable, FailureCallback callback) {
        // The game id goes where ConfigLoadTask takes its url, and hidden is true, so the task
        // executes immediately with no loading dialog.
        new ConfigLoadTask(activity,
                SdkContext.getInstance().getGameId(),
                true,
                new ConfigCallback(this, activity, runnable, callback));
    }

    void fetchConfigAndLogin(Activity activity, Runnable runnable, FailureCallback callback) {
        final String appId = SdkContext.getInstance().getGameId();
        ApiTask apiTask = new ApiTask(activity, appId, new TaskCallback<ApiResponse>() {
            @Override
            public void onSuccess(ApiResponse response) {
                // Ready is set before the success action runs, so code inside the runnable already
                // sees the settings as ready; the speed test check comes last.
                SdkContext.getUserSettings().setReady(true);
                if (runnable != null) {
                    runnable.run();
                }
                checkSpeedTest(activity);
            }

            @Override
            public void onFailure(final int type, final ErrorInfo error) {
                DialogCallback dialogCallback = new DialogCallback() {
                    @Override
                    public void onConfirm() {
                        // The code is 1001 for a network error type and 1002 for any other type,
                        // and it reaches the callback only after the user confirms the dialog.
                        callback.onFailure(ErrorInfo.NETWORK_ERROR == type ? 1001 : 1002, error.message);
                    }
                };
                DialogBuilder.create(activity, error, dialogCallback).show();
            }
        });
        apiTask.execute();
    }

    public void startLogin(Activity activity, FailureCallback callback, final Runnable onLoginSuccess) throws Exception {
        // A null callback throws because there is nowhere to report to; a null or finishing
        // activity is reported through the callback with code -1.
        if (null == callback) {
            throw new Exception("AppCallback is null");
        }

        if (null != activity && !activity.isFinishing()) {
            checkHostWarning(activity, callback, onLoginSuccess);
        } else {
            callback.onFailure(-1, "Activity is null or Activity is finishing");
        }
    }

    private void checkHostWarning(final Activity activity, final FailureCallback callback, final Runnable onLoginSuccess) {
        AccountLoader accountLoader = new AccountLoader(activity, SdkContext.getInstance().getGameId());
        HostRecord record = accountLoader.hostStore().load();
        // A stored host with a non-empty url is copied into the settings as the best host before
        // any config request is made.
        if (record != null && !TextUtils.isEmpty(record.url)) {
            SdkContext.getSettings().bestHost = record.url;
        }
        if (!SdkContext.getUserSettings().isAuthenticated()) {
            DialogInterface.OnClickListener listener;
            // No warning is shown when no default host is set or it equals the built-in default
            // literal; any other default host needs the user to confirm the warning before the
            // config request starts.
            if (SdkContext.getSettings().defaultHost == null
                    || SdkContext.getSettings().defaultHost.equals("https://sdk-os.example")) {
                requestConfig(activity, onLoginSuccess, callback);
            } else {
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        requestConfig(activity, onLoginSuccess, callback);
                    }
                };

                DialogBuilder.create(
                        activity,
                        activity.getString(R.string.netease_mpay_oversea__host_warn),
                        activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                        listener)
                        .show();
            }

        } else {
            // An authenticated user skips the config request entirely; with no success action the
            // callback gets code -1 instead.
            if (onLoginSuccess != null) {
                onLoginSuccess.run();
            } else {
                callback.onFailure(-1, "Doing Nothing!!!");
            }
        }
    }

    public void checkSpeedTest(Context context) {
        AccountLoader accountLoader = new AccountLoader(context, SdkContext.getInstance().getGameId());
        HostRecord record = accountLoader.hostStore().load();
        if (SdkContext.getUserSettings().isAuthenticated()) {
            // A new speed test starts only for an authenticated user, and only when there is no
            // stored host, its version differs from the config's domain list version, or its
            // expiry time has passed.
            if (record == null ||
                    !record.version.equals(SdkContext.getUserSettings().getDomainList().version) ||
                    System.currentTimeMillis() > record.expireTime) {
                SpeedTestTask speedTestTask = new SpeedTestTask(context, SdkContext.getInstance().getGameId(), SdkContext.getUserSettings().getDomainList());
                speedTestTask.start();
            }
        }
    }

}
