/*
 * Keeps the views of tracked pages hooked for event capture by following the activity lifecycle.
 * When an activity resumes that reports this instance's appKey and libTag and is not ignored, a
 * global layout listener goes on its decor view. Each layout pass then hands the whole view tree
 * to the shared ViewEventHooker. On pause the listener is taken off again, so hooking runs only
 * while that page is in front. The constructor registers the page hooker under the same appKey and
 * libTag, and hookView needs that before it does anything.
 */
package com.netease.mcount.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.RequiresApi;
import android.view.View;
import android.view.ViewTreeObserver;

import com.netease.mcount.util.CommonUtils2;

import java.util.HashMap;

/**
 * Activity lifecycle callbacks exist from API 14, hence the minimum level.
 */
@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class PageTrackingCallbacks implements Application.ActivityLifecycleCallbacks {

    private String appKey;
    private String libTag;
    /**
     * Holds the listener attached to each resumed activity, so that exact instance can be removed
     * again on pause.
     */
    private HashMap<Activity, ViewTreeObserver.OnGlobalLayoutListener> layoutListeners;

    public PageTrackingCallbacks(String appKey, String libTag, PageHooker hooker) {
        this.appKey = appKey;
        this.libTag = libTag;
        layoutListeners = new HashMap<>();

        ViewEventHooker.getInstance().registerHooker(appKey, libTag, hooker);
    }

    private void attachLayoutListener(final Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass, so views added after resume are hooked too; views
                // whose listeners are already wrapped are left alone by ViewEventHooker.
                ViewEventHooker.getInstance().hookView(appKey, libTag, decorView);
            }
        };
        layoutListeners.put(activity, layoutListener);
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void detachLayoutListener(Activity activity) {
        // The map entry is removed first, so a second pause, or a pause of an activity that never
        // attached, returns without touching its window.
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = layoutListeners.remove(activity);
        if (layoutListener == null) {
            return;
        }
        try {
            // removeOnGlobalLayoutListener exists from API 16; older releases only offer the
            // deprecated removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        } catch (Exception e) {
            CommonUtils2.logException(e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof ITrackerHelper) {
            ITrackerHelper helper = (ITrackerHelper) activity;

            // A null appKey or libTag never matches, so such an instance hooks no activity;
            // activities reporting another key or tag are skipped as well.
            if (appKey == null || !appKey.equals(helper.getAppKey())) {
                return;
            }

            if (libTag == null || !libTag.equals(helper.getLibTag())) {
                return;
            }

            if (!helper.isIgnored()) {
                CommonUtils2.log(appKey, libTag, "onResume: pageName = " + helper.getTrackName(activity));
                attachLayoutListener(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        detachLayoutListener(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
