/*
 * Stand-in for the Facebook SDK's version holder (the SDK's presence is probed by this class).
 */
package com.facebook;

public final class FacebookSdkVersion {
    private FacebookSdkVersion() {
    }
}
