/*
 * Loads an event-mapping asset, decrypts it unless debug settings say otherwise, and indexes it by
 * class name, then by event type, into a JSON array of listener entries, with one manager per app
 * key and secret pair. The asset is a JSON object whose keys are class names and whose values are
 * arrays of entries that each carry an eventType. loadEventMappings merges into the live map.
 * reloadEventMappings builds a new map and swaps the reference. getEventMappings hands out
 * whichever map is current at the time of the call.
 */
package com.netease.mcount;

import android.content.Context;

import com.netease.mcount.util.CommonUtils2;
import com.netease.mcount.util.CryptoUtils;
import com.netease.mcount.util.FileUtils;
import com.netease.mcount.util.StreamUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件映射配置类
 */
public class EventMappingManager {
    private static final Map<String, EventMappingManager> instances = new ConcurrentHashMap<String, EventMappingManager>();

    /**
     * volatile so that a map swapped in by reloadEventMappings on the executor thread is seen by
     * readers on other threads.
     */
    private volatile Map<String, Map<String, JSONArray>> eventMappings;

    private String appKey;
    private String appSecret;

    public EventMappingManager(String appKey, String appSecret) {
        eventMappings = new HashMap<String, Map<String, JSONArray>>();
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public static EventMappingManager getInstance(String appKey, String appSecret) {
        String key = CommonUtils2.buildKey(appKey, appSecret);

        if (!instances.containsKey(key)) {
            synchronized (instances) {
                if (!instances.containsKey(key)) {
                    EventMappingManager manager = new EventMappingManager(appKey, appSecret);
                    instances.put(key, manager);
                }
            }
        }

        return instances.get(key);
    }

    /**
     * 解析ListenerArray，组成map
     *
     * @param listeners 原始的listeners
     * @return 分好组的listener, 结果如下：
     * {
     * key: 'OnClickListener',
     * value: [{...}, {...}]
     * }
     */
    private static Map<String, JSONArray> groupByEventType(JSONArray listeners) {
        Map<String, JSONArray> groupedListenerMap = new HashMap<String, JSONArray>();

        // Entries keep their array order within each group. An element that is not an object or
        // has no eventType is printed and skipped. For example, types Click, Scroll, Click give
        // Click with two entries and Scroll with one.
        for (int i = 0; i < listeners.length(); ++i) {
            try {
                JSONObject listenerDetail = listeners.getJSONObject(i);
                String eventType = listenerDetail.getString("eventType");

                JSONArray detailList = groupedListenerMap.get(eventType);
                if (detailList != null) {
                    detailList.put(listenerDetail);
                } else {
                    detailList = new JSONArray();
                    detailList.put(listenerDetail);
                    groupedListenerMap.put(eventType, detailList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return groupedListenerMap;
    }

    /**
     * 添加事件映射配置。
     *
     * @param context         the application context.
     * @param mappingFileName 事件映射配置文件名
     */
    static void loadEventMappings(Context context, String appKey, String appSecret, String mappingFileName) {
        // Unlike reloadEventMappings, this writes into the map already handed out, so a class name
        // already present is replaced and all other classes remain.
        EventMappingManager instance = EventMappingManager.getInstance(appKey, appSecret);
        loadMappingsInto(context, appKey, appSecret, mappingFileName, instance.eventMappings);
    }

    private static void loadMappingsInto(Context context, String appKey, String appSecret, String mappingFileName, Map<String, Map<String, JSONArray>> eventMappings) {
        try {
            InputStream inputStream = context.getAssets().open(mappingFileName);
            String result = FileUtils.readString(inputStream);

            // The text is decoded and decrypted with appKey unless debug mode is on and
            // mapFileEncrypted is off; only that combination reads the asset as plain JSON and
            // logs a reminder.
            if (!ConfigManager.getInstance(appKey, appSecret).debugMode || ConfigManager.getInstance(appKey, appSecret).mapFileEncrypted) {
                byte[] buffer = StreamUtils.decode(result, 0);
                result = new String(CryptoUtils.decrypt(buffer, appKey));
            } else {
                CommonUtils2.log(appKey, appSecret, "当前映射文件未加密，发布时请将" + mappingFileName + "文件内容为进行加密~");
            }

            JSONObject jsonObject = new JSONObject(result);

            Iterator<String> iterator = jsonObject.keys();

            // Each class name replaces any earlier entry for the same name in the target map.
            while (iterator.hasNext()) {
                String className = iterator.next();

                JSONArray jsonArray = jsonObject.getJSONArray(className);

                Map<String, JSONArray> groupedListenerMap = groupByEventType(jsonArray);

                eventMappings.put(className, groupedListenerMap);
            }
        } catch (Exception e) {
            CommonUtils2.logException(e);
        }
    }

    static void reloadEventMappings(Context context, String appKey, String appSecret, String mappingFileName) {
        EventMappingManager instance = EventMappingManager.getInstance(appKey, appSecret);
        Map<String, Map<String, JSONArray>> eventMappings = new HashMap<String, Map<String, JSONArray>>();

        // A fresh map is filled on the worker and then published, so maps already handed out
        // by getEventMappings are never changed.
        loadMappingsInto(context, appKey, appSecret, mappingFileName, eventMappings);
        // Publication is a single assignment to the volatile field; if loading failed, the new map
        // may be empty or partial and it still replaces the old one.
        instance.eventMappings = eventMappings;
    }

    public Map<String, Map<String, JSONArray>> getEventMappings() {
        return eventMappings;
    }
}
