package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;

/**
 * Asks before the signed-in guest account is left (switch, restore, security mail): a guest that
 * is not bound can be lost. The answer goes to the callback; an account without a user id is
 * reported as an error instead.
 */
public class ConfirmDialog {

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();

        void onError(ErrorInfo error);
    }

    public void show(Activity activity, String gameId, LoginType action, AccountInfo2 account, final ConfirmCallback callback) {
        // Checked before any dialog shows. With no account or no user id there is nothing to
        // leave, so the caller gets 10001 (login expired) at once and neither onConfirm nor
        // onCancel runs.
        if (account == null || TextUtils.isEmpty(account.userId)) {
            callback.onError(new ErrorInfo(10001, activity.getString(R.string.netease_mpay_oversea__login_expired)));
            return;
        }
        // The dialog shows the guest warning. The sure button runs onConfirm and the cancel button
        // runs onCancel.
        DialogBuilder.create(activity, activity.getString(R.string.netease_mpay_oversea__login_guest_warnning),
                activity.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                },
                activity.getString(R.string.netease_mpay_oversea__confirm_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                }).show();
    }
}
