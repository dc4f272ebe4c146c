/*
 * Provides the public tracking API, with one agent per app key and secret pair, which filters,
 * enriches and queues events and drives configuration and upload. init runs once. It fixes the
 * server channel, starts the network layer with the chosen URL and resets the time correction. It
 * then queues a mapping reload and a config fetch on a single-thread executor and registers click
 * tracking. Every log call checks initialisation, the enabled flag and the exclusion list on the
 * caller's thread and builds the event there; saving and upload scheduling are left to the
 * executor. A transaction is a nesting counter plus an id stamped into each event built while the
 * id is set.
 */
package com.netease.mcount;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.netease.mcount.event.Event;
import com.netease.mcount.network.AgentInitializer;
import com.netease.mcount.util.CommonUtils2;
import com.netease.mcount.util.DeviceInfo;
import com.netease.mcount.listener.PageTrackingCallbacks;
import com.netease.mcount.listener.ViewEventHooker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MCountAgent {

    /**
     * Holds one agent per CommonUtils2.buildKey(appKey, appSecret) value, created by getInstance.
     */
    private static final Map<String, MCountAgent> instances = new ConcurrentHashMap<String, MCountAgent>();

    private final String appKey;
    private final String appSecret;

    private MCountAgent(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        // A single worker runs tasks in submission order. In init, the mapping reload therefore
        // completes before the config fetch starts, and events are saved in the order they were
        // logged.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Set once by init and not cleared afterwards; the logging, transaction, tracking and upload
     * methods return early while it is false.
     */
    private boolean initialized;
    private ExecutorService executor;

    private volatile String transactionId;
    /**
     * Counts startTransaction calls not yet matched by endTransaction; transactionId is non-null
     * only while this is above zero.
     */
    private volatile int transactionDepth = 0;
    /**
     * A private copy made by setBasicEventInfoMap; its entries are added to every event.
     */
    private volatile Map<String, Object> basicEventInfo;

    private ClickTracker clickTracker;
    private ViewClickListener viewClickListener;

    /**
     * Attributes are layered in order: segmentation, then transaction_id, then basicEventInfo, so
     * later layers win on equal keys. For example, segmentation page_name=A with basic info
     * page_name=B yields B. Device id, app version, OS version and network type are read fresh for
     * each event.
     */
    private Event buildEvent(Context context, String eventKey, HashMap<String, Object> segmentation) {
        HashMap<String, Object> attributes = new HashMap<String, Object>();

        if (segmentation != null) {
            attributes.putAll(segmentation);
        }

        if (transactionId != null) {
            attributes.put("transaction_id", transactionId);
        }

        if (basicEventInfo != null) {
            attributes.putAll(basicEventInfo);
        }

        Event event = new Event(eventKey, attributes);

        event.setDeviceId(DeviceInfo.getDeviceId(context));
        event.setAppVersion(DeviceInfo.getAppVersion(context));
        event.setOsVersion(DeviceInfo.getOsVersion(context));
        event.setNetworkType(DeviceInfo.getNetworkType(context));

        return event;
    }

    private void setupClickTracking(final Context context) {
        // Only the first successful call installs tracking. An Application or an Activity context
        // is needed to reach the Application; any other context leaves clickTracker null.
        if (clickTracker != null) {
            return;
        }

        Application application = null;

        if (context instanceof Application) {
            application = (Application) context;
        } else if (context instanceof Activity) {
            application = ((Activity) context).getApplication();
        }

        if (application != null) {
            clickTracker = new ClickTracker(this.appKey, this.appSecret);

            clickTracker.setClickListener(new ViewClickListener() {
                @Override
                public void onViewClicked(String pageName, String elementName, Map<String, Object> options) {
                    CommonUtils2.log(appKey, appSecret, "onViewClicked: " + pageName + " " + elementName + " " + options);

                    // page_name and button_name are set first, so entries in options with the same
                    // keys override them.
                    HashMap<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("page_name", pageName);
                    segmentation.put("button_name", elementName);

                    if (options != null) {
                        segmentation.putAll(options);
                    }

                    logEvent(context, "click", segmentation);

                    // The developer listener receives clicks only in debug mode. Outside it the
                    // reference is dropped, so a listener set while debugging is no longer called
                    // once debug mode is off.
                    if (ConfigManager.getInstance(appKey, appSecret).debugMode) {
                        // forward
                        if (viewClickListener != null) {
                            viewClickListener.onViewClicked(pageName, elementName, options);
                        }
                    } else {
                        // do not forward in release mode
                        viewClickListener = null;
                    }
                }
            });

            // The page lifecycle callbacks are registered with the same ClickTracker, once per
            // tracker creation.
            application.registerActivityLifecycleCallbacks(new PageTrackingCallbacks(appKey, appSecret, clickTracker));
        }
    }

    private void trackViewLayout(final View view) {
        ViewTreeObserver observer = view.getViewTreeObserver();

        // The listener stays registered, so hookView runs again on every global layout of the
        // view's tree, not only the first.
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewEventHooker.getInstance().hookView(appKey, appSecret, view);
            }
        };

        observer.addOnGlobalLayoutListener(globalLayoutListener);
    }

    private boolean isInitialized() {
        if (!initialized) {
            CommonUtils2.log(this.appKey, this.appSecret, "MCount has not been initialized!");
        }

        return initialized;
    }

    private boolean isLogLevelEnabled(Context context, LogLevel logLevel) {
        LogLevel configuredLogLevel = LogLevel.DISABLED;

        try {
            configuredLogLevel = LogLevel.valueOf(ConfigManager.getInstance(this.appKey, this.appSecret).getConfig(context).logLevel);
        } catch (IllegalArgumentException e) {
            CommonUtils2.logException(e);
        }

        // An unknown level name in the config falls back to DISABLED. The comparison uses
        // declaration order: a requested level passes when it is declared no later than the
        // configured one.
        return configuredLogLevel.ordinal() >= logLevel.ordinal();
    }

    /**
     * 判断事件key是否为被排除的事件名
     *
     * @param eventKey 事件key
     * @return true-被排除事件，false-没有被排除
     */
    private boolean isExcludedKey(Context context, String eventKey) {
        // eventKey = null 或为空串 之类的 看做是被排除了
        if (TextUtils.isEmpty(eventKey)) {
            return true;
        }

        // Exact, case-sensitive match against the configured list.
        if (ConfigManager.getInstance(this.appKey, this.appSecret).getConfig(context).excludeKeys != null
                && ConfigManager.getInstance(this.appKey, this.appSecret).getConfig(context).excludeKeys.contains(eventKey)) {
            return true;
        }

        return false;
    }

    /**
     * 添加事件映射配置。
     *
     * @param context         the application context.
     * @param mappingFileName 映射配置文件名
     */
    public static void addMCountConfigure(Context context, String appKey, String appSecret, String mappingFileName) {
        // Runs on the caller's thread and merges into the live mapping table, whereas init reloads
        // the table on the executor.
        EventMappingManager.loadEventMappings(context, appKey, appSecret, mappingFileName);
    }

    private void startConfigFetch(final Context context) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    ConfigFetcher configFetcher = new ConfigFetcher(context, appKey, appSecret);
                    ConfigManager.Config2 config = configFetcher.fetchConfig();
                    // The offset is the config's lastUpdateTime minus local time, both in seconds.
                    // The transaction sequence resets to 0 whenever a new config is saved, so the
                    // next id is baseTransactionId followed by 1.
                    setTimeOffsetSec(config.lastUpdateTime - (System.currentTimeMillis() / 1000));
                    ConfigManager.getInstance(appKey, appSecret).saveConfig(context, config);
                    new LocalStorage(context, appKey, appSecret).setTransactionSeq(0);
                } catch (ConfigFetcher.FetchException e) {
                    CommonUtils2.log(appKey, appSecret, "failed to get config.\n" + e.getMessage());
                }

                // These steps run whether or not the fetch succeeded, using whatever config is
                // cached at that point.
                uploadClientInfo(context);

                LogUploader.cleanupExpiredLogs(context, appKey, appSecret);

                uploadLogsIfNeeded(context);
            }
        };

        this.executor.submit(task);
    }

    private void uploadClientInfo(final Context context) {
        if (isDisabled(context)) {
            return;
        }

        if (isClientInfoUploaded(context)) {
            return;
        }

        // Client info is collected on the main thread; only the network post is handed back to the
        // executor.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                final String clientInfo = DeviceInfo.getClientInfo(context);

                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ConfigFetcher configFetcher = new ConfigFetcher(context, appKey, appSecret);
                            configFetcher.postClientInfo(clientInfo);
                        } catch (ConfigFetcher.FetchException e) {
                            CommonUtils2.log(appKey, appSecret, "failed to post the client info.");
                        }
                    }
                };

                executor.submit(task);
            }
        });
    }

    private boolean isClientInfoUploaded(Context context) {
        long now = CommonUtils2.currentTimeMillis();
        // 86400000 ms is 24 hours; for example, a last upload 10 hours ago returns true. Once the
        // window has passed, the time is stored before returning false, so the window restarts at
        // this check even if the later post fails.
        if (now - new LocalStorage(context, appKey, appSecret).getClientInfoUploadTime() < 86400000) {
            // less than 24 hours
            CommonUtils2.log(appKey, appSecret, "client info has been uploaded in 24 hours.");
            return true;
        }

        // a new day
        new LocalStorage(context, appKey, appSecret).setClientInfoUploadTime(now);

        return false;
    }

    private String nextTransactionId(Context context) {
        String nextId;

        LocalStorage localStorage = new LocalStorage(context, this.appKey, this.appSecret);
        // The sequence is kept in LocalStorage and advanced on each new id. With base T and a
        // stored 4, the id is T5 and 5 is saved.
        int size = localStorage.getTransactionSeq() + 1;

        nextId = ConfigManager.getInstance(this.appKey, this.appSecret).getConfig(context).baseTransactionId + size;

        localStorage.setTransactionSeq(size);

        return nextId;
    }

    private void uploadLogsIfNeeded(Context context) {
        if (isDisabled(context)) {
            return;
        }

        // The scheduler starts only when the cache holds at least one event.
        if (!LogUploader.hasNoPendingLogs(context, this.appKey, this.appSecret)) {
            // some logs are waiting for uploading
            UploadScheduler.getInstance(this.appKey, this.appSecret).start(context);
        }
    }

    private boolean isDisabled(Context context) {
        // Each call that finds collection disabled logs a message and also stops the upload
        // scheduler, so this check has side effects.
        boolean disabled = !ConfigManager.getInstance(this.appKey, this.appSecret).getConfig(context).enabled;

        if (disabled) {
            CommonUtils2.log(this.appKey, this.appSecret, "MCount is disabled !!!");

            UploadScheduler.getInstance(this.appKey, this.appSecret).stop(context);
        }

        return disabled;
    }

    public static MCountAgent getInstance(String appKey, String appSecret) {
        String key = CommonUtils2.buildKey(appKey, appSecret);

        // Checked again under the map lock, so concurrent callers for one key share one agent.
        if (!instances.containsKey(key)) {
            synchronized (instances) {
                if (!instances.containsKey(key)) {
                    MCountAgent agent = new MCountAgent(appKey, appSecret);
                    instances.put(key, agent);
                }
            }
        }

        return instances.get(key);
    }

    /**
     * Clears the current transaction id if exists.
     */
    public synchronized void clearCurrentTransactionId() {
        if (!isInitialized()) {
            return;
        }

        // Ends every nesting level at once, whatever the depth.
        transactionId = null;
        transactionDepth = 0;
    }

    /**
     * Ends the current transaction.
     */
    public synchronized void endTransaction() {
        if (!isInitialized()) {
            return;
        }

        // With nested transactions, two startTransaction calls followed by one endTransaction keep
        // the id, and a second endTransaction clears it; extra calls keep depth at 0.
        transactionDepth--;

        if (transactionDepth <= 0) {
            transactionId = null;
            transactionDepth = 0;
        }
    }

    /**
     * Get current transaction id used to identify events with same transaction id.
     *
     * @return The current transaction id. If {@code null} is returned, no
     * transaction is active.
     */
    @Nullable
    public String getCurrentTransactionId() {
        // Not synchronized; the volatile field returns the latest value set by the transaction
        // methods.
        return transactionId;
    }

    /**
     * 对Dialog中的元素进行点击监测埋点。
     *
     * @param dialogish Dialog对象
     */
    @Deprecated
    public void hookDialogViewsClicked(Dialog dialogish, final String dialogName) {
        // The dialog's decor view is hooked through a layout listener; a dialog without a window
        // is ignored.
        if (dialogish != null && dialogish.getWindow() != null) {
            View decorView = dialogish.getWindow().getDecorView();
            trackViewLayout(decorView);
        }
    }

    /**
     * 对PopupWindow中的元素进行点击监测埋点。
     *
     * @param popupWindow PopupWindow对象
     */
    public void hookPopupWindowViewsClicked(final PopupWindow popupWindow) {
        if (popupWindow != null) {
            // The popup's content view, rather than a decor view, is the one hooked.
            View decorView = popupWindow.getContentView();
            trackViewLayout(decorView);
        }
    }

    /**
     * 初始化MCount平台（第一次初始化之后，再次调用不会起作用）。
     *
     * @param context     the application context.
     * @param channelMode 如果为1，将使用备用的服务器地址，否则使用默认的服务器地址。
     */
    public synchronized void init(final Context context, int channelMode, final String mappingFileName) {
        // Later calls return immediately, even with a different channel, mapping file or context.
        if (initialized) {
            return;
        }

        this.initialized = true;
        this.transactionId = null;

        // Only 1 is kept as is; any other value becomes 0. This must happen before getServerUrl is
        // read on the next line.
        ConfigManager.getInstance(this.appKey, this.appSecret).channelMode = (1 == channelMode ? channelMode : 0);

        AgentInitializer.init(context, ConfigManager.getInstance(this.appKey, this.appSecret).getServerUrl());
        // Sets a time base with zero offset; the config fetch queued below may replace it with the
        // server offset.
        setTimeOffsetSec(0);

        Runnable task = new Runnable() {
            @Override
            public void run() {
                EventMappingManager.reloadEventMappings(context, appKey, appSecret, mappingFileName);
            }
        };

        this.executor.submit(task);

        startConfigFetch(context);
        setupClickTracking(context);
    }

    /**
     * 将日志作为错误事件进行记录。
     *
     * @param context 应用的上下文。
     * @param message 要记录的信息。
     */
    public void logError(final Context context, final String message) {
        // Nothing is logged unless the configured level admits ERROR; the message goes into the
        // desc attribute of an app_log_error event.
        if (!isLogLevelEnabled(context, LogLevel.ERROR)) {
            return;
        }

        HashMap<String, Object> segmentation = new HashMap<String, Object>();
        segmentation.put("desc", message);

        logEvent(context, "app_log_error", segmentation);
    }

    /**
     * 为当前事件记录一个事件，这是简单版本，没有分派。
     *
     * @param context  应用的上下文
     * @param eventKey 事件的唯一键
     */
    public void logEvent(Context context, String eventKey) {
        if (!isInitialized()) {
            return;
        }

        if (isDisabled(context)) {
            return;
        }

        // Delegates with no segmentation; the three-argument form repeats the checks above.
        logEvent(context, eventKey, null);
    }

    /**
     * 为当前事件记录一个事件
     *
     * @param context  应用的上下文
     * @param eventKey 事件的唯一键
     * @param segments 事件的分派映射，应该是{@code segmentation}参数。
     */
    public void logEvent(final Context context, final String eventKey, HashMap<String, Object> segments) {
        if (!isInitialized()) {
            return;
        }

        if (isDisabled(context)) {
            return;
        }

        if (isExcludedKey(context, eventKey)) {
            return;
        }

        // Built on the caller's thread, so transaction_id and basic info reflect the moment of the
        // call, not the moment the worker saves the event.
        final Event event = buildEvent(context, eventKey, segments);

        CommonUtils2.log(this.appKey, this.appSecret, "eventKey = " + event.getEventKey() + ", segmentation = " + event.getSegmentation());

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The event is saved first, so uploadLogsIfNeeded sees it when it checks for
                // pending logs.
                LogUploader.saveEvent(context, appKey, appSecret, event);
                uploadLogsIfNeeded(context);
            }
        };

        this.executor.submit(task);
    }

    /**
     * 记录一个“致命”的日志。
     *
     * @param context 应用的上下文。
     * @param message 要记录的信息。
     */
    public void logFatal(final Context context, final String message) {
        // Gated on FATAL in the same way as logError; the message is stored under desc.
        if (!isLogLevelEnabled(context, LogLevel.FATAL)) {
            return;
        }

        HashMap<String, Object> segments = new HashMap<String, Object>();
        segments.put("desc", message);

        logEvent(context, "app_log_fatal", segments);
    }

    /**
     * 记录应用在运行过程中产生的一条日志消息，例如，某个界面被加载了。
     *
     * @param context 应用的上下文
     * @param message 要记录的信息
     */
    public void logInfo(final Context context, final String message) {
        // Gated on INFO; the message is stored under desc of an app_log_info event.
        if (!isLogLevelEnabled(context, LogLevel.INFO)) {
            return;
        }

        HashMap<String, Object> segments = new HashMap<String, Object>();
        segments.put("desc", message);

        logEvent(context, "app_log_info", segments);
    }

    /**
     * 在屏幕切换时记录屏幕
     *
     * @param context  应用的上下文
     * @param pageName 界面的名字
     */
    public void logPageSwitch(final Context context, final String pageName) {
        // Unlike the app_log_* methods, this is not gated by the log level, though it still passes
        // every logEvent check.
        HashMap<String, Object> segments = new HashMap<String, Object>();
        segments.put("page_name", pageName);

        logEvent(context, "page", segments);
    }

    /**
     * 记录一条日志警告。
     *
     * @param context 应用的上下文
     * @param message 要记录的信息
     */
    public void logWarning(final Context context, final String message) {
        // Gated on WARNING; the message is stored under desc.
        if (!isLogLevelEnabled(context, LogLevel.WARNING)) {
            return;
        }

        HashMap<String, Object> segments = new HashMap<String, Object>();
        segments.put("desc", message);

        logEvent(context, "app_log_warning", segments);
    }

    /**
     * 不要再用了 ：）
     *
     * @param context 应用的当前的活动
     */
    @Deprecated
    public void onStart(final Context context) {
        // no longer used now.
    }

    /**
     * 目前为空实现。
     *
     * @param context 应用当前的活动
     */
    public void onStop(final Context context) {
    }

    /**
     * 设置app渠道信息。
     *
     * @param appChannel app渠道信息。
     */
    public void setAppChannel(String appChannel) {
        // Stored on the shared ConfigManager for this key; the agent keeps no copy of its own.
        ConfigManager.getInstance(this.appKey, this.appSecret).appChannel = appChannel;
    }

    /**
     * 设置app 唯一id（应该是设备固定不变的）
     *
     * @param appUniqueId app id。
     */
    public void setAppUniqueId(String appUniqueId) {
        ConfigManager.getInstance(this.appKey, this.appSecret).appUniqueId = appUniqueId;
    }

    /**
     * 设置基本事件信息map
     *
     * @param basicEventInfoMap 事件基本信息map
     */
    public synchronized void setBasicEventInfoMap(Map<String, Object> basicEventInfoMap) {
        if (!isInitialized()) {
            return;
        }

        if (basicEventInfoMap != null) {
            // Copied so that later changes to the caller's map do not alter events; null removes
            // the basic info.
            this.basicEventInfo = new HashMap<String, Object>(basicEventInfoMap);
        } else {
            this.basicEventInfo = null;
        }
    }

    /**
     * 设置debug模式。
     *
     * @param en 是否处在debug模式？
     */
    public void setDebugMode(boolean en) {
        // Read when the mapping file loads, to decide on decryption, and on each click, to decide
        // on forwarding.
        ConfigManager.getInstance(this.appKey, this.appSecret).debugMode = en;
    }

    /**
     * 设置登录渠道信息。
     *
     * @param loginChannel 登录渠道信息。
     */
    public void setLoginChannel(String loginChannel) {
        ConfigManager.getInstance(this.appKey, this.appSecret).loginChannel = loginChannel;
    }

    /**
     * 设置当前在调试模式下映射文件被加密。
     *
     * @param encrypt 当前映射文件是被加密了。
     */
    public void setMapFileEncryptInDebug(boolean encrypt) {
        // Matters only in debug mode, where true makes the mapping loader decrypt the file anyway.
        ConfigManager.getInstance(this.appKey, this.appSecret).mapFileEncrypted = encrypt;
    }

    /**
     * 设置子应用的key。
     *
     * @param subAppKey 子应用key。
     */
    public void setSubAppKey(String subAppKey) {
        ConfigManager.getInstance(this.appKey, this.appSecret).subAppKey = subAppKey;
    }

    /**
     * 设置时间矫正值，单位为秒
     *
     * @param timeOffsetSec 时间矫正值，单位为秒
     */
    public synchronized void setTimeOffsetSec(long timeOffsetSec) {
        // Both values are taken together. For example, an offset of 5 stores the current
        // wall-clock milliseconds plus 5000 beside the current elapsedRealtime.
        ConfigManager.elapsedRealtimeBase = SystemClock.elapsedRealtime();
        ConfigManager.timeOffsetMs = System.currentTimeMillis() + timeOffsetSec * 1000;

        CommonUtils2.log(appKey, appSecret, "setTimeOffsetSec: timeOffsetSec=" + timeOffsetSec + ", 当前校正后时间=" + CommonUtils2.currentTimeText());
    }

    /**
     * 设置view点击监听器，跟踪是否有事件产生
     *
     * @param viewClickListener view点击监听器
     */
    public void setViewClickListener(ViewClickListener viewClickListener) {
        // Outside debug mode the listener is ignored, so debug mode has to be on before this call.
        if (ConfigManager.getInstance(this.appKey, this.appSecret).debugMode) {
            this.viewClickListener = viewClickListener;
        }
    }

    /**
     * 建立一个新的事件传输，之后记录的事件共享同一个transaction id。
     * 必须和{@link #endTransaction() endTransaction}方法配对使用。
     *
     * @param context 应用的上下文。
     */
    public synchronized void startTransaction(final Context context) {
        if (!isInitialized()) {
            return;
        }

        if (isDisabled(context)) {
            return;
        }

        // Only the outermost start creates an id; nested starts reuse it and only raise the depth.
        if (transactionDepth > 0) {
            CommonUtils2.log(this.appKey, this.appSecret, "current event has been in a transaction");
        } else {
            transactionId = nextTransactionId(context);
        }

        transactionDepth++;
    }

    /**
     * track {@link android.widget.AdapterView AdapterView} 的子元素的点击事件。
     * 可以用来统计{@link android.widget.ListView ListView} 元素的点击事件。
     *
     * @param adapterView the {@link android.widget.AdapterView AdapterView} to track.
     * @param elementDescription          页面元素描述信息。
     */
    public void trackAdapterViewClicked(AdapterView adapterView, List<String> elementDescription) {
        if (!isInitialized()) {
            return;
        }

        // Copied to a local. It stays null when init received a context that was neither an
        // Application nor an Activity, and the call then does nothing.
        ClickTracker tracker = this.clickTracker;
        if (tracker != null) {
            tracker.trackAdapterView(adapterView, elementDescription);
        }
    }

    /**
     * 追踪 {@link androidx.recyclerview.widget.RecyclerView RecyclerView} 的子元素的点击事件。
     * 可以用来追踪 {@link androidx.recyclerview.widget.RecyclerView RecyclerView} 元素的点击事件。
     *
     * @param recyclerView       the {@link androidx.recyclerview.widget.RecyclerView RecyclerView} to track.
     * @param elementDescription 页面元素描述信息。
     */
    public void trackRecyclerViewClicked(RecyclerView recyclerView, List<String> elementDescription) {
        if (!isInitialized()) {
            return;
        }

        // Same null-tracker rule as trackAdapterViewClicked.
        ClickTracker tracker = this.clickTracker;
        if (tracker != null) {
            tracker.trackRecyclerView(recyclerView, elementDescription);
        }
    }

    /**
     * 追踪给定的按钮或其他视图的点击事件。
     *
     * @param button      按钮或视图元素
     * @param description 按钮的描述
     */
    public void trackViewClicked(View button, String description) {
        if (!isInitialized()) {
            return;
        }

        // Same null-tracker rule; the description is passed to the tracker unchanged.
        ClickTracker tracker = this.clickTracker;
        if (tracker != null) {
            tracker.trackView(button, description);
        }
    }

    /**
     * 立即上传SDK中缓存的所有事件日志。
     *
     * @param context the application context.
     */
    public void uploadLog(Context context) {
        if (!isInitialized()) {
            return;
        }

        if (isDisabled(context)) {
            return;
        }

        // Queued behind any pending tasks on the agent's executor, and honours the configured
        // Wi-Fi-only setting.
        LogUploader.uploadLogsAsync(this.executor, context, this.appKey, this.appSecret,
            ConfigManager.getInstance(this.appKey, this.appSecret).getConfig(context).uploadOnlyWifi);
    }
}
