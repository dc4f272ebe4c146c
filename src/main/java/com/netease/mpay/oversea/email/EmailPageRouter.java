/*
 * Extends EmailLoginParams so that email pages can be found by name. resolveClassName compares the
 * page key against fixed strings and returns the class name of the page to create, falling back to
 * the parent's lookup for any other key.
 */
package com.netease.mpay.oversea.email;

import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.login.email.EmailLoginParams;
import com.netease.mpay.oversea.thirdapi.ThirdApiCallback;

public class EmailPageRouter extends EmailLoginParams {
    public EmailPageRouter(String tabName, String title, String account, int loginType, String version, AccountSession loginInfo, ThirdApiCallback handler) {
        super(tabName, title, account, loginType, version, loginInfo, handler);
    }

    // Maps the page name to the class of the page shown for it.
    @Override
    protected String resolveClassName() {
        // Matching uses equals, so a key must match its string exactly, character for character,
        // including case.
        if (key.equals("hydra_email_login")) {
            return EmailLoginFragment.class.getName();
        } else if (key.equals("hydra_email_register")) {
            return EmailRegisterPage.class.getName();
        } else if (key.equals("hydra_email_password_reset")) {
            return EmailLoginPage.class.getName();
        } else if (key.equals("hydra_email_password_new")) {
            return EmailPasswordSetPage.class.getName();
        } else if (key.equals("hydra_email_verify")) {
            return EmailVerifyFragment.class.getName();
        } else if (key.equals("hydra_email_result ")) {
            return EmailLoginResultFragment.class.getName();
        }
        return super.resolveClassName();
    }
}
