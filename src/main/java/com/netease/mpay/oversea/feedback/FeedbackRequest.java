/*
 * Submits user feedback to the server in two ways. As a BaseTask, requestData sends a
 * SubmitFeedbackRequest with the device id from the task context and the user id and token given
 * to the constructor. The static submitFeedback instead checks its arguments and the stored
 * account and device, sends the request on the calling thread, and maps the outcome to an
 * MpayFeedbackResult code.
 */
package com.netease.mpay.oversea.feedback;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.MpayFeedbackResult;
import com.netease.mpay.oversea.feedback.request.SubmitFeedbackRequest;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.api.BaseTask;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.net.RequestRunner;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.login.ErrorException;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.widget.LoadingDialog;

/**
 * Submits feedback of the signed-in account (user id and token) tied to the current device id. The constructor shows the shared loading overlay
 * immediately, before the task is executed.
 */
public class FeedbackRequest extends BaseTask<Void>{
    String userId;
    String feedbackContent;
    String token;

    public FeedbackRequest(Activity activity, String sessionKey, String userId, String token, String feedbackContent, TaskCallback callback) {
        super(activity, sessionKey, null, callback);
        // The overlay is shown through the singleton directly, which leaves BaseTask's
        // loadingDialog field null.
        LoadingDialog.getInstance().show(activity);
        this.userId = userId;
        this.token = token;
        this.feedbackContent = feedbackContent;
    }

    @Override
    protected Void requestData(TaskContext taskContext) throws ApiException2 {
        try {
            RequestRunner<Void> runner = new RequestRunner<Void>(activity, sessionKey);
            // fetchDevice may itself make a network request when no device id is stored.
            AccountInfo device = taskContext.fetchDevice();
            runner.execute(new SubmitFeedbackRequest(device.deviceId, userId, token, feedbackContent));
            return null;
        } catch (ApiException2 e) {
            // The rethrown exception is a plain ApiException2 with the same ErrorInfo, so
            // BaseTask.doRequest's ErrorException checks do not match and no stored account or
            // device is cleared.
            throw new ApiException2(e.getErrorInfo());
        }
    }

    /**
     * Blocks the calling thread until the server answers and reports every outcome as a result
     * code instead of throwing.
     */
    public static MpayFeedbackResult submitFeedback(Activity activity, String sessionKey, String userId, String feedbackContent) {
        // Bad arguments give ERR_INVALID_PARAMS before an empty userId is checked for
        // ERR_REQUIRE_LOGIN.
        if(null == activity || activity.isFinishing() || TextUtils.isEmpty(feedbackContent)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_INVALID_PARAMS, "");
        }
        if(TextUtils.isEmpty(userId)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_REQUIRE_LOGIN, "");
        }
        AccountLoader loader = new AccountLoader(activity, sessionKey);
        AccountInfo2 accountInfo = loader.userStore().load();
        AccountInfo deviceInfo = loader.deviceStore().load();
        // Also requires a stored device id and an active stored account with the same userId; the
        // token sent is the stored one.
        if(null == deviceInfo || TextUtils.isEmpty(deviceInfo.deviceId) || null == accountInfo || !accountInfo.isActive() || !TextUtils.equals(userId, accountInfo.userId)) {
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_REQUIRE_LOGIN, "");
        }
        try {
            RequestRunner<Void> runner = new RequestRunner<Void>(activity, sessionKey);
            runner.execute(new SubmitFeedbackRequest(deviceInfo.deviceId, accountInfo.userId, accountInfo.token, feedbackContent));
            return new MpayFeedbackResult(MpayFeedbackResult.SUCCESS, "");
        } catch (ApiException2 e) {
            ErrorInfo errorInfo = e.getErrorInfo();
            // Network errors are checked first; then user or device invalid errors give
            // ERR_LOGIN_FAILED, and other failures give ERR_SERVER_ERROR with the server message.
            // Stored data is left as it was in every case.
            if(null != errorInfo && errorInfo.isNetworkError()) {
                return new MpayFeedbackResult(MpayFeedbackResult.ERR_NETWORK, "");
            }
            if(e instanceof ErrorException && (ErrorException.isUserInvalid(e.reason) || ErrorException.isDeviceInvalid(e.reason))) {
                return new MpayFeedbackResult(MpayFeedbackResult.ERR_LOGIN_FAILED, "");
            }
            return new MpayFeedbackResult(MpayFeedbackResult.ERR_SERVER_ERROR, null == errorInfo ? "" : errorInfo.message);
        }
    }
}
