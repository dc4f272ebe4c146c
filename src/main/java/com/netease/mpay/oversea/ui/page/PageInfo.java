/*
 * Describes one user-center page read from config JSON. parse reads each field with defaults and
 * prefetches the three icon images. It then recurses into the "entrance" children and appends
 * every page with a key to one flat output list, with children before their parent. The class to
 * instantiate is resolved from the key at construction. tabName and entrances stay mutable after
 * parsing.
 */
package com.netease.mpay.oversea.ui.page;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.netease.mpay.oversea.context.SdkContext;

public class PageInfo {

    //关键字段
    public final String key;
    /**
     * PageItem.setVisible applies visibility changes only when status is 2.
     */
    public final int status;
    //图片
    public final String icon;
    //选中图片
    public final String iconPressed;
    public final String iconDisabled;
    //外部跳转网址
    public final String url;
    /**
     * PageItem.isEmailPage passes this to SecureMailSteps.isKnownStep to pick the mail background
     * prefix.
     */
    public final int type;
    //父节点
    public String tabName;
    //文字
    public final String text;
    //是否强制显示
    public final boolean forceShow;
    //3:外部浏览器
    public final int openMethod;
    //子节点
    public ArrayList<String> entrances;
    public final String className;

    /**
     * key must be non-null, because className is resolved from it here. entrances starts empty and
     * is filled by parse.
     */
    public PageInfo(String key, String tabName, int type, String text, int status, int openMethod,String unablePrompt, String icon, String iconPressed, String iconDisabled, String url, boolean forceShow) {
        this.key = key;
        this.icon = icon;
        this.iconPressed = iconPressed;
        this.url = url;
        this.type = type;
        this.tabName = tabName;
        this.status = status;
        this.text = text;
        this.iconDisabled = iconDisabled;
        this.forceShow = forceShow;
        this.openMethod = openMethod;
        this.entrances = new ArrayList<String>();
        this.className = resolveClassName();
    }

    /**
     * Example with tabName "": for {"key":"home","entrance":[{"key":"bind"},{"text":"x"}]}, "bind"
     * is parsed with tabName "home" and added to outputArray first. The second child has no key
     * and is skipped. home's entrances becomes ["bind"], and home is added last, so outputArray
     * holds [bind, home].
     */
    public static PageInfo parse(String tabName, JSONObject object, ArrayList<PageInfo> outputArray) {

        if (object == null) {
            return null;
        }

        String icon = object.optString("icon");
        // Images are prefetched before the key check, so entries later dropped for an empty key
        // still request their icons.
        SdkContext.getUserSettings().prefetchImage(icon);

        String iconPressed = object.optString("icon_pressed");
        SdkContext.getUserSettings().prefetchImage(iconPressed);

        String iconDisabled = object.optString("icon_disabled");
        SdkContext.getUserSettings().prefetchImage(iconDisabled);

        String url = object.optString("url");
        int status = object.optInt("status");
        int type = object.optInt("type");
        // open_method defaults to 2 and force_show defaults to true when absent.
        int openMethod = object.optInt("open_method", 2);

        String key = object.optString("key");
        String text = object.optString("text");
        String unablePrompt = object.optString("unable_prompt");
        boolean forceShow = object.optBoolean("force_show", true);

        if (TextUtils.isEmpty(key)) {
            return null;
        }
        PageInfo item = new PageInfo(key, tabName, type, text, status, openMethod, unablePrompt, icon, iconPressed, iconDisabled, url, forceShow);

        try {
            JSONArray entranceList = object.optJSONArray("entrance");
            if (entranceList != null) {
                int size = entranceList.length();
                for (int i = 0; i < size; ++i) {
                    // getJSONObject throws if an element is not an object. The catch then ends the
                    // loop, but the parent page is still added with the entrances collected so
                    // far.
                    JSONObject entrance = entranceList.getJSONObject(i);
                    PageInfo entranceItem = parse(key, entrance, outputArray);
                    if (entranceItem != null) {
                        item.entrances.add(entranceItem.key);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(key)) return null;

        outputArray.add(item);
        return item;
    }

    public static PageInfo createLoading() {
        // Placeholder page with key "loading", status 1, open method 2, forceShow true and an
        // empty tabName.
        return new PageInfo("loading", "", -1, "", 1, 2, "", "", "", "", "", true);
    }

    public boolean isOpenInBrowser() {
        // Only open method 3 sends the page to an external browser.
        return (this.openMethod == 3);
    }

    public static boolean isEmailPage(String key) {
        // Returns false for null or empty keys as well as for keys without the "hydra_email_"
        // prefix.
        return !TextUtils.isEmpty(key) && key.startsWith("hydra_email_");
    }

    protected String resolveClassName() {
        return PageClassResolver.resolveClassName(this.key);
    }
}
