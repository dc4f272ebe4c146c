/*
 * Fragment that hosts one BasePage. The Builder stores the manager and item, then attaches the
 * page at once by building the BasePage named by the item's class name. onCreateView returns the
 * page's view, or finishes the activity when no page could be built. Lifecycle, key, touch,
 * activity-result and show/hide calls reach the page only when it exists. onResume also reports
 * the page name to MpayActivity and to the tracker.
 */
package com.netease.mpay.oversea.ui.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.netease.mpay.oversea.MpayActivity;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.widget.log.Logger;

public class PageFragment extends Fragment {
    protected PageItem pageItem;
    private PageManager pageManager;
    private BasePage page;
    private Activity activity;


    public static class Builder {
        private PageItem pageItem;
        private PageManager pageManager;

        public Builder() {}

        public Builder setPageItem(PageItem pageItem) {
            this.pageItem = pageItem;
            return this;
        }

        public Builder setPageManager(PageManager manager) {
            this.pageManager = manager;
            return this;
        }

        public PageFragment build(Activity activity) {
            // setup must come before attachPage, because attachPage reads pageItem and
            // pageManager.
            PageFragment page = new PageFragment().setup(this.pageManager, this.pageItem);
            page.attachPage(activity);
            return page;
        }
    }

    public void hidePage() {
        if (this.page != null) {
            this.page.onHide();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if (this.page != null) {
            this.page.onActivityResult(reqCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Does nothing if the page was already attached by the Builder. If attaching fails, for
        // example because pageItem is null, page stays null. The hosting activity is then finished
        // unless it is null or already finishing, and no view is returned.
        attachPage(this.activity);
        if (this.page != null) {
            return this.page.createView(inflater, container, savedInstanceState);
        }
        else {
            if (this.activity != null && !this.activity.isFinishing()) {
                this.activity.finish();
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView also calls onDestroyPage, so a page whose view and fragment are both torn
        // down receives it twice.
        if (this.page != null) {
            this.page.onDestroyPage();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.page != null) {
            this.page.onDestroyPage();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.log(hidden + "");
        if (this.page != null) {
            this.page.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.page != null) {
            this.page.onResumePage();
            // The name is set on MpayActivity even when it is null or empty; only tracking is
            // skipped for an empty name.
            String pageName = this.page.getPageName();
            if (this.activity instanceof MpayActivity) {
                ((MpayActivity)this.activity).setPageName(pageName);
            }
            if (!TextUtils.isEmpty(pageName)) {
                Tracker.getInstance().trackPage(this.activity, pageName);
            }
        }
    }

    /**
     * Only the first call builds the page; later calls keep the existing page and the activity
     * from that first call. A null result from create, or a null pageItem, raises an exception
     * here that is caught and leaves page null.
     */
    private void attachPage(Activity activity) {
        if (this.page == null) {
            this.activity = activity;
            try {
                this.page = BasePage.create(activity, this.pageManager, this.pageItem.getClassName()).bindItem(this.pageItem);
            }
            catch (Exception e) {
                this.page = null;
            }
        }
    }

    public void onKeyEvent(KeyEvent event) {
        if (this.page != null) {
            this.page.onKeyEvent(event);
        }
    }


    public void showPage() {
        if (this.page != null) {
            this.page.onShow();
        }
    }

    public void onTouchEvent(MotionEvent event) {
        if (this.page != null) {
            this.page.onTouchEvent(event);
        }
    }

    /**
     * Returns this for chaining. The Builder calls it before attachPage.
     */
    public PageFragment setup(PageManager manager, PageItem bindItem) {
        this.pageItem = bindItem;
        this.pageManager = manager;
        return this;
    }

}
