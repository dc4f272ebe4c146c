package com.netease.mpay.oversea.ui;

import android.content.Intent;

/**
 * Lifecycle hooks a host page forwards to the object that owns a screen or a sign-in flow.
 * Everything defaults to "not handled", so a subclass overrides only what it reacts to.
 */
public abstract class BackKeyListener {

    /**
     * Returns true when the back press was consumed and the host must not close.
     */
    public boolean onBackPressed() {
        // Not consuming is the default, so a listener that ignores back lets the host close as
        // usual.
        return false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
