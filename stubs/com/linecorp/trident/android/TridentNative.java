/*
 * Stand-in for LINE Game's Trident native loader; the stand-in has no native modules to load.
 */
package com.linecorp.trident.android;

public final class TridentNative {
    private TridentNative() {
    }

    public static boolean loadNativeModules() {
        return true;
    }
}
