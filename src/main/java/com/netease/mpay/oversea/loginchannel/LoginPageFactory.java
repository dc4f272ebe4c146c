/*
 * Creates the PageItem for each login-channel page, using ids 300, 301 and 302 both for the item
 * and for its ChannelPageInfo. The page name given here is the key that ChannelPageInfo maps to
 * the page class. The listener attached to each item is what those pages reach through
 * pageItem.actionListener.
 */
package com.netease.mpay.oversea.loginchannel;

import com.netease.mpay.oversea.ui.LoginFragment;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.page.PageInfo;
import com.netease.mpay.oversea.ui.page.PageItem;

/**
 * 登录方式页面对象工厂类
 */
public class LoginPageFactory {
    public static PageItem createHomePage(TransmissionData.LoginData loginData, LoginFragment.LoginListener loginListener){
        PageItem pageItem = new PageItem(300, createPageInfo("channel_login_home", "", "", 300), loginData);
        pageItem.actionListener = loginListener;
        return pageItem;
    }
    public static PageItem createMorePage(TransmissionData.LoginData loginData, LoginFragment.LoginListener loginListener){
        // The more and quick-login pages pass "channel_login_home" as their second argument, which
        // createPageInfo forwards into ChannelPageInfo.
        PageItem pageItem = new PageItem(301, createPageInfo("channel_login_more", "channel_login_home", "", 301), loginData);
        pageItem.actionListener = loginListener;
        return pageItem;
    }
    public static PageItem createQuickLoginPage(TransmissionData.LoginData loginData, LoginFragment.LoginListener loginListener){
        PageItem pageItem = new PageItem(302, createPageInfo("channel_quick_login", "channel_login_home", "", 302), loginData);
        pageItem.actionListener = loginListener;
        return pageItem;
    }
    /**
     * Arguments are forwarded in a different order from this method's parameters: pageUrl goes
     * into the second slot and dsl into the fourth.
     */
    public static PageInfo createPageInfo(String pageName, String pageUrl, String dsl, int pageId){
        return new ChannelPageInfo(pageName, pageUrl, pageId, dsl);
    }
}
