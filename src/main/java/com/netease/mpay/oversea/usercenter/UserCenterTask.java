/*
 * Fetches the user-center configuration for one account in the background. The device id comes
 * from the task context, and the user id and token are added only when an account is given.
 */
package com.netease.mpay.oversea.usercenter;

import android.app.Activity;

import com.netease.mpay.oversea.api.BaseTask;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.net.RequestRunner;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.usercenter.model.UserCenterConfig;

/**
 * Loads the user center's tabs and entries for the account (none when no one is signed in).
 */
public class UserCenterTask extends BaseTask<UserCenterConfig> {
    private final AccountInfo2 account;

    public UserCenterTask(Activity activity, String gameId, AccountInfo2 account, TaskCallback<UserCenterConfig> callback) {
        // With no account, the task's user id is null.
        super(activity, gameId, account != null ? account.userId : null, callback);
        this.account = account;
    }

    @Override
    protected UserCenterConfig requestData(TaskContext taskContext) throws ApiException2 {
        // The device id is always sent; UserCenterRequest adds the user id and token only when the
        // user id is not empty.
        String deviceId = taskContext.fetchDevice().deviceId;
        return new RequestRunner<UserCenterConfig>(activity, sessionKey).execute(new UserCenterRequest(deviceId,
                account != null ? account.userId : null, account != null ? account.token : null));
    }
}
