/*
 * Turns a failed task's result code into one of four abstract handlers that subclasses implement.
 * For codes that call for a dialog, confirming the dialog starts a fresh guest login, after a
 * permission page when user settings ask for one. The retry's callbacks feed back into this same
 * instance. The success handler from TaskCallback is left to subclasses.
 */
package com.netease.mpay.oversea.login.flow;

import android.app.Activity;

import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.login.ErrorException;
import com.netease.mpay.oversea.login.LoginRequest;
import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.ui.PermissionRequestPage;
import com.netease.mpay.oversea.ui.callback.LoginCallback;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;

public abstract class AbstractLoginCallback<Data> implements TaskCallback<Data> {
    protected Activity activity;
    /**
     * Holds the constructor's sessionId, not a user id; the retry task gets it as its session.
     */
    private String account;
    /**
     * Returned by the retry callback's getAction, so the retry reports the caller's action.
     */
    private LoginType action;

    protected AbstractLoginCallback(Activity activity, String sessionId, LoginType action) {
        this.activity = activity;
        this.account = sessionId;
        this.action = action;
    }

    @Override
    public void onFailure(int resultCode, final ErrorInfo info) {
        // The checks run in order, so a code that satisfies more than one predicate goes to the
        // first match: dialog, then failure, then error.
        if (ErrorException.isDialogCode(resultCode)) {
            DialogBuilder.create(activity, info, new DialogCallback() {
                @Override
                public void onConfirm() {
                    // The permission page's result is ignored: the retry at the callback runs
                    // whether permission was granted or refused.
                    if (!SdkContext.getUserSettings().shouldRequestPermission(activity)) {
                        retryLogin();
                    } else {
                        PermissionRequestPage.start(activity, new PermissionRequestPage.PermissionCallback() {
                            @Override
                            public void onResult(boolean result) {
                                retryLogin();
                            }
                        });
                    }
                }
            }).show();
        } else if (ErrorException.isFailureCode(resultCode)) {
            onFailure(info);
        } else if (ErrorException.isErrorCode(resultCode)) {
            onError(info);
        } else {
            // Codes that none of the predicates recognise go here with the raw code, so the
            // subclass can branch on it.
            onFailWithCode(resultCode, info);
        }
    }

    public abstract void onFailure(ErrorInfo error);

    /**
     * In this class it is reached only through the guest retry's success.
     */
    public abstract void onLoginSuccess(String userId, LoginResult result);

    public abstract void onFailWithCode(int resultCode, final ErrorInfo error);

    public abstract void onError(ErrorInfo error);

    // retries as a fresh guest login
    private void retryLogin() {
        // The retry's callbacks lead back to this callback. A coded failure goes through
        // onFailure(int, ErrorInfo) again, so repeated dialog codes can keep showing the dialog. Cancel does
        // nothing.
        new LoginFlowTask(activity, account, LoginRequest.create(com.netease.mpay.oversea.data.model.LoginType.GUEST, null, null, null, null, true, LoginType.LOGIN, null), true, new LoginCallback() {
            @Override
            public void onLoginSuccess(String userId, LoginResult result, boolean bindingHint) {
                AbstractLoginCallback.this.onLoginSuccess(userId, result);
            }

            @Override
            public void onError(ErrorInfo error) {
                // Errors from the retry go to the plain failure handler, not to onError.
                AbstractLoginCallback.this.onFailure(error);
            }

            public void onCancel() {
            }

            @Override
            public void onFailWithCode(int resultCode, ErrorInfo error) {
                AbstractLoginCallback.this.onFailure(resultCode, error);
            }

            @Override
            public void onFailure(ErrorInfo error) {
                AbstractLoginCallback.this.onFailure(error);
            }

            // Lets the retry task's callback report the action given at construction.
            public LoginType getAction() {
                return AbstractLoginCallback.this.action;
            }
        }).execute();
    }
}
