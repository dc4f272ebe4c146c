package com.netease.mpay.oversea.usercenter.model;

import com.netease.mpay.oversea.ui.page.PageInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user center the account server describes: its tabs in order, and every page (tabs and the
 * entries under them).
 */
public class UserCenterConfig {
    public final ArrayList<PageInfo> pages = new ArrayList<PageInfo>();
    public final ArrayList<String> tabs = new ArrayList<String>();

    /**
     * Reads the server's tab list: each tab object and its "entrance" children become pages, and
     * the tabs keep their order. Tabs without a key are dropped.
     */
    public static UserCenterConfig parse(JSONArray tabList) {
        UserCenterConfig config = new UserCenterConfig();
        if (tabList == null) {
            return config;
        }
        for (int i = 0; i < tabList.length(); i++) {
            // A non-object element becomes null and is passed on as it is.
            JSONObject tab = tabList.optJSONObject(i);
            PageInfo info = PageInfo.parse("", tab, config.pages);
            // Only tabs that PageInfo accepts enter tabs, in server order. Their pages are added
            // to config.pages by PageInfo.parse itself.
            if (info != null) {
                config.tabs.add(info.key);
            }
        }
        return config;
    }
}
