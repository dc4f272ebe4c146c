/*
 * Runs a request off the UI thread and delivers an ActionResult to a TaskCallback on the UI
 * thread, reacting to login and device errors along the way. execute picks a plain Thread when
 * runOnThread is set, or else a BackgroundRequest on BackgroundTask's default executor; both call
 * doRequest. doRequest creates a fresh TaskContext, calls the subclass's requestData, and turns an
 * ApiException2 into a failure result after clearing or updating stored account data as the error
 * demands. dispatchResult then calls onSuccess or onFailure, and the flags set by setRunOnThread,
 * setAllowLogoutUser and setAllowLogoutDevice are read only when execute or doRequest runs.
 */
package com.netease.mpay.oversea.api;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.http.api.ApiResponse;
import com.netease.mpay.oversea.init.config.DeviceIdRequest;
import com.netease.mpay.oversea.login.ErrorException;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.net.RequestRunner;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.util.ContextUtils;
import com.netease.mpay.oversea.dialog.ShowableDialog;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.HashMap;

public abstract class BaseTask<Data> {

    public class TaskContext {

        /**
         * Device record reused by later fetchDevice calls on this context; a record with an empty
         * device id is reloaded on the next call.
         */
        private AccountInfo cachedDevice;

        /**
         * Built from the outer task's activity and sessionKey; doRequest makes a new context on
         * each run, so this storage and the device cache last for one request.
         */
        public AccountLoader storage = new AccountLoader(activity, sessionKey);

        protected TaskContext() {
        }

        /**
         * 每次操作被拆分为多个request，为保证这些request都基于同一个device执行，这里使用缓存。
         */
        public AccountInfo fetchDevice() throws ApiException2 {
            // Locks on the class, so fetchDevice calls from every context and task are serialized,
            // including any network fetch.
            synchronized (TaskContext.class) {
                if (null == cachedDevice || TextUtils.isEmpty(cachedDevice.deviceId)) {
                    AccountInfo info = storage.deviceStore().load();
                    if (null == info) {
                        info = new AccountInfo();
                    }
                    Logger.log("fetchDevice--> local devid:" + info.deviceId + ",isFirstOpen:" + SdkContext.getSettings().isFirstOpen());
                    // A network id is requested only when none is stored and either this is not
                    // the first open or retry is enabled; on a first open with retry off, the
                    // record is cached with an empty id.
                    if (TextUtils.isEmpty(info.deviceId) && (!SdkContext.getSettings().isFirstOpen() || SdkContext.getUserSettings().isRetryEnabled())) {
                        final ApiResponse result = new RequestRunner<ApiResponse>(activity, sessionKey).execute(new DeviceIdRequest());
                        Logger.log("fetchDevice--> network devid:" + info.deviceId);
                        // The fetched id is saved, so later contexts load it from storage instead
                        // of the network.
                        info.deviceId = result.deviceId;
                        storage.deviceStore().save(info);
                    }
                    cachedDevice = info;
                }
            }

            Logger.log("fetchDevice--> devid:" + (cachedDevice.deviceId));
            return cachedDevice;
        }
    }

    private enum LogoutReason {
        LOGOUT_USER,
        LOGOUT_ACCOUNT_NOT_EXIST,
        LOGOUT_DEVICE,
        GUEST_HAS_BOUND,
    }

    /**
     * Maps error codes to string resources for getErrorMessageRes; filled for each instance by
     * initErrorMessages.
     */
    private HashMap<Integer, Integer> errorMessages;
    /**
     * When true, execute uses a raw Thread instead of the BackgroundTask executor.
     */
    protected boolean runOnThread;
    /**
     * When set, a device-invalid error is reported with code 10001 and the stored device and user
     * are kept.
     */
    protected boolean allowLogoutDevice;
    /**
     * When set, a user-invalid error is reported with code 10001 and the stored user is kept.
     */
    protected boolean allowLogoutUser;
    /**
     * Only a stored user whose id equals this value is cleared on a user-invalid error; a null or
     * empty value clears nothing.
     */
    private String boundUserId;
    protected Activity activity;
    protected String sessionKey;
    protected TaskCallback<Data> callback;
    /**
     * Set only by showLoading; hideLoadingOverlay and dismissLoadingDialog act only when it is
     * non-null.
     */
    protected ShowableDialog loadingDialog;

    protected BaseTask(Activity activity, String sessionKey, String boundUserId, TaskCallback<Data> callback) {
        this.activity = activity;
        this.sessionKey = sessionKey;
        this.callback = callback;
        this.loadingDialog = null;
        this.runOnThread = false;
        this.boundUserId = boundUserId;

        // Runs in the constructor, so the map is in place before any getErrorString call.
        initErrorMessages();
    }

    protected void setRunOnThread() {
        runOnThread = true;
    }

    protected void setAllowLogoutDevice() {
        allowLogoutDevice = true;
    }

    protected void setAllowLogoutUser() {
        allowLogoutUser = true;
    }

    /** Shows the task's own loading dialog, which is dismissed when the task runs. */
    protected void showLoading() {
        loadingDialog = LoadingDialog.getInstance().show(activity);
    }

    protected void hideLoadingOverlay() {
        if (null != loadingDialog) {
            // Dismisses the shared LoadingDialog singleton rather than the field, and only when
            // this task opened a dialog through showLoading.
            LoadingDialog.getInstance().dismiss();
        }
    }

    protected void dismissLoadingDialog() {
        // Skipped while the activity is finishing.
        if (null != loadingDialog && !activity.isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    protected void dispatchResult(ActionResult<Data> result, TaskCallback<Data> cb) {
        // A null callback drops the result without notice.
        if (null == cb) {
            return;
        }

        if (result.success) {
            cb.onSuccess(result.data);
        } else {
            cb.onFailure(result.errorCode, result.errorMessage);
        }
    }

    protected void onFinished() {
    }

    protected abstract Data requestData(TaskContext taskContext) throws ApiException2;

    protected void initErrorMessages() {
        synchronized (RequestRunner.class) {
            if (errorMessages != null) {
                return;
            }
            errorMessages = new HashMap<Integer, Integer>();
            errorMessages.put(4, R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessages.put(5, R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessages.put(2, R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessages.put(3, R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessages.put(1, R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessages.put(6, R.string.netease_mpay_oversea__login_network_err_no_perr_certificate);
            errorMessages.put(8, R.string.netease_mpay_oversea__login_network_err_no_perr_certificate_date_error);
            errorMessages.put(7, R.string.netease_mpay_oversea__login_fetch_config_network_error);
            errorMessages.put(9, R.string.netease_mpay_oversea__login_fetch_config_network_error);
        }
    }

    /**
     * Codes without an entry fall back to the network-error string, so the result is never null.
     */
    protected Integer getErrorMessageRes(int errorCode) {
        Integer message = errorMessages.get(errorCode);
        if (message == null) {
            message = R.string.netease_mpay_oversea__login_fetch_config_network_error;
        }
        return message;
    }

    protected String getErrorString(int errorCode) {
        return activity.getString(getErrorMessageRes(errorCode));
    }

    protected ActionResult<Data> doRequest() {
        TaskContext context = new TaskContext();

        try {
            Data data = requestData(context);
            return new ActionResult<Data>().success(data);
        } catch (ApiException2 ex) {
            ErrorInfo ei = resolveErrorInfo(ex.getErrorInfo());
            // Both checks need the ErrorException subtype; any other ApiException2 skips all the
            // logout branches below.
            boolean isUserInvalid = ex instanceof ErrorException && ErrorException.isUserInvalid(ex.reason);
            boolean isDeviceInvalid = ex instanceof ErrorException && ErrorException.isDeviceInvalid(ex.reason);
            boolean isLogoutUser = allowLogoutUser && isUserInvalid;
            boolean isLogoutDevice = allowLogoutDevice && isDeviceInvalid;
            // A user-invalid error that also carries login types takes precedence over every other
            // branch.
            boolean isGuestHasBound = isUserInvalid && null != ei.loginTypes && ei.loginTypes.size() > 0;

            if (isGuestHasBound) {
                handleLogoutReason(context, LogoutReason.GUEST_HAS_BOUND);
            } else if (isLogoutUser || isLogoutDevice) {
                // With logout allowed, the error code is replaced by 10001 and no stored data is
                // cleared.
                ei.code = 10001;
            } else if (isUserInvalid) {
                handleLogoutReason(context, LogoutReason.LOGOUT_USER);
            } else if (isDeviceInvalid) {
                handleLogoutReason(context, LogoutReason.LOGOUT_DEVICE);
            } else if (ErrorException.isAccountInactive(ex.reason)) {
                // An inactive account keeps its stored record with active set to false; nothing is
                // saved if no user is stored.
                AccountInfo2 accountInfo2 = new AccountLoader(activity, sessionKey).userStore().load();
                if (accountInfo2 != null) {
                    accountInfo2.active = false;
                    new AccountLoader(activity, sessionKey).userStore().save(accountInfo2);
                }
            }
            // Runs after whichever branch above was taken, and resets the host only while the
            // device reports a network connection.
            if (ei.isNetworkError() && ContextUtils.NetworkUtils.isNetworkConnected(activity)) {
                SdkContext.getInstance().resetHost(activity);
            }
            return new ActionResult<Data>().failure(ex.reason, ei);
        }
    }

    /**
     * Acts only on LOGOUT_DEVICE, which clears both the device and user stores, and LOGOUT_USER,
     * which clears the user store only when it holds boundUserId; any other reason falls through
     * with no effect.
     */
    private void handleLogoutReason(TaskContext context, LogoutReason reason) {
        switch (reason) {
            case LOGOUT_DEVICE:
                Logger.log("reset: logout:device");
                context.storage.deviceStore().clear();
                context.storage.userStore().clear();
                break;
            case LOGOUT_USER:
                if (!TextUtils.isEmpty(boundUserId)) {
                    final AccountInfo2 info = context.storage.userStore().load();
                    if (info != null && TextUtils.equals(info.userId, boundUserId)) {
                        Logger.log("reset: logout:LOGOUT_USER");
                        context.storage.userStore().clear();
                    }
                }
                break;
        }

    }

    protected ErrorInfo resolveErrorInfo(ErrorInfo src) {
        if (null != src && TextUtils.isEmpty(src.message)) {
            // Fills an empty message from the code's string resource; a src with a message, or a
            // null src, is returned unchanged.
            src.message = getErrorString(src.getCode());
        }
        return src;
    }

    private class BackgroundRequest extends BackgroundTask<Void, Void, ActionResult<Data>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs before the request is submitted, so the task's loading dialog
            // closes and onFinished runs before the request starts.
            dismissLoadingDialog();
            onFinished();
        }

        @Override
        protected ActionResult<Data> doInBackground2(Void... voids) {
            return doRequest();
        }

        @Override
        protected void onPostExecute(ActionResult<Data> result) {
            super.onPostExecute(result);
            // If the activity is finishing by the time the result arrives, the callback is not
            // called.
            if (null != activity && !activity.isFinishing()) {
                hideLoadingOverlay();
                dispatchResult(result, callback);
            }
        }
    }

    private class RunnableRequest implements Runnable {
        @Override
        public void run() {
            final ActionResult<Data> result = doRequest();
            // Unlike BackgroundRequest, this path calls neither dismissLoadingDialog nor
            // onFinished, and it checks only for a null activity, not a finishing one.
            if (null != activity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingOverlay();
                        dispatchResult(result, callback);
                    }
                });
            }
        }
    }

    public void execute() {
        if (runOnThread) {
            new Thread(new RunnableRequest()).start();
        } else {
            // execute2 uses BackgroundTask's default executor, which runs these requests one after
            // another.
            new BackgroundRequest().execute2();
        }
    }
}
