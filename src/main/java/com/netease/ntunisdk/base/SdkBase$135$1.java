/*
 * Runnable posted to the UI thread that passes the stored errCode to SdkBase.access$18800, then
 * calls SdkMgr's ntGameLoginSuccess.
 */
package com.netease.ntunisdk.base;

final class SdkBase$135$1
        implements Runnable {

    final SdkBase$135 callback;

    SdkBase$135$1(SdkBase$135 callback) {
        this.callback = callback;
    }

    public final void run() {
        SdkBase.access$18800(callback.sdk, callback.errCode);
        SdkMgr.getInst().ntGameLoginSuccess();
    }

}
