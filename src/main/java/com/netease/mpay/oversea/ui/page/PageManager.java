package com.netease.mpay.oversea.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.securemail.SecureMailSteps;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.usercenter.model.UserCenterConfig;
import com.netease.mpay.oversea.widget.DrawableUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PageManager {
    private Fragment fragment;
    private PageItem currentItem;
    private Activity activity;
    private HashMap<String, PageItem> itemMap;
    private ArrayList<String> tabOrder;
    private int containerId;
    /** The pages shown before the current one, oldest first; back() returns to the last. */
    private final ArrayList<PageItem> backStack = new ArrayList<PageItem>();

    //切换下一个页面
    public boolean switchTo(PageItem item) {
        // Returns true only when an in-app page was shown. External pages open a browser and
        // return false.
        if (item == null) return false;
        //跳转外部网页
        if (item.isExternal()) {
            openUrl(item.getUrl());
            return false;
        }
        else {
            showItem(item);
        }
        return true;
    }

    /**
     * Does nothing for null or for the key already shown. Each switch builds a new fragment and
     * removes the old one, so pages are not kept alive across tabs. The page left goes on the back
     * stack; showing a page that is on the stack drops it and everything above it.
     */
    public synchronized void showItem(PageItem item) {

        if (item == null || (this.currentItem != null && this.currentItem.key.equals(item.key))) return;

        DrawableUtils.onPageSwitch(this.activity);

        int stacked = indexInBackStack(item.key);
        if (stacked >= 0) {
            while (this.backStack.size() > stacked) {
                this.backStack.remove(this.backStack.size() - 1);
            }
        } else if (this.currentItem != null) {
            this.backStack.add(this.currentItem);
        }

        FragmentManager manager = ((FragmentActivity)this.activity).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        PageFragment fragment = new PageFragment.Builder().setPageItem(item).setPageManager(this).build(this.activity);

        if (this.fragment != null) {
            if (this.fragment != fragment) {
                transaction.remove(this.fragment);
            }
        }
        // A new fragment is never added yet, so in practice only the add branch runs.
        if (fragment.isAdded()) {
            transaction.show(fragment).commitAllowingStateLoss();
            fragment.showPage();
        }
        else {
            transaction.add(SkinManager.getInstance().mapResourceId(containerId), fragment);
            // Allows state loss so a switch after onSaveInstanceState does not throw; the
            // transaction may be lost if the activity is recreated.
            transaction.commitAllowingStateLoss();
        }

        //缓存item
        this.itemMap.put(item.key, item);
        this.fragment = fragment;
        this.currentItem = item;
    }

    public Fragment getFragment() {
        return this.fragment;
    }

    public HashMap<String, PageItem> getItemMap() {
        return this.itemMap;
    }

    public ArrayList<String> getTabOrder() {
        return this.tabOrder;
    }

    /**
     * Drops the activity and fragment refs; showItem or openUrl after this will fail.
     */
    public void release() {
        this.fragment = null;
        this.activity = null;
    }


    public PageManager(Activity activity) {
        this(activity, R.id.netease_mpay_oversea__uc_content);
    }

    public PageManager(Activity activity, int containerId) {
        this.activity = activity;
        this.itemMap = new HashMap<String, PageItem>();
        this.tabOrder = new ArrayList<String>();
        this.containerId = containerId;
    }

    private synchronized void openUrl(String url) {
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        try {
            this.activity.startActivity(intent);
        }
        catch (Exception e) {
        }
    }

    public boolean switchByName(String pageName) {
        PageItem item = this.itemMap.get(pageName);
        //默认切换到首页
        if (item == null) {
            item = this.itemMap.get("home");
        }
        return switchTo(item);
    }

    public void showDefault() {
        // Needs a current item; shows its parent tab by looking up tabName as a key.
        PageItem item = this.itemMap.get(this.currentItem.tabName);
        if (item != null) {
            showItem(item);
        }
    }

    public void load(UserCenterConfig response, TransmissionData.LoginData loginData) {
        if (response == null) return;
        for (PageInfo info : response.pages) {
            String uniqueKey = info.key;
            // A repeated key replaces the earlier item. The cache id comes from the key.
            itemMap.put(uniqueKey, new PageItem(SecureMailSteps.idForAction(uniqueKey), info, loginData));
        }
        // Replaces the tab list object, so lists already taken from getTabOrder stay old.
        this.tabOrder = response.tabs;
    }

    /**
     * Shows the page before the current one; with none, the current page's parent tab.
     */
    public void back() {
        if (this.backStack.isEmpty()) {
            showDefault();
        } else {
            showItem(this.backStack.get(this.backStack.size() - 1));
        }
    }

    /**
     * Returns to the page with the key, the one a flow of pages started from, dropping the pages
     * shown since. A key not on the back stack is looked up among the loaded pages; an unknown key
     * does nothing.
     */
    public void backTo(String key) {
        int stacked = indexInBackStack(key);
        if (stacked >= 0) {
            showItem(this.backStack.get(stacked));
        } else if (key != null && this.itemMap.containsKey(key)) {
            switchTo(this.itemMap.get(key));
        }
    }

    private int indexInBackStack(String key) {
        for (int i = 0; i < this.backStack.size(); i++) {
            if (this.backStack.get(i).key.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    public PageItem getCurrentItem() {
        return this.currentItem;
    }

    public PageItem getItem(String key) {
        return this.itemMap.get(key);
    }



}
