/*
 * Tells the page system which class renders each e-mail flow page. All constructor arguments pass
 * unchanged to EmailLoginParams; the only override is resolveClassName, a chain of exact key
 * comparisons.
 */
package com.netease.mpay.oversea.account.email;

import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.login.email.EmailLoginParams;
import com.netease.mpay.oversea.thirdapi.ThirdApiCallback;

public class EmailPageResolver extends EmailLoginParams {
    public EmailPageResolver(String tabName, String backPageTabHint, String title, int type, String text, AccountSession loginInfo, ThirdApiCallback handler) {
        super(tabName, backPageTabHint, title, type, text, loginInfo, handler);
    }

    /**
     * The register key resolves to a page in the com.netease.mpay.oversea.email package, while the
     * other five classes come from this package. The reset key maps to PasswordSetPage and the
     * new-password key maps to NewPasswordPage.
     */
    @Override
    protected String resolveClassName() {
        // Page keys are matched exactly, including the trailing space of the result tab. Unknown
        // names fall back to the base class lookup.
        return key.equals("hydra_email_login") ? EmailLoginFragment.class.getName() :
                key.equals("hydra_email_register") ? com.netease.mpay.oversea.email.EmailRegisterPage.class.getName() :
                        key.equals("hydra_email_password_reset") ? PasswordSetPage.class.getName() :
                                key.equals("hydra_email_password_new") ? NewPasswordPage.class.getName() :
                                        key.equals("hydra_email_verify") ? EmailVerifyPage.class.getName() :
                                                key.equals("hydra_email_result ") ? EmailLoginResultFragment.class.getName() :
                                                        super.resolveClassName();
    }
}
