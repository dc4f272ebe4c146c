/*
 * Holds one process-wide SDK state through a lazily created singleton: the game config, persistent
 * settings, the per-login session, the device id, the UI scale and the debug flags. init must run
 * first with the launching Activity. It measures memory, builds the environment, restores the
 * stored settings for the game id, applies the config, saves the settings back and then loads the
 * skin. applyConfig and updateConfig decide whether a new GameConfig replaces the current one, and
 * they clear the login session when any compared field differs. saveState and restoreState copy
 * this state through a Bundle so it can be rebuilt when the activity is recreated.
 */
package com.netease.mpay.oversea.context;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.data.model.AccountSession;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.data.store.AccountSessionStore;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.web.InjectedBridgeApi;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.Set;

public class SdkContext {

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static SdkContext instance = null;

    private boolean clientDebug = false;     // 是否开启debug
    private boolean debugMode = false;

    private Context appContext;
    private boolean memoryOk = true;
    private SdkEnvironment environment;

    public interface FailureCallback {
        void onFailure(int errorCode, String msg);
    }

    private float uiScale = 1.0f;
    private String udid;
    private SdkSettings settings = new SdkSettings();
    private LoginSession userSettings = new LoginSession();
    /**
     * Starts with an empty game id and app channel, so isConfigComplete and isConfigValid return
     * false until init or restoreState supplies a real config.
     */
    private GameConfig gameConfig = GameConfig.genDefaultConfig("", "", GameLanguage.EN, false);

    private SdkContext() {
    }

    public static SdkSettings getSettings() {
        return getInstance().settings;
    }

    public static SdkContext getInstance() {
        // Locks the class object, which is the same lock init takes, so threads racing on the
        // first call all receive one instance.
        synchronized (SdkContext.class) {
            if (instance == null) {
                instance = new SdkContext();
            }
        }
        return instance;
    }

    public static LoginSession getUserSettings() {
        return getInstance().userSettings;
    }

    /**
     * 是否允许用某渠道登录
     */
    public boolean isChannelAllowed(int type) {
        if (type == LoginType.GUEST.getCode()) { // 强制允许游客登录
            return true;
        }
        // Any other login type is allowed only when forbidChannels does not contain its boxed
        // code.
        return !gameConfig.forbidChannels.contains(type);
    }

    public String getAppChannel() {
        if (gameConfig != null) {
            return gameConfig.appChannel;
        }
        return "";
    }

    public SdkEnvironment getEnvironment() {
        // Built on demand from appContext, which is null until init runs; init always replaces it
        // with a fresh environment once the context is known.
        if (environment == null) {
            environment = new SdkEnvironment(appContext);
        }

        return environment;
    }

    public void setRetryPermission(boolean retryPermission) {
        settings.enableRequestPermissionRetry = retryPermission;
    }

    public void setSaveImage(boolean saveImage) {
        settings.saveImage = saveImage;
    }


    /**
     * Reports "1" or "0" through toFlagString.
     */
    public String getDebugValue() {
        return toFlagString(debugMode);
    }

    public String getGameId() {
        if (gameConfig != null) {
            return gameConfig.gameId;
        }
        return "";
    }

    public GameLanguage getLanguage() {
        return settings.language;
    }

    public float getUiScale() {
        return uiScale;
    }

    public String getUdid() {
        return udid;
    }

    /**
     * A skin is used only when setSkinPath received a non-empty path and the memory check in init
     * passed.
     */
    public boolean isSkinActive() {
        return settings.hasSkin && memoryOk;
    }

    public boolean isRequestPermissionEnabled() {
        return settings.enableRequestPermission;
    }

    public boolean isHiddenGuest() {
        if (gameConfig == null)
            return false;
        return gameConfig.hiddenGuest;
    }

    public boolean isConfigComplete() {
        if (gameConfig == null || TextUtils.isEmpty(gameConfig.gameId) || TextUtils.isEmpty(gameConfig.appChannel)) {
            return false;
        }
        return true;
    }

    public boolean isConfigValid() {
        if (gameConfig == null || TextUtils.isEmpty(gameConfig.gameId) || TextUtils.isEmpty(gameConfig.appChannel)) {
            return false;
        }
        return true;
    }

    public String getClientDebugValue() {
        return toFlagString(clientDebug);
    }

    public boolean isDebug() {
        return debugMode;
    }

    public boolean isRetryPermission() {
        return settings.enableRequestPermissionRetry;
    }

    public void setDebugMode(boolean debugMode) {
        Logger.setEnabled(debugMode);
        // Logging switches at once, but debugMode changes only when the login session reports
        // ready; before that point the call leaves debugMode as it was.
        if (!getUserSettings().isReady()) {
            return;
        }
        this.debugMode = debugMode;
    }

    public void setRequestPermissionEnabled(boolean requestPermission) {
        settings.enableRequestPermission = requestPermission;
    }

    /**
     * The order of the steps matters. appContext must be set before the environment and the store
     * are used, and the stored settings must be restored before applyConfig so that isFirstOpen
     * sees the stored value. The skin loads last, and init throws a RuntimeException when the
     * default skin's resources fail the bridge check.
     */
    public synchronized void init(final Activity activity, String udid, GameConfig config) {
        Logger.log("SDKContext init");
        synchronized (SdkContext.class) {
            this.udid = udid;
            this.memoryOk = hasEnoughMemory(activity);
            this.appContext = activity.getApplicationContext();
            this.environment = new SdkEnvironment(appContext);
            settings.restoreState(AccountSessionStore.load(appContext, config.gameId));
            applyConfig(activity, config);
            // The next run restores these settings and is no longer the first open.
            AccountSessionStore.save(appContext, config.gameId, settings);
            SkinManager.getInstance().initSkin(activity);
            if (!InjectedBridgeApi.available(SkinManager.getInstance().getDefaultSkin().resources)) {
                throw new RuntimeException("Project Assests Error");
            }
        }
    }

    public void setUiScale(float uiScale) {
        this.uiScale = uiScale;
    }

    public void setLanguage(GameLanguage language) {
        // Switching to a different language clears the login session. A null language leaves both
        // the session and the current language unchanged.
        if (language != null && language != settings.language) {
            userSettings.clearAll();
        }
        if (language != null) {
            settings.language = language;
        }
    }

    public void setSkinPath(String skinPath) {
        // hasSkin follows whether the new path is non-empty. The skin manager is reset only when
        // an earlier path existed and differs from the new one, so a first assignment from null
        // never resets it.
        settings.hasSkin = !TextUtils.isEmpty(skinPath);
        if (settings.skinPath != null && !settings.skinPath.equals(skinPath)) { //切换了不同的皮肤包
            SkinManager.getInstance().reset();
        }
        settings.skinPath = skinPath;
    }

    public void saveState(Bundle state) {
        Logger.log("onSaveInstanceState:enter");

        // A null Bundle is ignored, and nothing is written.
        if (state == null) {
            return;
        }

        state.putString("udid", udid);
        // restoreState reads these keys back to rebuild gameConfig. gameConfig itself must be
        // non-null here.
        state.putString("game_id", gameConfig.gameId);
        state.putString("app_channel", gameConfig.appChannel);
        state.putBoolean("debug", debugMode);
        state.putBoolean("client_debug", clientDebug);
        state.putString("host", settings.defaultHost);
        // Stored as an index. SdkSettings.saveState writes the same "language" key with the same
        // value.
        state.putInt("language", settings.language.index());

        settings.saveState(state);
        userSettings.saveState(state);
    }

    public boolean hasEnoughMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am != null) {
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();

            am.getMemoryInfo(outInfo);
            // Divides bytes by 1,000,000 to get decimal megabytes. For example, an availMem of
            // 500,000,000 gives 500, which passes the check of more than 400.
            long availableMemInMb = outInfo.availMem / 1000000;
            boolean hasEnough = availableMemInMb > 400;
            // On API 17 and later, total memory replaces available memory as the test. For
            // example, a totalMem of 2,000,000,000 gives 2000, which is more than 800, so the
            // check passes however little memory is free.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                long totalMemoryInMb = outInfo.totalMem / 1000000;
                hasEnough = totalMemoryInMb > 800;
            }
            return hasEnough;
        } else {
            // With no ActivityManager, the device is treated as having enough memory.
            return true;
        }
    }

    public void resetHost(Context context) {
        // Clears the stored host for the current game id, then returns the settings to defaultHost
        // and drops bestHost.
        new AccountLoader(context, gameConfig.gameId).hostStore().clear();
        settings.resetHost();
    }

    public void restoreState(Bundle state) {
        Logger.log("onRestoreInstanceState:enter");

        if (state == null) {
            return;
        }

        // When a key is absent, udid, the game id and the channel fall back to empty, the language
        // falls back to the EN index and both debug flags fall back to false.
        udid = state.getString("udid", "");
        String gameId = state.getString("game_id", "");
        String appChannel = state.getString("app_channel", "");
        String host = state.getString("host", "https://api.example");
        int language = state.getInt("language", GameLanguage.EN.index());
        debugMode = state.getBoolean("debug");
        clientDebug = state.getBoolean("client_debug");

        settings.restoreState(state);
        userSettings.restoreState(state);

        // hiddenGuest and forbidChannels are not in the Bundle, so they are not restored from
        // state.
        gameConfig = new GameConfig(gameId, appChannel, host, GameLanguage.getInstance(language), clientDebug);
    }

    public synchronized void applyConfig(Context context, GameConfig gameConfig) {
        if (updateConfig(gameConfig)) {
            this.gameConfig = gameConfig;
            // On a first open the login flags start fresh (first login, no permission requested
            // yet). Otherwise they come from the session stored for this game id.
            boolean firstOpen = settings.isFirstOpen();
            if (!firstOpen) {
                AccountSession accountSession = new AccountSessionStore(context, gameConfig.gameId).load();
                settings.isFirstLogin = accountSession.isFirstLogin;
                settings.hasRequestPermission = accountSession.hasRequestPermission;
            } else {
                settings.isFirstLogin = true;
                settings.hasRequestPermission = false;
            }
            settings.language = gameConfig.language;
            settings.setHost(gameConfig.host);
            // debugMode is reset to the config's debug flag, which overrides any earlier
            // setDebugMode call.
            clientDebug = gameConfig.debug;
            debugMode = clientDebug;
            Logger.setEnabled(debugMode);
        }
    }

    /**
     * Returns true for a non-null config when none is held yet, and false for a null config.
     * Otherwise it always copies hiddenGuest, then reports whether any compared field changed. For
     * example, a config that differs only in hiddenGuest is updated in place and returns false, so
     * the session survives.
     */
    private boolean updateConfig(GameConfig config) {

        if (config == null || gameConfig == null) {
            return config != null;
        }

        gameConfig.hiddenGuest = config.hiddenGuest;

        if (isConfigChanged(config)) {
            // The changed flag is raised after the session is cleared, which marks that the
            // session was reset by a new config.
            userSettings.clearAll();
            userSettings.changed.set(true);
            return true;
        }
        return false;
    }

    private boolean isConfigChanged(GameConfig config) {
        // Compares the host, language, channel, game id, forbidden channels and debug flag.
        // hiddenGuest is left out because updateConfig has already copied it.
        return !config.host.equals(gameConfig.host) || config.language != gameConfig.language
                || !config.appChannel.equals(gameConfig.appChannel) || !config.gameId.equals(gameConfig.gameId)
                || !isSameChannelSet(config.forbidChannels, gameConfig.forbidChannels) || config.debug != gameConfig.debug;
    }

    /**
     * Checks set equality without regard to order. Null equals only null; otherwise the sizes must
     * match and every element of set2 must be in set1. For example, {1,2} and {2,1} are equal,
     * while {1} and {1,2} fail on size.
     */
    private static boolean isSameChannelSet(Set<?> set1, Set<?> set2) {
        if (set1 == null && set2 == null) {
            return true;
        }

        if (set1 == null || set2 == null) {
            return false;
        }

        if (set1.size() == 0 && set2.size() == 0) {
            return true;
        }

        if (set1.size() != set2.size()) {
            return false;
        }

        for (Object item : set2) {
            if (!set1.contains(item)) {
                return false;
            }
        }

        return true;
    }

    private String toFlagString(boolean flag) {
        return flag ? "1" : "0";
    }

}
