/*
 * Hosts the pages of one flow inside an activity. onCreate dismisses any shared loading dialog,
 * sets the content layout, creates a PageManager and opens the page whose key arrives in the
 * intent extra "NAV_CONTENT". Before any page opens, the region list in user settings must be
 * non-empty: if it is missing it is fetched and stored first. A failed fetch, or a key PageFactory
 * does not know, ends the activity with RESULT_CANCELED. Back presses, key and touch events and
 * activity results are passed to the PageManager's current fragment.
 */
package com.netease.mpay.oversea.lvu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.net.TaskCallback;
import com.netease.mpay.oversea.lvu.model.RegionListResult;
import com.netease.mpay.oversea.lvu.request.RegionListRequest;
import com.netease.mpay.oversea.ui.BaseActivityPage;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.page.PageFragment;
import com.netease.mpay.oversea.ui.page.PageItem;
import com.netease.mpay.oversea.ui.page.PageManager;
import com.netease.mpay.oversea.widget.LoadingDialog;

public class LvuPageController extends BaseActivityPage {
    /**
     * Null until onCreate runs, which is why every forwarding method checks it before use.
     */
    private PageManager pageHost;
    protected TransmissionData.LoginData loginData;

    public LvuPageController(Activity activity, TransmissionData.LoginData loginData) {
        super(activity);
        this.loginData = loginData;
    }

    /**
     * Builds the page with an empty tag. PageFactory returns null for any key other than its four
     * known ones, and then the activity is cancelled with an empty result intent.
     */
    private void openPage(String key) {
        PageItem pageItem = PageFactory.createItem(key, "", loginData);
        if (pageItem != null) {
            pageHost.switchTo(pageItem);
        } else {
            Intent data = new Intent();
            activity.setResult(Activity.RESULT_CANCELED, data);
            activity.finish();
        }
    }

    private void showPage(String navContent) {
        ensureRegionThenOpen(navContent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoadingDialog.getInstance().dismiss();
        Intent intent = activity.getIntent();
        String navContent = intent.getStringExtra("NAV_CONTENT");
        activity.setContentView(R.layout.netease_mpay_oversea__lvu_content);
        pageHost = new PageManager(activity);
        showPage(navContent);
    }

    @Override
    public boolean onBackPressed() {
        if (pageHost != null) {
            if (pageHost.getFragment() != null) {
                ((PageFragment) pageHost.getFragment()).hidePage();
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageHost != null) {
            pageHost.release();
        }
    }

    /**
     * Pages read the region list from user settings, and AgeRegionPage indexes into it while
     * building its view. So a null or empty list is fetched and stored first, and the page opens
     * only from the success callback.
     */
    private void ensureRegionThenOpen(String navContent) {
        if (SdkContext.getUserSettings().getRegions() == null || SdkContext.getUserSettings().getRegions().isEmpty()) {
            new RegionListRequest(activity, new TaskCallback<RegionListResult>() {
                @Override
                public void onSuccess(RegionListResult response) {
                    SdkContext.getUserSettings().setRegions(response.regions);
                    openPage(navContent);
                }

                @Override
                public void onFailure(int error_code, ErrorInfo errorInfo) {
                    // Without regions no page can be shown, so a failed fetch cancels the
                    // activity.
                    Intent data = new Intent();
                    activity.setResult(Activity.RESULT_CANCELED, data);
                    activity.finish();
                }
            }).execute();
        } else {
            openPage(navContent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pageHost != null) {
            if (pageHost.getFragment() != null) {
                pageHost.getFragment().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onKeyEvent(KeyEvent event) {
        if (pageHost != null) {
            if (pageHost.getFragment() != null) {
                ((PageFragment) pageHost.getFragment()).onKeyEvent(event);
            }
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (pageHost != null) {
            if (pageHost.getFragment() != null) {
                ((PageFragment) pageHost.getFragment()).onTouchEvent(event);
            }
        }
    }
}
