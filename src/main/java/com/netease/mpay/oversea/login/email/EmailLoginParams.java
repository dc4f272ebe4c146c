/*
 * Page info for the e-mail flow. It carries the flow title, the caller's callback, the entered
 * e-mail and password, and the login session from page to page. The constructor fixes the
 * remaining PageInfo arguments to constants. The e-mail and password change only through
 * setEmailAndPassword and stay null until it is called.
 */
package com.netease.mpay.oversea.login.email;

import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.thirdapi.ThirdApiCallback;
import com.netease.mpay.oversea.ui.page.PageInfo;

public class EmailLoginParams extends PageInfo {

    /**
     * Used as the backTo target that closes the flow, and passed to every later page built from
     * these params.
     */
    private String title;


    private ThirdApiCallback handler;

    private String email;
    private String password;
    private AccountSession loginInfo;

    /**
     * info is null for pages built before any login; it is set later through setLoginInfo.
     */
    public EmailLoginParams(String tabName, String backPageTabHint, String title, int type, String text, AccountSession info, ThirdApiCallback cb) {
        super(tabName, backPageTabHint, type, text, 1, 2, "", "", "",
                "", "", true);
        this.title = title;
        this.loginInfo = info;
        this.handler = cb;
    }

    public void setLoginInfo(AccountSession loginInfo) {
        this.loginInfo = loginInfo;
    }

    public ThirdApiCallback getHandler() {
        return handler;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getTitle() {
        return title;
    }

    public AccountSession getLoginInfo() {
        return loginInfo;
    }

    public void setEmailAndPassword(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
