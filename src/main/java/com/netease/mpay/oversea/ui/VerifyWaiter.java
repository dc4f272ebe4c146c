/*
 * Turns the asynchronous verification web page into a blocking call. verify posts a runnable to
 * the UI thread that opens VerifyWebPage, then waits on waitLock until the page's callback
 * notifies. onResult stores the token and sets resultOk before notifying; onClose only notifies,
 * so verify then throws the stored error with its alert suppressed. verify has to run off the UI
 * thread, because it blocks until the UI thread delivers the callback.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.error.ErrorDisplayMode;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.login.ErrorException;
import com.netease.mpay.oversea.widget.log.Logger;

public class VerifyWaiter {

    public interface VerifyCallback {
        void onResult(String token);
        void onClose();
    }

    /**
     * Thrown to the caller, with its display mode changed, when verification ends without a token.
     */
    private ErrorInfo error;
    private boolean resultOk;
    private String result;
    /**
     * Guards resultOk and result and carries the wake-up from the page callback to the waiting
     * verify call.
     */
    private final Object waitLock;
    private Activity activity;

    private class VerifyRunnable implements Runnable {

        private String code;

        public VerifyRunnable(String code) {
            this.code = code;
        }

        @Override
        public void run() {
            VerifyWebPage.start(activity, new TransmissionData.VerifyWebData(code, new VerifyCallback() {
                @Override
                public void onResult(String token) {
                    synchronized (waitLock) {
                        resultOk = true;
                        result = token;
                        waitLock.notify();
                    }
                }

                @Override
                public void onClose() {
                    synchronized (waitLock) {
                        waitLock.notify();
                    }
                }
            }));
        }
    }

    public VerifyWaiter(ErrorInfo error, Activity activity) {
        this.activity = activity;
        waitLock = new Object();
        resultOk = false;
        result = null;
        this.error = error;
    }

    public String verify(String code) throws ApiException2 {
        // An empty code is rejected before any page is opened.
        if (TextUtils.isEmpty(code)) {
            throw new NullPointerException();
        }

        activity.runOnUiThread(new VerifyRunnable(code));

        // 阻塞等待验证页返回结果
        synchronized (waitLock) {
            try {
                waitLock.wait();
            } catch (InterruptedException e) {
                Logger.log(e);
            }
        }

        // resultOk stays false when the page closed without a token, or when the wait ended by
        // interruption.
        if (!resultOk) {
            error.displayMode = ErrorDisplayMode.NO_ALERTER;
            throw new ErrorException(error);
        } else {
            return result;
        }
    }
}
