/*
 * Shows the web page of a user-center entry that has no page of its own, inside a WebViewPage
 * created per view. Closing, verification and login all just step back in the page manager; errors
 * only show a toast and keep the page open. The WebViewPage lives from createView until
 * onDestroyPage releases it.
 */
package com.netease.mpay.oversea.usercenter.pages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.account.model.LoginResult;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.WebViewPage;
import com.netease.mpay.oversea.ui.page.BasePage;

/**
 * The page of a user-center key the SDK has no page of its own for: the page's url shown inside
 * the SDK (keys opened in the browser never get here). Without a url only the loading view shows.
 */
public class DefaultPage extends BasePage {
    private WebViewPage webPage;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String url = pageInfo != null ? pageInfo.url : null;
        // No url means no web view is created at all, so onDestroyPage finds nothing to release.
        if (TextUtils.isEmpty(url)) {
            return SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__loading_layout, container, false);
        }
        webPage = new WebViewPage(activity);
        webPage.loadUrl(url);
        // Any result the web page reports only leaves this page; the verify token and login result
        // are not passed on.
        webPage.setListener(new WebViewPage.Listener() {
            @Override
            public void onClose() {
                pageManager.back();
            }

            @Override
            public void onVerify(String token) {
                pageManager.back();
            }

            @Override
            public void onError(int code, ErrorInfo errorInfo) {
                // The page stays up after an error, so the user can retry or go back.
                showToast(errorInfo.message);
            }

            @Override
            public void onLogin(LoginResult loginResult) {
                pageManager.back();
            }
        });
        // Null when the layout holds no WebViewEx; start then does nothing.
        View view = webPage.createView(R.layout.netease_mpay_oversea__web, container);
        webPage.start();
        return view;
    }

    @Override
    public void onDestroyPage() {
        // Cleared after destroying so a repeated destroy does nothing.
        if (webPage != null) {
            webPage.destroy();
            webPage = null;
        }
    }

    @Override
    public String getPageName() {
        return pageInfo != null ? pageInfo.key : null;
    }
}
