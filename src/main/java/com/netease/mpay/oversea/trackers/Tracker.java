package com.netease.mpay.oversea.trackers;

import android.content.Context;
import android.view.View;

import com.netease.mcount.MCountAgent;
import com.netease.mpay.oversea.data.model.LoginType;

import java.util.HashMap;
import java.util.Locale;

/**
 * The SDK's analytics: every call becomes one event of the analytics agent (MCountAgent), with the
 * game, SDK version, channel and user as basic info on every event.
 */
public class Tracker {
    /**
     * Created eagerly, so getInstance never returns null, but the agent is null until initialize.
     */
    private static final Tracker INSTANCE = new Tracker();

    /** Names of login entries that are not channels. */
    public static class TrackerLoginType {
        public static final String QUICK_LOGIN = "quick_login";
    }

    private MCountAgent agent;
    private Context appContext;
    private String appKey;
    private String libTag;
    private final HashMap<String, Object> basicInfo = new HashMap<>();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    /** The event name of a channel, such as "google". */
    public static String getLoginTypeName(LoginType type) {
        return type == null ? "unknown" : type.name().toLowerCase(Locale.US);
    }

    /** Starts the agent; uniqueId identifies the device's account (empty when none is stored). */
    public synchronized void initialize(Context context, String appKey, String libTag, String uniqueId, String gameId) {
        // The application context is kept, so the singleton holds no Activity.
        this.appContext = context.getApplicationContext();
        this.appKey = appKey;
        this.libTag = libTag;
        agent = MCountAgent.getInstance(appKey, TrackerConsts.TRACKER_APP_SECRET);
        // The SDK ships no click-mapping file; the agent logs the missing file and goes on.
        agent.init(appContext, 0, null);
        agent.setAppUniqueId(uniqueId);
        basicInfo.put("lib", libTag);
        basicInfo.put("game_id", gameId);
        // The agent gets a copy, so a later change to basicInfo reaches it only through another
        // setBasicEventInfoMap, as each setter here does.
        agent.setBasicEventInfoMap(new HashMap<>(basicInfo));
    }

    /**
     * Called before the agent exists, the values wait in basicInfo and go out with the first
     * context initialize, but setAppChannel is then never called.
     */
    public synchronized void initialize(String sdkVersion, String gameId, String channel) {
        basicInfo.put("sdk_version", sdkVersion);
        // Both initialize methods write game_id. Whichever runs last wins.
        basicInfo.put("game_id", gameId);
        basicInfo.put("channel", channel);
        if (agent != null) {
            agent.setAppChannel(channel);
            agent.setBasicEventInfoMap(new HashMap<>(basicInfo));
        }
    }

    public synchronized void setUserId(String userId) {
        // null removes user_id, so later events carry no user field rather than a null one.
        if (userId == null) {
            basicInfo.remove("user_id");
        } else {
            basicInfo.put("user_id", userId);
        }
        if (agent != null) {
            agent.setBasicEventInfoMap(new HashMap<>(basicInfo));
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public String getLibTag() {
        return libTag;
    }

    /** A public API the game called. */
    public void trackCall(String api) {
        log(null, "api_call", "api", api);
    }

    public void trackSetting(String api) {
        log(null, "api_setting", "api", api);
    }

    /** A login flow started by the game. */
    public void trackStart() {
        log(null, "login_start", null, null);
    }

    /**
     * A null loginType is still put, as a null segment value. trackChannel instead leaves out a
     * null code or cause.
     */
    public void trackResult(Integer loginType, String result) {
        HashMap<String, Object> segments = new HashMap<>();
        segments.put("login_type", loginType);
        segments.put("result", result);
        log(null, "login_result", segments);
    }

    public void trackLogout(String source) {
        log(null, "logout", "source", source);
    }

    public void track(Context context, String name) {
        log(context, "action", "name", name);
    }

    public void trackEvent(Context context, String name) {
        log(context, "event", "name", name);
    }

    public void trackEvent(Context context, String page, String action) {
        HashMap<String, Object> segments = new HashMap<>();
        segments.put("page", page);
        segments.put("name", action);
        log(context, "event", segments);
    }

    public void trackClick(Context context, String element) {
        log(context, "click", "element", element);
    }

    public void trackInput(View input, String name) {
        log(input.getContext(), "input", "name", name);
    }

    public void trackPage(String page) {
        trackPage(null, page);
    }

    public void trackPage(Context context, String page) {
        // agent is read once, so the null check and the call use the same instance.
        MCountAgent current = agent;
        Context ctx = context != null ? context : appContext;
        if (current != null && ctx != null) {
            current.logPageSwitch(ctx, page);
        }
    }

    /** A skin load: result "success" or "fail", the step it ended at and the skin's version. */
    public void trackSkin(String result, int step, String version) {
        HashMap<String, Object> segments = new HashMap<>();
        segments.put("result", result);
        segments.put("step", step);
        segments.put("version", version);
        log(null, "skin", segments);
    }

    /** A channel's own sign-in started, for the scene's action. */
    public void trackStart(String action, LoginType channel) {
        trackChannel("channel_login_start", action, channel, null, null);
    }

    public void trackSuccess(String action, LoginType channel) {
        trackChannel("channel_login_success", action, channel, null, null);
    }

    public void trackFailure(String action, LoginType channel, Integer code, String cause) {
        trackChannel("channel_login_failure", action, channel, code, cause);
    }

    /** The channel's SDK is missing or not set up. */
    public void trackUnsupported(String action, LoginType channel, Integer code, String cause) {
        trackChannel("channel_login_unsupported", action, channel, code, cause);
    }

    private void trackChannel(String key, String action, LoginType channel, Integer code, String cause) {
        HashMap<String, Object> segments = new HashMap<>();
        segments.put("action", action);
        segments.put("channel", getLoginTypeName(channel));
        if (code != null) {
            segments.put("code", code);
        }
        if (cause != null) {
            segments.put("cause", cause);
        }
        log(null, key, segments);
    }

    private void log(Context context, String key, String name, String value) {
        // A null name gives an event with no segments, as trackStart does.
        HashMap<String, Object> segments = new HashMap<>();
        if (name != null) {
            segments.put(name, value);
        }
        log(context, key, segments);
    }

    /** Nothing is sent before initialize. */
    private void log(Context context, String key, HashMap<String, Object> segments) {
        MCountAgent current = agent;
        // Without a context, the application context from initialize is used. Events before
        // initialize are dropped, not queued.
        Context ctx = context != null ? context : appContext;
        if (current != null && ctx != null) {
            current.logEvent(ctx, key, segments);
        }
    }
}
