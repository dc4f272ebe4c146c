/*
 * Application subclass that, at process start, initialises the DMM SDK when that channel is
 * available and registers the Growthy lifecycle monitor. Both steps are also public static
 * methods, so a host with its own Application class can call them.
 */
package com.netease.mpay.oversea;

import android.app.Application;
import android.content.Context;

import com.dmm.android.sdk.olgid.DmmOlgId;
import com.dmm.android.sdk.olgid.error.DmmOlgIdInitializeException;
import com.netease.mpay.oversea.login.ChannelSupport;
import com.netease.mpay.oversea.widget.log.Logger;

public class MpayOverseaApplication extends Application {

    public static void initLineGame(Application application) {
        GrowthyTracker.getInstance().registerLifecycle(application);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // DMM setup runs before the lifecycle monitor is registered; both happen before any
        // activity is created.
        onCreate(this);
        initLineGame(this);
    }

    public static void onCreate(Context context) {
        // for DMM
        if (!ChannelSupport.isDmmAvailable(context)) {
            return;
        }
        try {
            DmmOlgId.initializeSDK(context, ChannelSupport.getDmmAppId(context), ChannelSupport.getDmmConsumerKey(context),
                    ChannelSupport.getDmmConsumerSecret(context), ChannelSupport.getDmmClientId(context),
                    ChannelSupport.getDmmClientSecret(context), null, null, null);
        } catch (DmmOlgIdInitializeException e) {
            // An initialisation failure is only logged, so application start-up continues without
            // DMM.
            Logger.logException(e);
        }
    }
}
