/*
 * Keeps the on-device event cache within the Config2 limits and sends it to the server in batches.
 * saveEvent inserts and trims. uploadLogs deletes expired events, then uploads one round of cached
 * events. cleanupExpiredLogs drops expired and excluded events. Each step reads its limits from
 * the ConfigManager for the given key. uploadLogs locks the LogUploader class, the same monitor
 * the static synchronized methods use, so saving an event never interleaves with an upload round.
 */
package com.netease.mcount;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.storage.EventStore;
import com.netease.mcount.event.Event;
import com.netease.mcount.util.CommonUtils2;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 日志上传类，提供日志缓存、上传、删除等功能
 */
public class LogUploader {
    public static void uploadLogs(final Context context, final String appKey, final String appSecret, boolean onWifi) {
        synchronized (LogUploader.class) {
            // With the Wi-Fi-only flag set and no Wi-Fi connection, nothing is deleted or sent.
            if (onWifi && !CommonUtils2.isWifiConnected(context)) {
                CommonUtils2.log(appKey, appSecret, "logs can only be uploaded in wifi.");
                return;
            }

            // 先删过期日志
            EventStore.getInstance(context, appKey, appSecret).deleteBefore(CommonUtils2.currentTimeMillis() - ConfigManager.getInstance(appKey, appSecret).getConfig(context).expireTime * 1000);

            // 发送缓存的事件数据

            // 获取缓存日志
            List<Event> events = EventStore.getInstance(context, appKey, appSecret).getEvents(ConfigManager.getInstance(appKey, appSecret).getConfig(context).maxItemsPerRound);
            // Expired events were removed using a cutoff of now minus expireTime seconds in
            // milliseconds; for example, 86400 gives 86,400,000 ms. At most maxItemsPerRound
            // events are read, so a larger backlog needs further calls. An empty read clears the
            // store.
            if (events == null || events.size() <= 0) {
                // 没有可发送事件
                EventStore.getInstance(context, appKey, appSecret).clear();

                return;
            }

            int total = events.size();
            int step = ConfigManager.getInstance(appKey, appSecret).getConfig(context).uploadBatch;

            int start = 0;
            int end;
            // Splits the round into slices of uploadBatch events. With 45 events and a batch of
            // 20, the slices are 0-20, 20-40 and 40-45, because end is clamped to total.
            while (start < total) {
                end = start + step;
                if (end >= total) {
                    end = total;
                }

                try {
                    // subList is a view over events. A slice leaves the store only after
                    // uploadEvents returns, so a failed slice is logged, stays cached for a later
                    // round, and the loop moves on to the next slice.
                    List<Event> uploadList = events.subList(start, end);

                    ConfigFetcher configFetcher = new ConfigFetcher(context, appKey, appSecret);
                    configFetcher.uploadEvents(uploadList);

                    EventStore.getInstance(context, appKey, appSecret).deleteEvents(uploadList);
                } catch (ConfigFetcher.FetchException e) {
                    CommonUtils2.logException(e);
                } catch (Exception e) {
                    CommonUtils2.logException(e);
                }

                start = end;
            }
        }
    }

    /**
     * 异步上传缓存的事件
     *
     * @param context the application context.
     * @param onWifi  是否仅在wifi下上传
     */
    public static synchronized void uploadLogsAsync(ExecutorService executor, final Context context, final String appKey, final String appSecret, final boolean onWifi) {
        // The upload runs on the given executor; with a null executor nothing is queued and the
        // call has no effect.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                uploadLogs(context, appKey, appSecret, onWifi);
            }
        };

        if (executor != null) {
            executor.submit(task);
        }
    }

    public static boolean hasNoPendingLogs(Context context, String appKey, String appSecret) {
        return EventStore.getInstance(context, appKey, appSecret).count() <= 0;
    }

    /**
     * 保存要发送的事件到缓存中
     *
     * @param context the application context.
     * @param event   要保存的事件
     */
    public static synchronized boolean saveEvent(Context context, String appKey, String appSecret, Event event) {
        // Returns false if inserting or trimming throws; the exception is logged.
        boolean ret = true;

        try {
            EventStore.getInstance(context, appKey, appSecret).insert(event);

            // 缓存日志数超过最大值,需要删除多余的日志
            long itemCount = EventStore.getInstance(context, appKey, appSecret).count() - ConfigManager.getInstance(appKey, appSecret).getConfig(context).maxCacheItems;
            // The overflow is count minus maxCacheItems. With 1003 cached and a limit of 1000, the
            // three oldest events are deleted.
            if (itemCount > 0) {
                EventStore.getInstance(context, appKey, appSecret).deleteOldest(itemCount);
            }
        } catch (Exception e) {
            CommonUtils2.logException(e);

            ret = false;
        }

        return ret;
    }

    /**
     * 删除过期的缓存日志
     */
    public static void cleanupExpiredLogs(Context context, String appKey, String appSecret) {
        // When collection is disabled, the whole cache is dropped rather than only expired events.
        if (!ConfigManager.getInstance(appKey, appSecret).getConfig(context).enabled) {
            EventStore.getInstance(context, appKey, appSecret).clear();

            return;
        }

        // 先删过期日志
        EventStore.getInstance(context, appKey, appSecret).deleteBefore(CommonUtils2.currentTimeMillis() - ConfigManager.getInstance(appKey, appSecret).getConfig(context).expireTime * 1000);

        // Events whose key appears in excludeKeys are removed from the cache as well; empty keys
        // in the list are skipped.
        if (ConfigManager.getInstance(appKey, appSecret).getConfig(context).excludeKeys != null && !ConfigManager.getInstance(appKey, appSecret).getConfig(context).excludeKeys.isEmpty()) {
            for (String key : ConfigManager.getInstance(appKey, appSecret).getConfig(context).excludeKeys) {
                if (!TextUtils.isEmpty(key)) {
                    EventStore.getInstance(context, appKey, appSecret).deleteByEventKey(key);
                }
            }
        }
    }
}
