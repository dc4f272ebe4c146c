/*
 * Hosts a payment web page inside a WebViewEx. onCreate reads PaymentWebData from the intent's
 * "data" bundle, initViews loads the saved account and the layout, and initWebView registers this
 * page as the bridge listener and loads the payment URL. Web callbacks decide the outcome: a
 * verified order reports 2002, while closing, backing out or a missing URL report 2003, and
 * finishPayment ends the activity after reporting. The page also passes the account token to the
 * web page, copies text for it and opens URLs with whitelisted schemes in other apps.
 */
package com.netease.mpay.oversea.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.mpay.oversea.PaymentCallback;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.util.ClipboardHelper;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.login.ErrorException;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.BaseActivityPage;
import com.netease.mpay.oversea.ui.OrientationHelper;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.web.Config;
import com.netease.mpay.oversea.web.WebViewEx;
import com.netease.mpay.oversea.web.WebViewExListener;
import com.netease.mpay.oversea.widget.DrawableUtils;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.log.Logger;

public class PaymentWebFragment extends BaseActivityPage implements WebViewExListener {
    /**
     * Stays null when the intent lacks the extra or it cannot be read, and the page then closes at
     * once.
     */
    protected TransmissionData.PaymentWebData paymentData;

    protected WebViewEx webView;
    protected ProgressBar progressBar;
    private TextView titleView;

    protected AccountInfo2 userInfo;

    protected OrientationHelper orientationHelper;
    public PaymentWebFragment(Activity activity) {
        super(activity);
    }

    /**
     * Always ends the hosting activity, and first reports code 2003 (the page was left) to the
     * payment callback when one was passed in.
     */
    private void finishPayment() {
        finishPayment(2003);
    }

    /**
     * The callback is optional, and the activity finishes whether or not one was passed in.
     */
    private void finishPayment(int code) {
        if(paymentData != null){
            PaymentCallback paymentCallback = paymentData.getCallback();
            if(paymentCallback != null){
                paymentCallback.onPaymentFinish(code);
            }
        }

        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        try {
            // Any exception here is logged and leaves paymentData null. This includes
            // getBundleExtra returning null for a missing extra, or a value of the wrong type.
            paymentData = (TransmissionData.PaymentWebData) intent.getBundleExtra("data").getParcelable("data");
        } catch (Exception e) {
            Logger.logException(e);
        }
        // A missing or empty URL closes the page with 2003 before any view is built.
        if (paymentData == null || TextUtils.isEmpty(paymentData.url)) {
            finishPayment();
            return;
        }
        initViews();
        initWebView();
    }

    @Override
    public final void alert(String msg) {
        DialogBuilder.create(activity, msg, activity.getString(R.string.netease_mpay_oversea__confirm_sure), null).show();
    }

    @Override
    public boolean onBackPressed() {
        // Back walks the web history first and closes with 2003 only at the first page. It always
        // returns true, so the host does no default back handling.
        if (webView.canGoBack())
            webView.goBack();
        else {
            finishPayment();
        }
        return true;
    }

    @Override
    public void onPause(){
        super.onPause();
        if(orientationHelper != null){
            // The orientation helper exists only in landscape layouts, which is why it is checked
            // for null.
            orientationHelper.release();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    /** The page verified that its order is paid: 2002. */
    @Override
    public void onVerify(String json) {
        finishPayment(2002);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onUserLogin(String json) {
    }

    @Override
    public void screenShot() {
    }

    @Override
    public void closeWindow() {
        finishPayment();
    }

    @Override
    public void getSDKToken() {
        // The string passed to the page is the signed-in account's token, or empty when no
        // account is loaded.
        String token = "";
        if(userInfo != null && !TextUtils.isEmpty(userInfo.token)){
            token = userInfo.token;
        }
        StringBuilder url = new StringBuilder();
        // The token is placed inside a double-quoted JavaScript string that is passed to the
        // page's setSdkToken bridge call.
        url.append("javascript:NMOJSBridge.Common.setSdkToken(\"");
        url.append(token);
        url.append("\");");
        Logger.log("getSDKToken");
        webView.loadUrl(url.toString());
    }

    @Override
    public void saveMigrateCode(String code) {

    }

    public void initWebView(){
        webView = (WebViewEx) activity.findViewById(R.id.netease_mpay_oversea__webview);
        boolean landscape = activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape);
        // Registration comes before loadUrl, so bridge calls from the page reach this listener.
        // The config carries the landscape flag, a fixed version string and the current debug
        // flag, and the session id comes from the login session.
        webView.registered(activity, SkinManager.getInstance().getDefaultSkin().resources, new Config(landscape, "a2.19.0", SdkContext.getInstance().isDebug()), SdkContext.getUserSettings().getSessionId(), this);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.loadUrl(paymentData.url);
        // Only in landscape does a helper watch orientation, and it refocuses the web view each
        // time the device turns back to landscape.
        if(activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape)) {
            orientationHelper = OrientationHelper.create(activity, new OrientationHelper.OrientationListener() {
                @Override
                public void onOrientationChanged(boolean landStatus) {
                    if (landStatus && webView != null) {
                        webView.requestFocus();
                    }
                }
            });
        }
    }

    protected void onBackClicked(){
        finishPayment();
    }

    protected void initViews() {
        // Loads the stored user for the current game id. getSDKToken treats a null result or an
        // empty token as no token.
        userInfo = new AccountLoader(activity, SdkContext.getInstance().getGameId()).userStore().load();
        activity.setContentView(R.layout.netease_mpay_oversea__web_content_view);
        progressBar = (ProgressBar) activity.findViewById(R.id.netease_mpay_oversea__loading);
        titleView = (TextView) activity.findViewById(R.id.netease_mpay_oversea__title_bar_title);

        ImageView back = (ImageView) activity.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        back.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                onBackClicked();
            }
        }.build());

        // The title stays blank until onReceivedTitle supplies one.
        titleView.setText("");
    }

    @Override
    public void onError(int errCode, String extraString) {
        Logger.log("onError:\ncode:" + errCode + "\nextraStr:" + extraString);
        // An empty extra string is replaced with the generic login error text.
        String errMsg = TextUtils.isEmpty(extraString) ? activity.getString(R.string.netease_mpay_oversea__user_center_login_error) : extraString;
        ErrorInfo error = new ErrorInfo(errCode, errMsg);
        // handleError here always throws. The page closes with 2003 when the thrown exception is
        // an ApiException2; otherwise it propagates to the caller.
        try {
            handleError(error);
        } catch (ApiException2 apiException2) {
            finishPayment();
        }
    }

    @Override
    public void onProgress(int progress) {
        Logger.log("onProgress " + progress);
        if (progressBar == null) {
            return;
        }
        // At 80 or more the bar hides. Below that it reappears if hidden and shows the value: for
        // example, 50 shows the bar at 50, and 85 hides it.
        if (progress >= 80) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    @Override
    public final void onReady() {
        Logger.log("enter");
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Logger.log("onReceivedTitle:" + title);
        titleView.setText(DrawableUtils.toDisplayText(title));
    }

    @Override
    public void saveToClipboard(String text) {
        boolean copyStatus = ClipboardHelper.copy(activity, text);
        // The copy result reaches the page as a JavaScript true or false literal.
        webView.loadUrl("javascript:NMOJSBridgeCommon.prototype.setCopyStatus(" + copyStatus + ");");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(TextUtils.isEmpty(url)){
            return false;
        }
        // The first whitelisted prefix that matches hands the URL to an external ACTION_VIEW
        // intent and returns true. If startActivity throws, or no prefix matches, it returns
        // false, and the web view loads the URL itself.
        for (String scheme: SdkContext.getUserSettings().getUrlSchemeWhitelist()) {
            if(url.startsWith(scheme)){
                Logger.log("jump to " + scheme);
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public final void toast(String msg) {
        DialogBuilder.create(activity, msg).show();
    }

    /**
     * Always throws. A subclass may override it to handle the error without closing the page.
     */
    public void handleError(ErrorInfo errInfo) throws ApiException2 {
        throw new ErrorException(errInfo);
    }
}
