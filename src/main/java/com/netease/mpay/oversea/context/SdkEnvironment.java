/*
 * Holds the Context given at construction and returns that same reference; it keeps nothing else.
 */
package com.netease.mpay.oversea.context;

import android.content.Context;

/**
 * The application the SDK runs in.
 */
public class SdkEnvironment {
    private final Context context;

    public SdkEnvironment(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
