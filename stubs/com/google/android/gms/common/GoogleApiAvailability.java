/*
 * Stand-in for Google Play services' GoogleApiAvailability. Play services count as present; a
 * test may set servicesStatus to another ConnectionResult code to make them missing or outdated.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    public static int servicesStatus = ConnectionResult.SUCCESS;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return servicesStatus;
    }
}
