/*
 * Builds the Intent that opens MpayActivity for each SDK flow and starts it for a result. Each
 * public entry point ends in startActivityWithOrientation, which adds the caller's requested
 * orientation, records the current login action when the payload is LoginData, and calls
 * startActivityForResult. The request code is also written as the "launch_type" extra, so the
 * started screen and the caller's onActivityResult see the same number. The payload travels as a
 * Parcelable under "data" inside a nested Bundle, also stored under "data". The login type goes in
 * "login_type", and navigation targets go in "NAV_TAB" and "NAV_CONTENT".
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.context.LoginState;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.ui.TransmissionData;

public class ActivityLauncher {

    /**
     * Login type 0 with request code 29, so the caller's onActivityResult receives this flow's
     * result under 29.
     */
    public static void launchLogin(Activity activity, TransmissionData.LoginData loginData) {
        launchInternal(activity, 0, 29, loginData);
    }

    /**
     * Shares request code 27 with launchDynamicWeb and launchInherit, so these three launches
     * differ only in the login_type extra.
     */
    public static void launchWithLoginType(Activity activity, int loginType, TransmissionData.LoginData loginData) {
        launchInternal(activity, loginType, 27, loginData);
    }

    /**
     * Login type -1 is shared with the screen 15, screen 28, quick login, payment and feedback
     * launches, which set no particular type; here the request code is 0.
     */
    public static void launchInitial(Activity activity, TransmissionData.LoginData loginData) {
        launchInternal(activity, -1, 0, loginData);
    }

    /**
     * Sign-in on the web page whose URL the data carries as its session token (login type
     * UNKNOWN, shown by LoginPanel).
     */
    public static void launchDynamicWeb(Activity activity, TransmissionData.LoginData loginData) {
        launchInternal(activity, LoginType.UNKNOWN.getValue(), 27, loginData);
    }

    public static void launchInherit(Activity activity, TransmissionData.LoginData loginData) {
        launchInternal(activity, LoginType.INHERIT.getValue(), 27, loginData);
    }

    /**
     * Goes through launchWithTabAndContent, so a null LoginData or a null callback means nothing
     * is launched.
     */
    public static void launchRestoreAccount(Activity activity, TransmissionData.LoginData loginData) {
        launchWithTabAndContent(activity, "home", "restore_account", loginData);
    }

    public static void launchScreen15(Activity activity, TransmissionData.LoginData loginData) {
        launchInternal(activity, -1, 15, loginData);
    }

    public static void launchScreen28(Activity activity, TransmissionData.LoginData loginData) {
        launchInternal(activity, -1, 28, loginData);
    }

    public static void launchQuickLogin(Activity activity, TransmissionData.LoginData loginData) {
        launchInternal(activity, -1, 30, loginData);
    }

    /**
     * Same extras as launchInternal, but public, taking any BaseData and a request code chosen by
     * the caller.
     */
    public static void launchWithLoginTypeAndCode(Activity activity, int loginType, int requestCode, TransmissionData.BaseData data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intent.putExtra("data", bundle);
        intent.putExtra("launch_type", requestCode);
        intent.putExtra("login_type", loginType);
        intent.setClass(activity, MpayActivity.class);
        startActivityWithOrientation(activity, intent, requestCode);
    }

    public static void launchHome(Activity activity, TransmissionData.LoginData loginData) {
        launchWithTabAndContent(activity, "home", "home", loginData);
    }

    public static void launchHomeBind(Activity activity, TransmissionData.LoginData loginData) {
        launchWithTabAndContent(activity, "home", "bind", loginData);
    }

    public static void launchSwitchAccount(Activity activity, TransmissionData.LoginData loginData) {
        launchWithTabAndContent(activity, "switch", "switch", loginData);
    }

    public static void launchSecurityEmail(Activity activity, TransmissionData.LoginData loginData) {
        launchWithTabAndContent(activity, "home", "security_email", loginData);
    }

    public static void launchBind(Activity activity, TransmissionData.LoginData loginData) {
        launchWithTabAndContent(activity, "bind", "bind", loginData);
    }

    /**
     * The URL and callback are wrapped in a PaymentWebData so they travel in the same parcelable
     * "data" bundle as the other payloads.
     */
    public static void launchPayment(Activity activity, String paymentUrl, PaymentCallback paymentCallback) {
        TransmissionData.PaymentWebData paymentWebData = new TransmissionData.PaymentWebData(paymentUrl, paymentCallback);
        launchInternal(activity, -1, 23, paymentWebData);
    }

    public static void launchFeedback(Activity activity, TransmissionData.FeedbackData feedbackData) {
        launchInternal(activity, -1, 26, feedbackData);
    }

    /**
     * Fixed code 33 with only NAV_CONTENT set (no NAV_TAB, no login_type). Unlike
     * launchWithTabAndContent, a null callback is not rejected here, only null data.
     */
    public static void launchNavigation(Activity activity, String navPath, TransmissionData.LoginData loginData) {
        if (loginData == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", loginData);
        intent.putExtra("data", bundle);
        intent.putExtra("NAV_CONTENT", navPath);
        intent.putExtra("launch_type", 33);
        intent.setClass(activity, MpayActivity.class);
        startActivityWithOrientation(activity, intent, 33);
    }

    /**
     * Requires both login data and its callback; otherwise nothing is launched and no result ever
     * arrives.
     */
    public static void launchWithTabAndContent(Activity activity, String tab, String content, TransmissionData.LoginData loginData) {
        if (loginData == null) {
            return;
        }
        if (loginData.getCallback() == null) {
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", loginData);
        intent.putExtra("data", bundle);
        intent.putExtra("NAV_TAB", tab);
        intent.putExtra("NAV_CONTENT", content);
        // Every tab/content launch uses code 7. Home, bind, switch, security_email and
        // restore_account results therefore all return under 7 and differ only in the
        // NAV_TAB/NAV_CONTENT extras.
        intent.putExtra("launch_type", 7);
        intent.setClass(activity, MpayActivity.class);
        startActivityWithOrientation(activity, intent, 7);
    }

    /**
     * Works on the caller's own Intent: the launch_type extra and the target class are set on it
     * in place, replacing any component it already named. startWithLaunchTypeIntent below has the
     * same body.
     */
    public static void startWithLaunchType(Activity activity, int requestCode, Intent intent) {
        intent.putExtra("launch_type", requestCode);
        intent.setClass(activity, MpayActivity.class);
        startActivityWithOrientation(activity, intent, requestCode);
    }

    public static void startWithLaunchTypeIntent(Activity activity, int requestCode, Intent intent) {
        intent.putExtra("launch_type", requestCode);
        intent.setClass(activity, MpayActivity.class);
        startActivityWithOrientation(activity, intent, requestCode);
    }

    /**
     * Common path for the fixed-code launches: wraps the payload, sets launch_type and login_type,
     * and targets MpayActivity.
     */
    private static void launchInternal(Activity activity, int loginType, int requestCode, TransmissionData.BaseData data) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        intent.putExtra("data", bundle);
        intent.putExtra("launch_type", requestCode);
        intent.putExtra("login_type", loginType);
        intent.setClass(activity, MpayActivity.class);
        startActivityWithOrientation(activity, intent, requestCode);
    }

    protected static void startActivityWithOrientation(Activity activity, Intent intent, int requestCode) {
        // The caller's requested orientation is passed along as the activity_orientation extra.
        intent.putExtra("activity_orientation", activity.getRequestedOrientation());
        // A flow launched with login data runs until its pages close (MpayActivity.onDestroy); the
        // public API refuses a second call meanwhile.
        Bundle bundle = intent.getBundleExtra("data");
        // The instanceof test also guards against a bundle without a payload, because a null
        // payload is not an instance of anything.
        if (bundle != null && bundle.getParcelable("data") instanceof TransmissionData.LoginData) {
            LoginState.setCurrentAction(((TransmissionData.LoginData) bundle.getParcelable("data")).request);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
