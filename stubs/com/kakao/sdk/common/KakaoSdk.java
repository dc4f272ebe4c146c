/*
 * Stand-in for the Kakao SDK (v2) KakaoSdk: keeps the app key it was initialized with.
 */
package com.kakao.sdk.common;

import android.content.Context;

public final class KakaoSdk {
    private static String appKey;

    private KakaoSdk() {
    }

    public static synchronized void init(Context context, String nativeAppKey) {
        appKey = nativeAppKey;
    }

    public static synchronized String getAppKey() {
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalStateException("KakaoSdk is not initialized");
        }
        return appKey;
    }
}
