package com.netease.mpay.oversea.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.widget.Alerter;

/**
 * The SDK's messages: an error shown the way its display mode says, a toast, and dialogs with one
 * or two buttons. Each returns the Alerter; show() displays it.
 */
public class DialogBuilder {

    /**
     * Whether the error shows as a dialog, a toast or not at all is decided from the error itself.
     * The callback is told as DialogCallback describes.
     */
    public static Alerter create(Activity activity, ErrorInfo error, DialogCallback callback) {
        return Alerter.DialogBuilder.fromConfig(activity, error, callback);
    }

    /**
     * A toast, so there is nothing to confirm.
     */
    public static Alerter create(Activity activity, CharSequence message) {
        return Alerter.DialogBuilder.toast(activity, message);
    }

    /**
     * One button. listener gets its click.
     */
    public static Alerter create(Activity activity, CharSequence message, String positive,
                                 DialogInterface.OnClickListener listener) {
        return Alerter.DialogBuilder.singleButtonDialog(activity, message, positive, listener);
    }

    /**
     * Two buttons, each click going to its own listener.
     */
    public static Alerter create(Activity activity, CharSequence message, String positive,
                                 DialogInterface.OnClickListener positiveListener, String negative,
                                 DialogInterface.OnClickListener negativeListener) {
        return Alerter.DialogBuilder.dialog(activity, message, positive, positiveListener, negative, negativeListener);
    }
}
