/*
 * Holds the parsed game config: login flags and styles, texts, per-channel account configs, the
 * domain list for host selection, whitelists and quick-login settings. GameConfigRequest fills it
 * through putAccountConfig and then sortAccounts. These keep accountConfigs as the lookup by
 * LoginType, accountConfigList ordered by priority and accountTypeOrder ordered by login priority.
 * After loading, ConfigLoadTask calls preloadImages to fetch the icon bitmaps on a background
 * thread.
 */
package com.netease.mpay.oversea.init.config;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.util.BitmapLoader;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.http.api.ApiResponseBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class GameConfig2 extends ApiResponseBase {

    /**
     * Used only when hydraEnabled; the parser leaves both null when the config has no hydra block.
     */
    public String apiKey;
    public String host;
    public boolean hydraEnabled;
    /**
     * Set true only by the preload thread once its loop over the account configs finishes; while
     * it is true, preloadImages returns at once.
     */
    public boolean loaded = false;
    /**
     * Defaults to 1; a value of 2 makes isLoginStyleSupported return false.
     */
    public int persistence;

    public int loginStyle = 1;
    public int loginPageStyle = 1;
    public TextDescriptions texts = new TextDescriptions(null, null, null, null, null);
    public HashMap<LoginType, AccountConfig> accountConfigs = new HashMap<>();
    /**
     * LoginTypes in ascending loginPriority, kept in step with accountConfigs by putAccountConfig.
     */
    public ArrayList<LoginType> accountTypeOrder;
    public boolean debugMode = false;
    public boolean unbindEnabled = false;
    public boolean filePickerEnabled = true;
    public boolean verifyStatus = true;

    public boolean apiLogout = false;
    public DomainList domainList = new DomainList();
    public int restoreType;
    public boolean securityEmailEnabled;

    public ArrayList<String> jsBridgeWhitelist;

    public ArrayList<String> urlSchemeWhitelist;

    /**
     * Every added AccountConfig in insertion order, until sortAccounts reorders it by priority.
     */
    public ArrayList<AccountConfig> accountConfigList;
    public QuickLogin quickLogin;

    public static class Link {
        public final String text;
        public final String url;

        public Link(String text, String url) {
            this.text = text;
            this.url = url;
        }
    }

    public static class AgreementLinks {
        public Link terms;
        public Link privacy;
    }

    public static class ButtonIcon {
        public final String background;
        public final String color;
        public final String text;
        public final String bindText;
        public final String small;
        /**
         * Each flag is true only for a non-null, non-empty string, so a null or empty icon url
         * counts as absent.
         */
        public final boolean hasSmall;
        public final boolean hasBackground;

        public ButtonIcon(String background, String color, String text, String bindText, String small) {
            this.background = background;
            this.color = color;
            this.text = text;
            this.bindText = bindText;
            this.small = small;
            hasSmall = !TextUtils.isEmpty(small);
            hasBackground = !TextUtils.isEmpty(background);
        }
    }

    public static class ChannelIcon {
        public final String background;
        public final String color;
        public final String text;
        public final String small;
        public final boolean hasSmall;
        public final boolean hasBackground;

        public ChannelIcon(String background, String color, String text, String small) {
            this.background = background;
            this.color = color;
            this.text = text;
            this.small = small;
            hasSmall = !TextUtils.isEmpty(small);
            hasBackground = !TextUtils.isEmpty(background);
        }
    }

    public static class AccountConfig {
        public final LoginType accountType;
        public final boolean enabled;
        public final ArrayList<String> permissions;
        public final String url;
        public final ButtonIcon buttonIcon;
        public final ChannelIcon channelIcon;
        public final String apiType;
        public final int priority;
        public final int loginPriority;
        public final AgreementLinks agreements;

        public AccountConfig(LoginType accountType, boolean enabled, String url, ButtonIcon buttonIcon, ChannelIcon channelIcon, String apiType, int priority,int loginPriority, AgreementLinks agreements) {
            this.accountType = accountType;
            // Enabled needs both the flag passed in and SdkContext allowing this channel id; a
            // channel the context disallows stays disabled whatever the config says.
            this.enabled = enabled && SdkContext.getInstance().isChannelAllowed(accountType.getChannelId());
            this.permissions = new ArrayList<>();
            this.url = url;
            this.buttonIcon = buttonIcon;
            this.channelIcon = channelIcon;
            this.apiType = apiType;
            this.priority = priority;
            this.loginPriority = loginPriority;
            this.agreements = agreements;
        }

        public void addPermission(String permission) {
            // Null and empty permission strings are dropped.
            if (TextUtils.isEmpty(permission)) {
                return;
            }
            permissions.add(permission);
        }
    }

    public static class TextDescriptions {
        public final String bindUserDescription;
        public final String switchAccountDescription;
        public final String loadUserConfirm;
        public final String switchOtherAccounts;
        public final String switchRecentAccounts;

        /**
         * The third argument is stored as loadUserConfirm.
         */
        public TextDescriptions(String bindUserDescription, String switchAccountDescription, String confirmSwitchAccountDescription, String switchOtherAccounts, String switchRecentAccounts) {
            this.bindUserDescription = bindUserDescription;
            this.switchAccountDescription = switchAccountDescription;
            this.loadUserConfirm = confirmSwitchAccountDescription;
            this.switchOtherAccounts = switchOtherAccounts;
            this.switchRecentAccounts = switchRecentAccounts;
        }
    }

    public static class DomainList {
        /**
         * Expiry in seconds, 0 when absent; SpeedTestTask multiplies it by 1000 to get the stored
         * record's expiry time.
         */
        public long expireTime = 0L;
        public String version = "";
        public ArrayList<String> domains = new ArrayList<>();
    }

    public static class QuickLogin {
        public boolean enabled;
        public boolean showRole;

        public QuickLogin(boolean enabled, boolean showRole) {
            this.enabled = enabled;
            this.showRole = showRole;
        }
    }

    public GameConfig2() {
        persistence = 1;
        restoreType = 0;
        securityEmailEnabled = false;
        jsBridgeWhitelist = new ArrayList<>();
        urlSchemeWhitelist = new ArrayList<>();
        accountConfigs = new HashMap<>();
        accountConfigList = new ArrayList<>();
        accountTypeOrder = new ArrayList<>();
        quickLogin = new QuickLogin(false, false);
    }

    public boolean isLoginStyleSupported() {
        // Every persistence value except 2 supports the login style, including the default 1.
        return persistence != 2;
    }

    public void sortAccounts() {
        Collections.sort(accountConfigList, new Comparator<AccountConfig>() {
            @Override
            public int compare(AccountConfig account, AccountConfig account2) {
                // Ascending by priority, so the -1 default priority sorts before any non-negative
                // one; Collections.sort is stable, so equal priorities keep insertion order.
                return account.priority - account2.priority;
            }
        });
    }

    public AccountConfig getAccountConfig(LoginType accountType) {
        return accountConfigs.get(accountType);
    }

    public void putAccountConfig(LoginType loginType, AccountConfig accountConfig) {
        if (loginType == null || accountConfig == null) {
            return;
        }
        // A repeated LoginType replaces the earlier map entry, while accountConfigList gets the
        // new config appended either way.
        accountConfigs.remove(loginType);
        accountConfigs.put(loginType, accountConfig);
        accountConfigList.add(accountConfig);

        // keep the login order sorted by login priority
        accountTypeOrder.remove(loginType);
        // The new type goes after every entry whose login priority is less than or equal to its
        // own: with [A(0), B(2)], inserting C(1) gives index 1 and [A, C, B], while a new type
        // with priority 2 lands after B. Each type in accountTypeOrder already has a map entry, so
        // the lookup below finds a config.
        int index = 0;
        for (int i = 0; i < accountTypeOrder.size(); i++) {
            AccountConfig inAccountConfig = accountConfigs.get(accountTypeOrder.get(i));
            if (accountConfig.loginPriority < inAccountConfig.loginPriority) {
                break;
            } else {
                index = index + 1;
            }
        }
        accountTypeOrder.add(index, loginType);
    }

    public synchronized void preloadImages(final Activity activity, final String url) {
        if (loaded) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public synchronized void run() {
                for (AccountConfig accountConfig : accountConfigs.values()) {
                    // A config without a button icon is skipped entirely, channel icon included;
                    // the background and small urls are passed on as stored, even when null or
                    // empty.
                    if (accountConfig == null || accountConfig.buttonIcon == null)
                        continue;
                    BitmapLoader.getInstance().load(accountConfig.buttonIcon.background);
                    BitmapLoader.getInstance().load(accountConfig.buttonIcon.small);
                    if (accountConfig.channelIcon == null)
                        continue;
                    BitmapLoader.getInstance().load(accountConfig.channelIcon.background);
                    BitmapLoader.getInstance().load(accountConfig.channelIcon.small);
                }
                loaded = true;
            }
        });
        thread.start();
    }

}
