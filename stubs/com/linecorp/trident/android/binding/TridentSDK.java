/*
 * Stand-in for LINE Game Trident's TridentSDK. initialize() answers at once: it succeeds for a
 * configuration with an application id.
 */
package com.linecorp.trident.android.binding;

import android.app.Activity;

import java.util.Vector;

public class TridentSDK {
    private static final TridentSDK INSTANCE = new TridentSDK();

    private boolean initialized;

    public static TridentSDK getInstance() {
        return INSTANCE;
    }

    /** The stand-in shows no screen of its own, so it needs no activity. */
    public static void setActivity(Activity current) {
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public void initialize(Vector<TridentConfiguration> configurations, CallBackListener2<Boolean, Error> callback) {
        boolean ok = configurations != null && !configurations.isEmpty()
                && configurations.get(0).getApplicationIdentifier() != null
                && !configurations.get(0).getApplicationIdentifier().isEmpty();
        synchronized (this) {
            initialized = ok;
        }
        callback.onCallback(ok, ok ? null : new Error("no application identifier"));
    }
}
