/*
 * Stand-in for the AppsFlyer attribution SDK's entry point (AppsFlyer Android SDK 6.x), with only
 * the members the project calls. It keeps what it is sent (settings, dev key, customer user id,
 * events, partner data) for the caller to read back. Each start is a launch: it hands the
 * conversion listener the install's attribution data (an organic install, first launch on the
 * first start), held back while it waits for a customer user id. Stopped, it drops the events.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** One event as it was sent. */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    /** The events logged, in order, and the data given per partner. */
    public final List<Event> events = new CopyOnWriteArrayList<>();
    public final Map<String, Map<String, Object>> partnerData = new HashMap<>();

    private String uid;
    private String devKey;
    private AppsFlyerConversionListener listener;
    private String currencyCode;
    private boolean collectImei = true;
    private boolean collectAndroidId = true;
    private AFLogger.LogLevel logLevel;
    private boolean debugLog;
    private boolean waitForCustomerUserId;
    private boolean launchWaiting;
    private boolean stopped;
    private int launches;
    private long installTime;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** The id of this install, made on first use. */
    public synchronized String getAppsFlyerUID(Context ctx) {
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getLeastSignificantBits();
        }
        return uid;
    }

    public void setCollectIMEI(boolean collect) {
        collectImei = collect;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    /**
     * The currency code and the IMEI and Android ID switches only show in this stub's log line;
     * the SDK sends them with its requests.
     */
    public void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public void setLogLevel(AFLogger.LogLevel level) {
        logLevel = level;
    }

    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public void setCustomerUserId(String id) {
        AppsFlyerProperties.getInstance().set(AppsFlyerProperties.APP_USER_ID, id);
        log("customer user id " + id);
    }

    /** Sets the id and sends the launch that waited for it. */
    public void setCustomerIdAndLogSession(String id, Context ctx) {
        setCustomerUserId(id);
        boolean launch;
        synchronized (this) {
            launch = launchWaiting;
            launchWaiting = false;
        }
        if (launch) {
            launch();
        }
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context ctx) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void start(Context ctx) {
        synchronized (this) {
            launchWaiting = waitForCustomerUserId && AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID) == null;
        }
        if (!launchWaiting) {
            launch();
        }
    }

    private void launch() {
        Map<String, Object> data = new HashMap<>();
        synchronized (this) {
            if (stopped || devKey == null) {
                log("no launch: " + (stopped ? "stopped" : "no dev key"));
                return;
            }
            launches++;
            if (installTime == 0) {
                installTime = System.currentTimeMillis();
            }
            data.put("af_status", "Organic");
            data.put("is_first_launch", launches == 1);
            data.put("install_time", installTime);
        }
        log("launch " + launches + " with dev key " + devKey);
        if (listener != null) {
            listener.onConversionDataSuccess(data);
        }
    }

    public void logEvent(Context ctx, String name, Map<String, Object> values) {
        if (stopped) {
            log("stopped, event dropped: " + name);
            return;
        }
        events.add(new Event(name, values == null ? null : new HashMap<>(values)));
        log("event " + name + " " + values);
    }

    /** Stops all tracking (true) or takes it up again (false). */
    public void stop(boolean stop, Context ctx) {
        stopped = stop;
    }

    public void setPartnerData(String partnerId, Map<String, Object> data) {
        partnerData.put(partnerId, data);
    }

    public String getDevKey() {
        return devKey;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** How many launches were sent. */
    public int getLaunches() {
        return launches;
    }

    private void log(String msg) {
        if (debugLog || logLevel == AFLogger.LogLevel.VERBOSE) {
            Log.d(TAG, msg + " (currency " + currencyCode + ", imei " + collectImei + ", android id " + collectAndroidId + ")");
        }
    }
}
