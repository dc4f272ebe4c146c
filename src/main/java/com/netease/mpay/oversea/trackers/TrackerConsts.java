package com.netease.mpay.oversea.trackers;

/**
 * The analytics app key and secret the SDK reports under.
 */
public class TrackerConsts {
    public static final String TRACKER_APP_KEY = "mpay_oversea_sdk";
    /**
     * The secret goes to MCountAgent.getInstance, together with the app key passed to initialize.
     */
    public static final String TRACKER_APP_SECRET = "mpay_oversea_sdk_secret";
}
