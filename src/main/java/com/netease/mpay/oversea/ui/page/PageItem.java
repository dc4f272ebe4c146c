/*
 * Runtime state of one page or tab, built from a PageInfo plus login data. It copies the key,
 * class name, text and tab name, and picks a background prefix for security-mail pages, pages
 * under the home tab, or other tabs. It also records whether the tab starts visible. Clicks go
 * through a SafeClickListener to the selection listener, and numeric actions are routed to an
 * optional ItemActionListener.
 */
package com.netease.mpay.oversea.ui.page;

import android.view.View;

import com.netease.mpay.oversea.securemail.SecureMailSteps;
import com.netease.mpay.oversea.ui.LoginFragment;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.SafeClickListener;

public class PageItem {

    //class name
    private String className;
    private PageInfo pageConfig;
    private TransmissionData.LoginData loginData;

    public String key;
    public String tabName;
    public String text;
    public boolean pinned;
    public boolean checked;
    public boolean initialVisible;
    public int cacheId;
    public LoginFragment.LoginListener actionListener;
    public OnItemClickListener pageInfo;
    public OnItemSelectedListener listener;
    public View.OnClickListener clickListener;
    public boolean loaded;
    public ItemActionListener manager;
    public PageBackground background;
    public boolean visible;
    public boolean codeSent;

    public interface OnItemSelectedListener {
        void onItemSelected(PageItem item);
    }

    public interface OnItemClickListener {
        void onClick(View button);
    }

    /**
     * dispatchAction only asks canHandle; notifyAction is what calls handle.
     */
    public interface ItemActionListener {
        boolean canHandle(int action);
        void handle(int action);
    }


    /**
     * Builds the loading placeholder with cacheId 0.
     */
    public static PageItem create(TransmissionData.LoginData loginData) {
        return new PageItem(0, PageInfo.createLoading(), loginData);
    }

    /**
     * pageConfig and its tabName must be non-null. A config whose type SecureMailSteps knows gets
     * the security-email prefix. A tabName of "home" gets the home prefix, and anything else,
     * including the loading page's empty tabName, gets the tab prefix.
     */
    public PageItem(int cacheId, PageInfo pageConfig, TransmissionData.LoginData loginData) {
        this.checked = false;
        this.loaded = false;
        this.pageConfig = pageConfig;
        this.loginData = loginData;
        this.cacheId = cacheId;
        key = pageConfig.key;
        className = pageConfig.className;
        text = pageConfig.text;
        tabName = pageConfig.tabName;

        if (this.isEmailPage()) {
            background =  new PageBackground("netease_mpay_oversea__usercenter_security_email_", pageConfig);
        }
        else if (tabName.equals("home")) {
            background =  new PageBackground("netease_mpay_oversea__usercenter_home_", pageConfig);
        }
        else {
            background =  new PageBackground("netease_mpay_oversea__usercenter_tab_", pageConfig);
        }

        // initialVisible keeps the background's lookup result, while visible starts true and
        // changes only through setVisible.
        initialVisible = background.visible;
        checked = false;
        visible = true;

        clickListener = new SafeClickListener() {
            @Override
            protected void onSafeClick(View it) {
                // listener is read at click time, so it can be assigned after construction; until
                // then, clicks do nothing.
                if (listener != null) {
                    listener.onItemSelected(PageItem.this);
                }
            }
        }.build();

    }

    public PageInfo getPageConfig() {
        return this.pageConfig;
    }

    public String getClassName() {
        return this.className;
    }

    public String getUrl() {
        return this.pageConfig.url;
    }

    public boolean isExternal() {
        return this.pageConfig.isOpenInBrowser();
    }

    public boolean isEmailPage() {
        return SecureMailSteps.isKnownStep(pageConfig.type);
    }

    //设置是否被显示
    public void setVisible(boolean visible) {
        // The change is applied only when the config status is 2; for any other status, visible
        // keeps its current value.
        if (this.pageConfig.status == 2) {
            this.visible = visible;
        }
    }

    /**
     * Returns false when there is no manager. It never runs the action itself.
     */
    public boolean dispatchAction(int action) {
        boolean handled = false;
        if (this.manager != null) {
            handled = this.manager.canHandle(action);
        }
        return handled;
    }

    public void notifyAction(int action) {
        if (this.manager != null) {
            this.manager.handle(action);
        }
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
        // Writes through to the shared PageInfo, so anything else holding that config sees the new
        // tab name.
        this.getPageConfig().tabName = tabName;
    }

    public TransmissionData.LoginData getLoginData() {
        return this.loginData;
    }

}
