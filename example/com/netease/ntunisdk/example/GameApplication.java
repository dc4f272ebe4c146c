package com.netease.ntunisdk.example;

import com.netease.advertSdk.SdkAppsflyer;
import com.netease.advertSdk.base.AdvertMgr;
import com.netease.mpay.oversea.MpayOverseaApplication;

/**
 * The game's Application, the account SDK's (whose onCreate sets up DMM and LINE Game's lifecycle
 * tracking before any Activity): it then starts attribution (the config asset "appsflyer_data" holds the dev
 * key) and prints the attribution data the SDK handed back.
 */
public class GameApplication extends MpayOverseaApplication {

    @Override
    public void onCreate() {
        // super.onCreate runs first, so the account SDK's lifecycle tracking is in place before
        // attribution starts.
        super.onCreate();
        SdkAppsflyer.appsFlyerInit(this);
        // Prints "null" while no conversion data is stored under that key.
        System.out.println("[game] attribution " + AdvertMgr.getInst().getPropStr("onInstallConversionDataLoaded"));
    }
}
