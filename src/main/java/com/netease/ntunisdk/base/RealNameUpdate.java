package com.netease.ntunisdk.base;

import com.netease.ntunisdk.base.feature.FeatureMd5Listener;

import org.json.JSONObject;

/**
 * The real-name settings of the feature config (all.json), fetched for checkRealName.
 */
public final class RealNameUpdate {

    /** Gets the feature config that holds the real-name settings. */
    public interface RealNameUpdateListener {
        void onRealNameUpdate(JSONObject config);
    }

    /** Fetches all.json when its md5 is new (or always, if forced) and hands it to the listener. */
    public static class FeatureMd5Callback extends FeatureMd5Listener {
        private final RealNameUpdateListener listener;

        public FeatureMd5Callback(SdkBase base, String url, boolean force, RealNameUpdateListener listener) {
            super(base, url, force);
            this.listener = listener;
        }

        @Override
        protected void apply(JSONObject config) {
            // With no listener the fetch still runs, but the config is dropped.
            if (listener != null) {
                listener.onRealNameUpdate(config);
            }
        }
    }

    /**
     * Not meant to be built; it only holds the nested types.
     */
    private RealNameUpdate() {
    }
}
