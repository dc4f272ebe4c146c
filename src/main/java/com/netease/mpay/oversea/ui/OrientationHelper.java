package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.view.OrientationEventListener;
import android.view.Surface;

/**
 * Watches the sensor while a page is up and tells the listener each time the screen has turned
 * to another rotation (for example landscape to reverse landscape, which does not recreate the
 * activity); the flag says whether the screen is now in a landscape rotation.
 */
public class OrientationHelper extends OrientationEventListener {

    public interface OrientationListener {
        void onOrientationChanged(boolean landscape);
    }

    private final Activity activity;
    private final OrientationListener listener;
    private int lastRotation;

    private OrientationHelper(Activity activity, OrientationListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        // Seeded with the rotation at creation, so sensor events at that same rotation report
        // nothing.
        this.lastRotation = currentRotation();
    }

    public static OrientationHelper create(Activity activity, OrientationListener listener) {
        OrientationHelper helper = new OrientationHelper(activity, listener);
        // Without a usable sensor the helper stays disabled and never reports; release still
        // works.
        if (helper.canDetectOrientation()) {
            helper.enable();
        }
        return helper;
    }

    @Override
    public void onOrientationChanged(int degrees) {
        // Sensor degrees only trigger the check. The decision uses the display rotation, which
        // changes only when the system has rotated the screen.
        if (degrees == ORIENTATION_UNKNOWN || listener == null) {
            return;
        }
        int rotation = currentRotation();
        if (rotation != lastRotation) {
            lastRotation = rotation;
            // ROTATION_90 and ROTATION_270 count as landscape; 0 and 180 do not.
            listener.onOrientationChanged(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
        }
    }

    public void release() {
        // Stops sensor callbacks; call it when the page goes away.
        disable();
    }

    private int currentRotation() {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }
}
