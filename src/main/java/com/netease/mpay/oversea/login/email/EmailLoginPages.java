/*
 * Factory for the PageItems of the e-mail login flow: login, register, verify, reset password, new
 * password and result. Each builder calls createEmailParams with a tab name, a back-page hint, the
 * flow title, the text to show, a page type, and an optional session and callback. It then wraps
 * the params in a PageItem that carries the same page type and the LoginData. The verify,
 * new-password and result builders copy the session, callback, e-mail and password from the
 * previous page's params, which carries the user's input and the login result forward.
 */
package com.netease.mpay.oversea.login.email;

import android.content.Context;

import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.email.EmailPageRouter;
import com.netease.mpay.oversea.thirdapi.ThirdApiCallback;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.page.PageItem;

public class EmailLoginPages {
    /**
     * The back hint is fixed to the login tab. Title and callback come from the login page's
     * params, and there is no session yet.
     */
    public static PageItem newRegisterPage(Context context, TransmissionData.LoginData loginData, EmailLoginParams params) {
        EmailLoginParams registerParams = createEmailParams(loginData.request, "hydra_email_register", "hydra_email_login", params.getTitle(), context.getString(R.string.netease_mpay_oversea__register_email_title), 501, null, params.getHandler());
        return new PageItem(501, registerParams, loginData);
    }

    /**
     * Entry point of the flow. The caller supplies the back hint and callback; the session starts
     * as null.
     */
    public static PageItem newLoginPage(Context context, String backPageTabHint, String title, TransmissionData.LoginData loginData, ThirdApiCallback cb) {
        EmailLoginParams params = createEmailParams(loginData.request, "hydra_email_login", backPageTabHint, title, context.getString(R.string.netease_mpay_oversea__login_email_title), 500, null, cb);
        return new PageItem(500, params, loginData);
    }

    /**
     * Delegates to newVerifyPage and takes the session, callback, e-mail and password from the
     * earlier params.
     */
    public static PageItem newVerifyPageFromParams(Context context, String backPageTabHint, String title, TransmissionData.LoginData loginData, EmailLoginParams preParams) {
        return newVerifyPage(context, backPageTabHint, title,
                loginData, preParams.getLoginInfo(), preParams.getHandler(), preParams.getEmail(), preParams.getPassword());
    }

    public static PageItem newResultPage(Context context, String backPageTabHint, String title, TransmissionData.LoginData loginData, EmailLoginParams preParams) {
        // The tab name ends in a space. It must match the key in EmailPageRouter character for
        // character, or the resolver falls through to the default class. The text is taken over
        // from the previous page.
        EmailLoginParams params = createEmailParams(loginData.request, "hydra_email_result ", backPageTabHint, title, preParams.text, 505, preParams.getLoginInfo(), preParams.getHandler());
        // The constructor has no slot for e-mail and password, so they are copied after it runs.
        params.setEmailAndPassword(preParams.getEmail(), preParams.getPassword());
        return new PageItem(505, params, loginData);
    }

    /**
     * Same tab and page type as newRegisterPage, but the caller supplies the back hint and
     * callback directly, and the text is the e-mail account channel name.
     */
    public static PageItem newAccountRegisterPage(Context context, String backPageTabHint, String title, TransmissionData.LoginData loginData, ThirdApiCallback cb) {
        EmailLoginParams registerParams = createEmailParams(loginData.request, "hydra_email_register", backPageTabHint, title, context.getString(R.string.netease_mpay_oversea__hydra_email_account), 501, null, cb);
        return new PageItem(501, registerParams, loginData);
    }

    /**
     * Starts a fresh branch: the back hint is fixed to the login tab and the page carries no
     * session, e-mail or password.
     */
    public static PageItem newResetPasswordPage(Context context, String title, TransmissionData.LoginData loginData, ThirdApiCallback cb) {
        EmailLoginParams params = createEmailParams(loginData.request, "hydra_email_password_reset", "hydra_email_login", title, context.getString(R.string.netease_mpay_oversea__reset_password), 503, null, cb);
        return new PageItem(503, params, loginData);
    }

    public static PageItem newNewPasswordPage(Context context, String backPageTabHint, String title, TransmissionData.LoginData loginData, EmailLoginParams preParams) {
        EmailLoginParams params = createEmailParams(loginData.request, "hydra_email_password_new", backPageTabHint, title, context.getString(R.string.netease_mpay_oversea__reset_password), 504, preParams.getLoginInfo(), preParams.getHandler());
        // The e-mail and password from the reset step travel with the page, so the new-password
        // page can use them.
        params.setEmailAndPassword(preParams.getEmail(), preParams.getPassword());
        return new PageItem(504, params, loginData);
    }

    public static PageItem newVerifyPage(Context context, String backPageTabHint, String title, TransmissionData.LoginData loginData, AccountSession loginInfo, ThirdApiCallback cb, String email, String password) {
        EmailLoginParams params = createEmailParams(loginData.request, "hydra_email_verify", backPageTabHint, title, context.getString(R.string.netease_mpay_oversea__verify_email_title), 502, loginInfo, cb);
        // The e-mail and password are set after construction, as in the other builders that carry
        // input.
        params.setEmailAndPassword(email, password);
        return new PageItem(502, params, loginData);
    }

    /**
     * The params subclass decides which page classes the tab names resolve to: every login type
     * uses the e-mail pages of the email package (the fuller set, with the register page).
     */
    public static EmailLoginParams createEmailParams(LoginType type, String tabName, String backPageTabHint, String title, String text,
                                                     int pageType, AccountSession info, ThirdApiCallback cb) {
        // The type argument is not used here, so every call returns an EmailPageRouter; pageType
        // becomes the params' type.
        return new EmailPageRouter(tabName, backPageTabHint, title, pageType, text, info, cb);
    }
}
