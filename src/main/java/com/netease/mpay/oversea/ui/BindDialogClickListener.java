/*
 * Handles the go-bind button of the guest bind dialog by launching the bind screen. It passes a
 * BindLoginCallback that holds this listener, so the bind result can reach the original login
 * event, tips text, game callback and enforced flag.
 */
package com.netease.mpay.oversea.ui;

import android.content.DialogInterface;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.login.LoginType;

class BindDialogClickListener implements DialogInterface.OnClickListener {

    final LoginFlowHandler.LoginSuccessEvent loginEvent;
    final boolean enforced;
    final MpayLoginCallback callback;
    final String tips;

    final LoginFlowHandler owner;

    BindDialogClickListener(LoginFlowHandler owner, LoginFlowHandler.LoginSuccessEvent loginEvent, String tips, MpayLoginCallback callback, boolean enforced) {
        this.owner = owner;
        this.loginEvent = loginEvent;
        this.tips = tips;
        this.callback = callback;
        this.enforced = enforced;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Quick-login types are launched as QUICK_LOGIN_BIND and carry the event's extra. Any
        // other type keeps its own login type and carries the dialog tips text instead.
        ActivityLauncher.launchBind(owner.activity, new TransmissionData.LoginData(
                LoginType.isQuickLoginType(loginEvent.loginType) ? LoginType.QUICK_LOGIN_BIND : loginEvent.loginType, LoginType.isQuickLoginType(loginEvent.loginType) ?
                loginEvent.extra : tips,
                new BindLoginCallback(this)
        ));
    }
}
