/*
 * Runs a self-reposting Runnable on the main looper. start sets running and posts tick after
 * uploadInterval; each tick calls uploadLog and then posts itself again; stop clears running and
 * removes the pending tick. Instances are cached per pair in a static map.
 */
package com.netease.mcount;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.mcount.util.CommonUtils2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Uploads the stored events every uploadInterval ms of the config, through the agent's uploadLog,
 * from start until stop; one per appKey/appSecret pair.
 */
public class UploadScheduler {
    private static final Map<String, UploadScheduler> instances = new ConcurrentHashMap<String, UploadScheduler>();

    private final String appKey;
    private final String appSecret;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread. schedule reads uploadInterval again on each tick, so a
            // changed config sets the next period.
            MCountAgent.getInstance(appKey, appSecret).uploadLog(context);
            schedule();
        }
    };

    private UploadScheduler(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public static UploadScheduler getInstance(String appKey, String appSecret) {
        String key = CommonUtils2.buildKey(appKey, appSecret);

        // The ConcurrentHashMap allows the unlocked first check; the locked second check stops two
        // threads from creating two schedulers for one key.
        if (!instances.containsKey(key)) {
            synchronized (instances) {
                if (!instances.containsKey(key)) {
                    instances.put(key, new UploadScheduler(appKey, appSecret));
                }
            }
        }

        return instances.get(key);
    }

    private synchronized void schedule() {
        // A tick that was already running when stop was called sees running false here and posts
        // no further tick.
        if (running) {
            handler.postDelayed(tick, ConfigManager.getInstance(appKey, appSecret).getConfig(context).uploadInterval);
        }
    }

    /**
     * A start while running keeps the current period.
     */
    public synchronized void start(Context context) {
        if (running) {
            return;
        }

        // Keeps the application context, so a passed Activity is not held between ticks.
        this.context = context.getApplicationContext();
        running = true;
        schedule();
    }

    public synchronized void stop(Context context) {
        running = false;
        handler.removeCallbacks(tick);
    }
}
