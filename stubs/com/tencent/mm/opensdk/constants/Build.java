/*
 * Stand-in for the WeChat OpenSDK's Build class (the SDK's presence is probed by this class).
 */
package com.tencent.mm.opensdk.constants;

public final class Build {
    private Build() {
    }
}
