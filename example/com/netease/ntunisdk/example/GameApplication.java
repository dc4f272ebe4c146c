package com.netease.ntunisdk.example;

import android.app.Application;

import com.netease.advertSdk.SdkAppsflyer;
import com.netease.advertSdk.base.AdvertMgr;

/**
 * The game's Application: it starts attribution (the config asset "appsflyer_data" holds the dev
 * key) and prints the attribution data the SDK handed back.
 */
public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SdkAppsflyer.appsFlyerInit(this);
        System.out.println("[game] attribution " + AdvertMgr.getInst().getPropStr("onInstallConversionDataLoaded"));
    }
}
