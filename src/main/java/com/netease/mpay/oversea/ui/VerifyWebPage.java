/*
 * Shows a web page for verification and reports its outcome to the VerifyWaiter callback carried
 * in VerifyWebData. onCreate parses the data, builds a WebViewPage for its URL and maps the page's
 * listener events. A verified token finishes with that result, while close, error or a login event
 * finish as a cancel. Each exit takes the callback from the data before calling it, then finishes
 * the activity, so the waiting caller is woken on every exit path.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.widget.DrawableUtils;
import com.netease.mpay.oversea.widget.log.Logger;

public class VerifyWebPage extends BaseActivityPage {

    /**
     * Given to the constructor or, when that is null, read from the intent; holds the URL and the
     * waiter's callback.
     */
    protected TransmissionData.VerifyWebData data;
    /**
     * Orientation helper created on the first window focus; it reloads the page on a reverse
     * orientation change and is released in onDestroy.
     */
    protected OrientationHelper loadingDialog;

    private WebViewPage webView;
    private String webUrl;

    public VerifyWebPage(Activity activity, TransmissionData.VerifyWebData data) {
        super(activity);
        this.data = data;
    }

    private void finishWithCancel() {
        // The data may still be null here when parsing failed, so it is checked before taking the
        // callback.
        VerifyWaiter.VerifyCallback callback = null == this.data ? null : this.data.takeCallback();
        if (null != callback) {
            callback.onClose();
        }
        activity.finish();
    }

    @Override
    public synchronized void onDestroy() {
        if (null != loadingDialog) {
            loadingDialog.release();
            loadingDialog = null;
        }
    }

    protected String getUrl() {
        if (null == data || TextUtils.isEmpty(data.url)) {
            return null;
        }
        return data.url;
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are left to the web view to handle.
        return webView.handleBack();
    }

    /**
     * Called on the UI thread by VerifyWaiter; the data object, with its callback, is handed to
     * the launcher.
     */
    public static void start(Activity activity, TransmissionData.VerifyWebData data) {
        ActivityLauncher.launchWithLoginTypeAndCode(activity, -1, 32,
                data);
    }

    protected boolean parseArguments(Intent intent) {
        // Data given to the constructor takes priority over the intent extras.
        if (null == data) {
            try {
                data = intent.getBundleExtra("data")
                        .getParcelable("data");
            } catch (Exception e) {
                Logger.log(e);
            }
        }

        if (null == data) {
            finishWithCancel();
            return false;
        }

        webUrl = getUrl();
        // A missing or empty URL also ends the page as a cancel, so the waiter is still woken.
        if (TextUtils.isEmpty(webUrl)) {
            finishWithCancel();
            return false;
        }

        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            try {
                DrawableUtils.applyWindowStyle(activity.getWindow());
                // Created once, on the first focus gain; later focus gains only reapply the window
                // style.
                if (null == loadingDialog) {
                    loadingDialog = OrientationHelper.create(activity, new OrientationHelper.OrientationListener() {
                        @Override
                        public void onOrientationChanged(boolean reverse) {
                            if (reverse && null != webView) {
                                webView.reload();
                            }
                        }
                    });
                }
            } catch (Throwable tr) {
            }
        }
    }

    private void finishWithResult(String token) {
        // Reached only from the web view listener, which exists only after parsing succeeded, so
        // data is non-null here.
        VerifyWaiter.VerifyCallback callback = this.data.takeCallback();
        if (null != callback) {
            callback.onResult(token);
        }
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!parseArguments(activity.getIntent())) {
            return;
        }

        webView = new WebViewPage(activity);
        webView.loadUrl(webUrl);
        webView.setListener(new WebViewPage.Listener() {
            @Override
            public void onClose() {
                finishWithCancel();
            }

            @Override
            public void onVerify(String token) {
                finishWithResult(token);
            }

            @Override
            public void onError(int code, ErrorInfo errorInfo) {
                finishWithCancel();
            }

            @Override
            public void onLogin(LoginResult loginResult) {
                finishWithCancel();
            }
        });

        View webContent = null;
        // If the view cannot be created, the page cancels so the waiting caller is released.
        if (webView != null && null != (webContent = webView.createView(R.layout.netease_mpay_oversea__web, null))) {
            activity.setContentView(webContent);
            webView.start();
        } else {
            finishWithCancel();
        }
    }
}
