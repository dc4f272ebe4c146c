/*
 * Holds one settings object per app key and secret pair. Its fields pick the collector URL, switch
 * debug and encrypted-mapping behaviour, and carry a Config2 of upload and caching rules.
 * getConfig reads Config2 from LocalStorage as JSON the first time it is needed and falls back to
 * defaults when parsing fails. saveConfig replaces the cached copy and writes it back. Config2
 * reads and writes the same snake_case JSON keys, so whatever toJson stores is what the JSON
 * constructor reads on the next start. The two static time fields are written together by
 * MCountAgent.setTimeOffsetSec.
 */
package com.netease.mcount;

import android.content.Context;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.netease.mcount.util.CommonUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    /**
     * Keyed by CommonUtils2.buildKey(appKey, appSecret); getInstance fills it so each key maps to
     * exactly one ConfigManager.
     */
    private static final Map<String, ConfigManager> instances = new ConcurrentHashMap<String, ConfigManager>();

    /**
     * These identity values are written by the MCountAgent setters, possibly from other threads,
     * and volatile makes each write visible to later readers.
     */
    volatile String subAppKey;
    //app的唯一id
    volatile String appUniqueId;
    //app渠道
    volatile String appChannel;
    //登录渠道
    volatile String loginChannel;

    public String appKey;
    public String appSecret;

    public boolean debugMode = false;
    public boolean mapFileEncrypted = false;
    /**
     * Only the value 1 has meaning in getServerUrl; MCountAgent.init stores either 1 or 0.
     */
    public int channelMode = 0;

    public ConfigManager(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * Defaults come from ServerConstants; the four-argument MCountKeyData constructor overwrites
     * both URLs for its key.
     */
    public String primaryServerUrl = ServerConstants.serverUrl;
    public String backupServerUrl = ServerConstants.backupServerUrl;

    /**
     * Null until the first getConfig or saveConfig call; after that it is the single copy every
     * caller shares.
     */
    private Config2 cachedConfig = null;

    /**
     * timeOffsetMs is a corrected wall-clock time in milliseconds, captured at the same moment as
     * elapsedRealtimeBase from SystemClock.elapsedRealtime; the base stays -1 until
     * setTimeOffsetSec first runs.
     */
    public static long timeOffsetMs = 0;
    public static long elapsedRealtimeBase = -1;

    public static ConfigManager getInstance(String appKey, String appSecret) {
        String key = CommonUtils2.buildKey(appKey, appSecret);

        // The unlocked check skips the lock once the key exists; the second check under the lock
        // stops two racing callers from each creating and storing an instance.
        if (!instances.containsKey(key)) {
            synchronized (instances) {
                if (!instances.containsKey(key)) {
                    ConfigManager agent = new ConfigManager(appKey, appSecret);
                    instances.put(key, agent);
                }
            }
        }

        return instances.get(key);
    }

    @NonNull
    public Config2 getConfig(Context context) {
        // Storage is read only on the first call. A missing required key or malformed JSON raises
        // JSONException, which is logged and replaced by the defaults, so the method never returns
        // null.
        if (cachedConfig == null) {
            synchronized (ConfigManager.class) {
                if (cachedConfig == null) {
                    try {
                        LocalStorage localStorage = new LocalStorage(context, this.appKey, this.appSecret);
                        JSONObject jsonObject = new JSONObject(localStorage.loadConfig());

                        cachedConfig = new Config2(jsonObject);
                    } catch (JSONException e) {
                        CommonUtils2.log(this.appKey, this.appSecret, "failed to load config from storage.\n" + e.getMessage());
                        cachedConfig = new Config2();
                    }
                }
            }
        }

        return cachedConfig;
    }

    /**
     * 获取服务器端地址
     *
     * @return 服务器端地址
     */
    public String getServerUrl() {
        // channelMode 1 selects the backup URL; 0 or any other value selects the primary.
        return 1 == channelMode ? backupServerUrl : primaryServerUrl;
    }

    /**
     * A null config is ignored. The cache is updated before the write, so callers see the new
     * values even if serialising throws and nothing is persisted.
     */
    public synchronized void saveConfig(Context context, Config2 config) {
        if (config == null) {
            return;
        }

        cachedConfig = config;

        try {
            new LocalStorage(context, this.appKey, this.appSecret).saveConfig(config.toJson().toString());
        } catch (JSONException e) {
            CommonUtils2.logException(e);
        }
    }

    /**
     * Sdk配置
     */
    public static class Config2 {
        /**
         * SDK是否开启
         */
        public boolean enabled;
        /**
         * 上传日志时间间隔
         */
        public long uploadInterval;
        /**
         * 是否只有在wifi环境下上传日志
         */
        public boolean uploadOnlyWifi;
        /**
         * 上传日志时的批量日志数
         */
        public int uploadBatch;
        /**
         * 最大缓存日志数
         */
        public int maxCacheItems;
        /**
         * 每轮上传时最多取出的日志数
         */
        public int maxItemsPerRound;
        /**
         * 超过该过期时间的日志不再发送要删除，单位：秒
         */
        public long expireTime;
        /**
         * 被排除的事件key集合
         */
        public List<String> excludeKeys;
        /**
         * transaction_id的前缀
         */
        public String baseTransactionId;
        /**
         * 日志级别
         */
        public String logLevel;

        /**
         * 更新时间戳，单位：秒
         */
        public long lastUpdateTime;

        /**
         * Defaults used when nothing usable is stored: collection off, Wi-Fi-only upload, batches
         * of 20, at most 1000 cached and 100 read per round, events expiring after 86400 seconds
         * (24 hours), no excluded keys and logging disabled.
         */
        public Config2() {
            enabled = false;
            uploadInterval = 600000;
            uploadOnlyWifi = true;
            uploadBatch = 20;
            maxCacheItems = 1000;
            maxItemsPerRound = 100;
            expireTime = 86400;
            excludeKeys = new ArrayList<String>();
            baseTransactionId = "";
            logLevel = LogLevel.DISABLED.name();
            lastUpdateTime = System.currentTimeMillis() / 1000;
        }

        /**
         * Every key read with a get method is required and throws JSONException when it is absent
         * or of the wrong type; exclude_keys and log_level are optional. upload_interval is read
         * as an int and widened to long. lastUpdateTime is never taken from the JSON; it is set to
         * the current time in seconds.
         */
        public Config2(JSONObject jsonObject) throws JSONException {
            this.enabled = jsonObject.getBoolean("enabled");
            this.uploadInterval = jsonObject.getInt("upload_interval");
            this.uploadOnlyWifi = jsonObject.getBoolean("upload_only_wifi");
            this.uploadBatch = jsonObject.getInt("upload_batch");
            this.maxCacheItems = jsonObject.getInt("max_cache_items");
            this.maxItemsPerRound = jsonObject.getInt("max_items_one_round");
            this.expireTime = jsonObject.getLong("expire_time");

            this.excludeKeys = new ArrayList<String>();

            JSONArray jsonArray = jsonObject.optJSONArray("exclude_keys");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    this.excludeKeys.add(jsonArray.getString(i));
                }
            }

            this.baseTransactionId = jsonObject.getString("base_transaction_id");

            this.logLevel = jsonObject.optString("log_level", LogLevel.DISABLED.name());

            this.lastUpdateTime = System.currentTimeMillis() / 1000;
        }

        /**
         * Writes every field except lastUpdateTime, under the key names the JSON constructor
         * expects, so a saved config parses back with a fresh timestamp.
         */
        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();

            json.put("enabled", this.enabled);
            json.put("upload_interval", this.uploadInterval);
            json.put("upload_only_wifi", this.uploadOnlyWifi);
            json.put("upload_batch", this.uploadBatch);
            json.put("max_cache_items", this.maxCacheItems);
            json.put("max_items_one_round", this.maxItemsPerRound);
            json.put("expire_time", this.expireTime);

            json.put("exclude_keys", new JSONArray(this.excludeKeys));

            json.put("base_transaction_id", this.baseTransactionId);
            json.put("log_level", this.logLevel);

            return json;
        }
    }
}
