/*
 * Holds the login state for one run of the SDK: the game config fetched for the game, the account
 * bindings per key, the region entries, the pending items and a few flags. Most getters read the
 * config and fall back to a fixed default when no config is stored, so callers get answers before
 * loading finishes. setConfig marks the config loaded and clears the changed flag, and together
 * these drive isAuthenticated. clearAll drops the config, bindings, pending items, session id and
 * entries, and resets LoginState and LoginManager. Icon, text and colour lookups go through the
 * per-type AccountConfig, picking the channel icon or the button icon by a flag.
 */
package com.netease.mpay.oversea.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.util.BitmapLoader;
import com.netease.mpay.oversea.init.config.GameConfig2;
import com.netease.mpay.oversea.login2.LoginManager;
import com.netease.mpay.oversea.util.ContextUtils;
import com.netease.mpay.oversea.lvu.LoginEntry;
import com.netease.mpay.oversea.login.ChannelSupport;
import com.netease.mpay.oversea.account.model.AccountBindings;
import com.netease.mpay.oversea.widget.DrawableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class LoginSession {
    private int mode;//模式
    private LoginType loginType;//当前登陆类型
    /**
     * Atomic so that one thread can set it while another reads isReady; clearAll leaves it
     * untouched.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);

    private GameConfig2 config;
    /**
     * Kept equal to config != null by setConfig and set false by clearAll; isAuthenticated reads
     * it together with changed.
     */
    private boolean configLoaded = false;//data has been loaded

    public AtomicBoolean autoLoginEnabled = new AtomicBoolean(true);
    /**
     * Set when the config is to be fetched again (the game's config changed); a new config clears
     * it.
     */
    public final AtomicBoolean changed = new AtomicBoolean(false);
    /** Whether a player signed in during this run; a logout clears it. */
    public final AtomicBoolean loggedIn = new AtomicBoolean(false);
    private boolean bindingChanged;
    private boolean securityMailChanged;
    private String sessionId;
    private ArrayList<String> pendingItems = new ArrayList<>();
    /**
     * Stays null until putBindings or clearAll creates it, and getBindings answers differently in
     * each state.
     */
    private HashMap<String, AccountBindings> accountBindings;    //账户对应的绑定关系数据
    private ArrayList<LoginEntry> entries;

    public boolean isReady() {
        return ready.get();
    }

    public GameConfig2.TextDescriptions getTexts() {
        return config == null ? null : config.texts;
    }

    public boolean isLoginStyleAvailable() {
        // With no config this answers true, like isVerifyEnabled; most of the other boolean
        // getters answer false without a config.
        return config == null ? true : config.isLoginStyleSupported();
    }

    public boolean isSecurityEmailEnabled() {
        return config == null ? false : config.securityEmailEnabled;
    }

    public synchronized void clearEntries() {
        if (entries != null) {
            entries.clear();
        }
    }

    /**
     * Before the map exists, any key yields a fresh empty AccountBindings. Once the map exists
     * (after clearAll or putBindings), a key that was never put yields null, so callers must
     * handle both.
     */
    public synchronized AccountBindings getBindings(String key) {
        if (accountBindings == null) {
            return new AccountBindings();
        } else {
            return accountBindings.get(key);
        }
    }

    /**
     * Clears the map in place, or creates an empty one, so after this getBindings returns null for
     * unknown keys instead of a new object. Mode, login type, ready, autoLoginEnabled, changed and
     * loggedIn are not reset here. Dropping sessionId makes the next getSessionId build a new
     * UUID.
     */
    public void clearAll() {
        if (accountBindings != null) {
            accountBindings.clear();
        } else {
            accountBindings = new HashMap<>();
        }
        LoginState.reset();
        pendingItems.clear();
        clearEntries();
        configLoaded = false;
        config = null;
        bindingChanged = false;
        securityMailChanged = false;
        sessionId = null;
        LoginManager.getInstance().reset();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns "" when there is no config or list, and "[]" when no entry passes the filters.
     */
    public String getAccountTypesJson(Context context) {
        if (config == null || config.accountConfigList == null) {
            return "";
        }
        JSONArray types = new JSONArray();
        // Keeps the order of accountConfigList. For example, a list of an enabled GOOGLE, a WECHAT
        // without the app installed and a TOKEN entry gives a one-element array holding GOOGLE's
        // getValue().
        for (int i = 0, size = config.accountConfigList.size(); i < size; ++i) {
            GameConfig2.AccountConfig account = config.accountConfigList.get(i);
            // These four types never appear in the output, whether or not they are enabled.
            if ((account.accountType == LoginType.MORE) || (account.accountType == LoginType.INHERIT) || (account.accountType == LoginType.TOKEN) || (account.accountType == LoginType.UNKNOWN)) {
                continue;
            } else if (account.accountType == LoginType.WECHAT && !ChannelSupport.isWechatInstalled(context)) {
                continue;
            } else if (account.accountType == LoginType.VK && !ChannelSupport.isVkInstalled(context)) {
                continue;
            }
            // The enabled flag is checked only after the type and install filters, so a disabled
            // type is dropped even if its app is installed.
            if (account.enabled) {
                types.put(account.accountType.getValue());
            }
        }
        try {
            return types.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public GameConfig2.AccountConfig getAccountConfig(LoginType loginType) {
        if (config == null) {
            return null;
        }
        return config.getAccountConfig(loginType);
    }

    public ArrayList<LoginEntry> getRegions() {
        return entries;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType type) {
        this.loginType = type;
    }

    public GameConfig2.DomainList getDomainList() {
        if (config == null) {
            return new GameConfig2.DomainList();
        } else {
            return config.domainList;
        }
    }

    public synchronized ArrayList<String> getPendingItems() {
        // Returns the live list and not a copy, so the caller sees later addPendingItem calls and
        // the clear done by clearAll.
        return pendingItems;
    }

    public String getInheritInfo() {
        return getUrl(LoginType.INHERIT);
    }

    public ArrayList<String> getJsBridgeWhitelist() {
        if (config == null) {
            return null;
        }
        return config.jsBridgeWhitelist;
    }

    public ArrayList<LoginType> getAccountTypeOrder() {
        if (config == null) {
            return new ArrayList<>();
        }
        return config.accountTypeOrder;
    }

    public ArrayList<GameConfig2.AccountConfig> getAccountConfigs() {
        if (config == null) {
            return new ArrayList<>();
        }
        return config.accountConfigList;
    }

    public String getPsnId() {
        return getUrl(LoginType.PSN);
    }

    public int getMode() {
        return this.mode;
    }

    public GameConfig2.QuickLogin getQuickLogin() {
        if (config == null) {
            // Without a config, callers get a new QuickLogin built with both flags false rather
            // than null.
            return new GameConfig2.QuickLogin(false, false);
        } else {
            return config.quickLogin;
        }
    }

    public int getRestoreType() {
        return config == null ? 0 : config.restoreType;
    }

    public String getSteamId() {
        return getUrl(LoginType.STEAM);
    }

    public ArrayList<String> getUrlSchemeWhitelist() {
        return config == null ? new ArrayList<String>() : config.urlSchemeWhitelist;
    }

    public boolean isVerifyEnabled() {
        return config == null ? true : config.verifyStatus;
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    public boolean isSmallMoreEnabled() {
        // True only when the config's loginStyle is exactly 2; any other value, or no config,
        // gives false.
        return config == null ? false : config.loginStyle == 2;
    }

    public boolean isChangeBindingEnabled() {
        return config == null ? false : config.unbindEnabled;
    }

    public boolean useGooglePlayGames() {
        if (config == null) {
            // Without a config this defaults to true; with one, it is true only when GOOGLE's
            // AccountConfig exists and its apiType equals "games".
            return true;
        }
        GameConfig2.AccountConfig account = config.accountConfigs.get(LoginType.GOOGLE);
        return account == null || TextUtils.isEmpty(account.apiType) || !account.apiType.equals("games") ? false : true;
    }

    public boolean isHydraEnabled() {
        return config != null && config.hydraEnabled;
    }

    public synchronized void addPendingItem(String item) {
        // Null and empty items are dropped silently, so the list never holds an empty string.
        if (TextUtils.isEmpty(item)) {
            return;
        }
        pendingItems.add(item);
    }

    public ArrayList<String> getPermissions(LoginType loginType) {
        if (config != null && config.accountConfigs != null && config.accountConfigs.get(loginType) != null) {
            return config.accountConfigs.get(loginType).permissions;
        }
        return null;
    }

    public boolean isLoginTypeEnabled(LoginType loginType) {
        // These three types count as enabled even with no config loaded, so getEnabledTypes keeps
        // them whenever they are in the order list.
        if (LoginType.UNKNOWN == loginType || LoginType.TOKEN == loginType || LoginType.MORE == loginType) {
            return true;
        }
        // A listed type with no AccountConfig entry counts as disabled.
        return config == null || config.accountConfigs == null || config.accountConfigs.get(loginType) == null ? false : config.accountConfigs.get(loginType).enabled;
    }

    public String getDmmUrl() {
        return getUrl(LoginType.DMM);
    }

    /**
     * This is the negated counterpart of isStoragePermissionSatisfied, except that it asks again
     * even when the permission was asked for once and the game turned retries off. The two can
     * therefore both return false then.
     */
    public boolean shouldRequestPermission(Context context) {
        // True exactly when permission requests are on, the login style is available and
        // WRITE_EXTERNAL_STORAGE is not granted; the earlier-request and retry settings play no
        // part here.
        return SdkContext.getInstance().isRequestPermissionEnabled() && SdkContext.getUserSettings().isLoginStyleAvailable() && !ContextUtils.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    public void setRegions(ArrayList<LoginEntry> entries) {
        this.entries = entries;
    }

    public void setReady(boolean ready) {
        this.ready.set(ready);
    }

    public Drawable getSmallIconDrawable(Context context, String url, boolean isChannel, LoginType loginType, int width, int height) {
        // The url argument only has to be non-empty; the bitmap itself is loaded from the icon
        // address in the config. The config must also report loaded, otherwise the result is null.
        if (config != null && config.loaded && (context != null) && !TextUtils.isEmpty(url) && (loginType != null)) {
            Bitmap iconBitmap = loadSmallIconBitmap(context, url, isChannel, loginType, width, height);
            if (null == iconBitmap) {
                return null;
            } else {
                return DrawableUtils.toDrawable(context, iconBitmap);
            }
        } else {
            return null;
        }
    }

    public synchronized void putBindings(String key, AccountBindings bindings) {
        if (accountBindings == null) {
            accountBindings = new HashMap<>();
        } else {
            // Removing and then putting leaves exactly one entry per key, holding the newest
            // bindings, even if null is passed.
            accountBindings.remove(key);
        }
        accountBindings.put(key, bindings);
    }

    private Bitmap loadSmallIconBitmap(Context context, String url, boolean isChannel, LoginType loginType, int width, int height) {
        GameConfig2.AccountConfig accountConfig = config.accountConfigs.get(loginType);
        if (accountConfig == null) {
            return null;
        } else {
            GameConfig2.ChannelIcon channelIcon = accountConfig.channelIcon;
            // isChannel picks the channel icon's small image, otherwise the button icon's; either
            // is loaded only when its hasSmall flag is set, and a missing icon gives null.
            return isChannel ? (null != channelIcon && channelIcon.hasSmall) ? BitmapLoader.getInstance().load(channelIcon.small, width, height) : null : (null != accountConfig.buttonIcon && accountConfig.buttonIcon.hasSmall) ? BitmapLoader.getInstance().load(accountConfig.buttonIcon.small, width, height) : null;
        }
    }

    public boolean isStoragePermissionSatisfied(Context context) {
        // Any one clause is enough. For example, with requests on, the style available, the
        // permission already asked once and retries off, this returns true even though the
        // permission is not granted.
        return !SdkContext.getInstance().isRequestPermissionEnabled() || !SdkContext.getUserSettings().isLoginStyleAvailable() || (SdkContext.getSettings().hasRequestPermission && !SdkContext.getInstance().isRetryPermission()) || ContextUtils.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** The config is loaded and the game's config has not changed since. */
    public boolean isAuthenticated() {
        return configLoaded && !changed.get();
    }

    /** The config/permission step that comes before the first device-id request has run. */
    public boolean isRetryEnabled() {
        return !SdkContext.getSettings().isRetryPending();
    }

    /** Restoring an account by its security e-mail is offered. */
    public boolean isRestoreAccountEnabled() {
        // Both conditions are needed: security e-mail must be enabled and restoreType must be
        // non-zero, and neither holds without a config.
        return isSecurityEmailEnabled() && getRestoreType() != 0;
    }

    /** Refreshing needs a player who signed in during this run. */
    public boolean canRefresh() {
        return loggedIn.get();
    }

    /** The enabled login types in the config's login order. */
    public ArrayList<LoginType> getEnabledTypes() {
        ArrayList<LoginType> types = new ArrayList<>();
        // getAccountTypeOrder returns an empty list without a config, so the result is then empty
        // as well.
        for (LoginType type : getAccountTypeOrder()) {
            if (isLoginTypeEnabled(type)) {
                types.add(type);
            }
        }
        return types;
    }

    /** Names this login session (until the session is cleared), for the web pages' bridge. */
    public synchronized String getSessionId() {
        // The method is synchronized, so two threads asking at once get the same UUID; the id
        // lasts until clearAll sets it back to null.
        if (sessionId == null) {
            sessionId = java.util.UUID.randomUUID().toString();
        }
        return sessionId;
    }

    public void setBindingChanged(boolean changed) {
        bindingChanged = changed;
    }

    public void setSecurityMailChanged(boolean changed) {
        securityMailChanged = changed;
    }

    /** When the user center closes, the stored user is reported again if its bindings or mail changed. */
    public boolean getCloseResult() {
        // Stays true once either setter has passed true, until that setter is called with false or
        // clearAll resets both.
        return bindingChanged || securityMailChanged;
    }

    /** Starts loading a remote image into the cache; an empty url is skipped. */
    public void prefetchImage(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Each call starts its own thread and discards the loaded bitmap; the caller does not wait
        // for it to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapLoader.getInstance().load(url);
            }
        }).start();
    }

    public void setConfig(GameConfig2 config) {
        this.config = config;
        // Passing null counts as not loaded, so isAuthenticated turns false. Any non-null config
        // clears changed, so isAuthenticated turns true.
        this.configLoaded = (config != null);
        changed.set(false);
    }

    public boolean isApiLogout() {
        return config == null ? false : config.apiLogout;
    }

    public String getUrl(LoginType loginType) {
        if (config == null) {
            return null;
        } else {
            // Backs getInheritInfo, getPsnId, getSteamId and getDmmUrl, each of which asks for its
            // own type's url; a type without an AccountConfig gives null.
            GameConfig2.AccountConfig accountConfig = config.accountConfigs.get(loginType);
            return accountConfig == null ? null : accountConfig.url;
        }
    }

    public String getBindText(LoginType loginType) {
        if (loginType == null) {
            return null;
        } else {
            String result = null;
            if (config != null) {
                GameConfig2.AccountConfig accountConfig = config.accountConfigs.get(loginType);
                if (accountConfig != null && accountConfig.buttonIcon != null) {
                    result = accountConfig.buttonIcon.bindText;
                }
            }
            return result;
        }
    }

    public String getIconText(boolean isChannel, LoginType type) {
        String result = null;
        if (type == null) {
            return null;
        }
        // Reads this.config.accountConfigs directly, so a config must have been stored with
        // setConfig before this is called. The local name shadows the field from here on.
        GameConfig2.AccountConfig config = this.config.accountConfigs.get(type);
        if (isChannel) {
            if (null != config && null != config.channelIcon) {
                result = config.channelIcon.text;
            }
        } else {
            if (null != config && null != config.buttonIcon) {
                result = config.buttonIcon.text;
            }
        }
        return result;
    }

    public Integer getIconColor(boolean isChannel, LoginType type) {
        Integer result = null;
        if (type == null) {
            return null;
        }
        // Same precondition as getIconText: a config must be stored first.
        GameConfig2.AccountConfig config = this.config.accountConfigs.get(type);
        if (isChannel) {
            if (null != config && config.channelIcon != null && !TextUtils.isEmpty(config.channelIcon.color)) {
                try {
                    // Color.parseColor accepts forms such as "#RRGGBB", so "#FF0000" gives
                    // 0xFFFF0000; a malformed string throws, and the catch turns that into null.
                    result = Color.parseColor(config.channelIcon.color);
                } catch (Exception e) {
                    result = null;
                }
            }
        } else {
            if (null != config && null != config.buttonIcon && !TextUtils.isEmpty(config.buttonIcon.color)) {
                try {
                    result = Color.parseColor(config.buttonIcon.color);
                } catch (Exception e) {
                    result = null;
                }
            }
        }
        return result;
    }

    private Bitmap loadBackgroundBitmap(Context context, String url, boolean isChannel, LoginType loginType, int width, int height) {
        GameConfig2.AccountConfig accountConfig = config.accountConfigs.get(loginType);
        if (accountConfig == null) {
            return null;
        } else {
            GameConfig2.ChannelIcon channelIcon = accountConfig.channelIcon;
            // Mirrors loadSmallIconBitmap, but uses the background image and its hasBackground
            // flag.
            return isChannel ? (null != channelIcon && channelIcon.hasBackground) ? BitmapLoader.getInstance().load(channelIcon.background, width, height) : null : (null != accountConfig.buttonIcon && accountConfig.buttonIcon.hasBackground) ? BitmapLoader.getInstance().load(accountConfig.buttonIcon.background, width, height) : null;
        }
    }

    public Drawable getBackgroundDrawable(Context context, String url, boolean isChannel, LoginType loginType, int width, int height) {
        Drawable result = null;
        // Same gate as getSmallIconDrawable: the config must be loaded, and the url only has to be
        // non-empty.
        if (config != null && config.loaded && (context != null) && !TextUtils.isEmpty(url) && (loginType != null)) {
            Bitmap iconBitmap = loadBackgroundBitmap(context, url, isChannel, loginType, width, height);
            if (null == iconBitmap) {
                result = null;
            } else {
                result = DrawableUtils.toDrawable(context, iconBitmap);
            }
        }
        return result;
    }

    public void restoreState(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            return;
        }
        // A Bundle without the key restores true, the same as the field's initial value.
        boolean autoLoginEnabled = savedInstanceState.getBoolean("can_auto_login", true);
        this.autoLoginEnabled.set(autoLoginEnabled);
    }

    public void saveState(Bundle outState) {
        if (null == outState) {
            return;
        }
        // Only the auto-login flag is saved; restoreState reads it back under the same key.
        outState.putBoolean("can_auto_login", autoLoginEnabled.get());
    }

}
