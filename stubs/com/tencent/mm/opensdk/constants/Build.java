/*
 * Stand-in for the WeChat OpenSDK's Build constants (the SDK's presence is probed by this class).
 */
package com.tencent.mm.opensdk.constants;

public final class Build {
    public static final int SDK_INT = 0x27000D00;

    private Build() {
    }
}
