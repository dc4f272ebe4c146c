package com.netease.ntunisdk.base;

/**
 * Opens the echoes (player feedback) module: the call goes to the channel and its modules as the
 * "ntOpenEchoes" extend function.
 */
public final class SDKEchoes {
    private static final SDKEchoes instance = new SDKEchoes();

    private SDKEchoes() {
    }

    public static SDKEchoes getInstance() {
        return instance;
    }

    public void ntOpenEchoes() {
        // This needs SdkMgr.init first, since getInst() is null before it. Nothing is returned
        // here; any result goes through the extend function's own listener.
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"ntOpenEchoes\"}");
    }
}
