/*
 * Maps a page key from the user-center config to the fully qualified class name that
 * BasePage.create instantiates. PageInfo calls it once when it is built and stores the result as
 * its className.
 */
package com.netease.mpay.oversea.ui.page;

import com.netease.mpay.oversea.lvu.page.AgeRegionPage;
import com.netease.mpay.oversea.securemail.SecurityMailCodeInput;
import com.netease.mpay.oversea.securemail.SecureMailHomeFragment;
import com.netease.mpay.oversea.securemail.SecurityMailInputFragment;
import com.netease.mpay.oversea.securemail.SecurityResultFragment;
import com.netease.mpay.oversea.bind.account.BindAccountFragment;
import com.netease.mpay.oversea.usercenter.pages.DefaultPage;
import com.netease.mpay.oversea.bind.account.LoadingFragment;
import com.netease.mpay.oversea.usercenter.pages.NewGamePage;
import com.netease.mpay.oversea.bind.account.SwitchAccountPage;
import com.netease.mpay.oversea.bind.account.UserCenterFragment;

public class PageClassResolver {
    /**
     * key must be non-null, because every branch calls key.equals. Five keys ("restore_account",
     * "setting", "unbind", "security_input_mail", "modify") share SecurityMailInputFragment. Any
     * key not listed falls through to DefaultPage, so "unbind" maps to SecurityMailInputFragment
     * and "profile" to DefaultPage.
     */
    public static String resolveClassName(String key) {
        return key.equals("home")
                ? UserCenterFragment.class.getName() :
                key.equals("switch")
                ? SwitchAccountPage.class.getName()
                : key.equals("new_game")
                ? NewGamePage.class.getName()
                : key.equals("bind")
                ? BindAccountFragment.class.getName()
                : key.equals("loading")
                ? LoadingFragment.class.getName()
                : key.equals("security_email")
                ? SecureMailHomeFragment.class.getName()
                : key.equals("restore_account") || key.equals("setting") || key.equals("unbind") || key.equals("security_input_mail") || key.equals("modify")
                ? SecurityMailInputFragment.class.getName()
                : key.equals("security_input_code")
                ? SecurityMailCodeInput.class.getName()
                : key.equals("security_result")
                ? SecurityResultFragment.class.getName()
                : key.equals("lvu_person_info")
                ? AgeRegionPage.class.getName()
                : DefaultPage.class.getName();
    }
}
