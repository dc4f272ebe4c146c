package com.netease.mcount.listener;

import android.content.Context;

import java.util.Map;

/**
 * Implemented by an Activity whose pages are tracked: the page is tracked only when its app key and
 * lib tag match the agent's and it is not ignored.
 */
public interface ITrackerHelper {
    String getAppKey();

    /**
     * ClickTracker compares the lib tag with its appSecret, not with its appKey.
     */
    String getLibTag();

    boolean isIgnored();

    String getTrackName(Context context);

    Map<String, Object> getTrackProperties(Context context);
}
