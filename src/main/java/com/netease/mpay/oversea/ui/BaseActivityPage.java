package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A screen hosted by MpayActivity. The activity forwards its whole lifecycle, its results and its
 * input here; flowHandler reports the screen's outcome to the game and closes the activity.
 */
public abstract class BaseActivityPage extends BackKeyListener {
    protected final Activity activity;
    protected LoginFlowHandler flowHandler;

    public BaseActivityPage(Activity activity) {
        this.activity = activity;
        // Each page gets its own handler bound to the same activity; the field is not final, so a
        // subclass may replace it.
        this.flowHandler = new LoginFlowHandler(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onKeyEvent(KeyEvent event) {
    }

    public void onTouchEvent(MotionEvent event) {
    }
}
