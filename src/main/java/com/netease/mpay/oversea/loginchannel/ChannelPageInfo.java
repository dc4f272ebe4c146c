/*
 * Page configuration for the login-channel pages. The constructor passes the caller's name, title,
 * id and URL to PageInfo and fixes the remaining arguments. resolveClassName maps the three
 * channel page keys to the classes that get instantiated, and defers any other key to the parent.
 */
package com.netease.mpay.oversea.loginchannel;

import com.netease.mpay.oversea.ui.page.PageInfo;

/**
 * 登录渠道页面配置实现类
 */
public class ChannelPageInfo extends PageInfo {
    public ChannelPageInfo(String pageName, String pageTitle, int pageId, String pageUrl) {
        super(pageName, pageTitle, pageId, pageUrl, 1, 2, "", "", "", "", "", true);
    }

    /**
     * 根据页面key获取页面用于实例化的Class名
     * @return Class名
     */
    @Override
    protected String resolveClassName() {
        // key is compared with equals against the same names LoginPageFactory uses, so the match
        // is exact and case-sensitive.
        if (key.equals("channel_login_home")) {
            return LoginHomePage.class.getName();
        }
        if (key.equals("channel_login_more")) {
            return LoginMorePage.class.getName();
        }
        if (key.equals("channel_quick_login")) {
            return QuickLoginListFragment.class.getName();
        }
        return super.resolveClassName();
    }
}
