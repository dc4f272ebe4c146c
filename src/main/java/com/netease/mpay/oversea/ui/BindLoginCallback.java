/*
 * Turns the bind screen's outcome into the game callback, using the enforced flag and login event
 * held by the BindDialogClickListener. When binding is enforced, a missing or unknown-type user, a
 * failure or a logout ends the login with a report and closes the activity, but quick-login types
 * ignore these exits. When binding is not enforced, the same cases fall back to the guest login as
 * a success. A bound user of known type is reported as a success.
 */
package com.netease.mpay.oversea.ui;

import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.login.LoginType;

class BindLoginCallback implements MpayLoginCallback {

    final BindDialogClickListener listener;

    BindLoginCallback(BindDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDialogFinish(User user) {
        // A null user means the bind screen closed without one. For example, enforced with a
        // non-quick type reports 1000 with the tips text and result code 102.
        if (user == null) {
            if (this.listener.enforced) {
                if (LoginType.isQuickLoginType(listener.loginEvent.loginType)) {
                    return;
                }
                if (this.listener.callback != null) {
                    this.listener.callback.onFailure(1000, this.listener.tips, 102);
                }
                this.listener.owner.finishActivity();
            } else {
                this.listener.owner.openVerifyWeb(listener.loginEvent.loginType);
                this.listener.owner.finishLoginResult(listener.loginEvent);
                this.listener.owner.notifyLoginSuccess(listener.loginEvent, listener.callback);
            }
        } else {
            // Under enforcement, a user whose login type code equals UNKNOWN counts as not bound.
            // The failure then carries the user's own minor status as the result code.
            if (this.listener.enforced && (user.loginType == com.netease.mpay.oversea.data.model.LoginType.UNKNOWN.getCode())) {
                if (LoginType.isQuickLoginType(listener.loginEvent.loginType)) {
                    return;
                }

                if (listener.callback != null) {
                    listener.callback.onFailure(1000, listener.tips, user.minorStatus);
                }
                listener.owner.finishActivity();
                return;
            }
            if (listener.callback != null) {
                listener.callback.onLoginSuccess(user);
            }
            // This path closes the activity with finishActivity and sets no result intent, unlike
            // the weak fallback, which goes through finishLoginResult.
            SdkContext.getUserSettings().loggedIn.set(true);
            listener.owner.openVerifyWeb(listener.loginEvent.loginType);
            listener.owner.finishActivity();
        }
    }

    @Override
    public void onFailure(int errorCode, String msg, int resultCode) {
        if (listener.enforced) {
            if (LoginType.isQuickLoginType(listener.loginEvent.loginType)) {
                return;
            }

            if (listener.callback != null) {
                listener.callback.onFailure(errorCode, msg, resultCode);
            }
            listener.owner.finishActivity();
        } else {
            // 弱制发生异常之后用户仍旧可以使用游客帐号
            listener.owner.openVerifyWeb(listener.loginEvent.loginType);
            listener.owner.finishLoginResult(listener.loginEvent);
            listener.owner.notifyLoginSuccess(listener.loginEvent, listener.callback);
        }
    }

    @Override
    public void onLoginSuccess(User user) {
        if (listener.callback != null) {
            listener.callback.onLoginSuccess(user);
        }
        SdkContext.getUserSettings().loggedIn.set(true);
        listener.owner.openVerifyWeb(listener.loginEvent.loginType);
        listener.owner.finishActivity();
    }

    @Override
    public void onUserLogout() {
        // Enforced quick-login binds ignore a logout as they ignore the other exits. Otherwise the
        // activity closes before the game hears the logout.
        if (listener.enforced && LoginType.isQuickLoginType(listener.loginEvent.loginType)) {
            return;
        }
        listener.owner.finishActivity();
        if (listener.callback != null) {
            listener.callback.onUserLogout();
        }
    }
}
