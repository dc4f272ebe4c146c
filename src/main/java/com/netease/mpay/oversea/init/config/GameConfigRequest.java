/*
 * Describes the config API request, which sends no extra parameters, and turns its JSON reply into
 * a GameConfig2. parseResponse reads the game_config object and each optional block under it,
 * keeping the GameConfig2 defaults wherever a block is absent. Account channels go through
 * parseAccountType, which builds an AccountConfig for each channel key present and registers it
 * with putAccountConfig. Once all channels are in, sortAccounts orders the list by priority.
 */
package com.netease.mpay.oversea.init.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.http.api.ApiRequest;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.login.ChannelSupport;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameConfigRequest extends ApiRequest<GameConfig2> {

    /**
     * Kept for parseAccountType, which passes it to ChannelSupport to check whether each channel
     * can be used.
     */
    private Activity activity;

    public GameConfigRequest(Activity activity) {
        super(0, "/api/games/config");
        this.activity = activity;
    }

    @Override
    protected GameConfig2 parseResponse(Context context, JSONObject rootConfig) {
        // Without a game_config object every block below is null, so none of the optional blocks
        // is parsed and their GameConfig2 defaults stay.
        JSONObject config = rootConfig.optJSONObject("game_config");
        JSONObject jsonText = (null != config) ? config.optJSONObject("text") : null;
        JSONObject jsonAccountType = (null != config) ? config.optJSONObject("account_type") : null;
        JSONObject jsonServerList = (null != config) ? config.optJSONObject("server_list") : null;
        JSONObject jsonQuickLogin = (null != config) ? config.optJSONObject("quick_login") : null;
        JSONObject jsonSecurityEmail = (null != config) ? config.optJSONObject("security_email") : null;
        JSONArray jsonJsbridgeWhitelist = (null != config) ? config.optJSONArray("jsbridge_whitelist") : null;
        JSONArray jsonUrlSchemeWhitelist = (null != config) ? config.optJSONArray("urlscheme_whitelist") : null;
        JSONObject jsonHydraConfig = (null != config) ? config.optJSONObject("hydra") : null;

        GameConfig2 gameConfig = new GameConfig2();
        gameConfig.debugMode = getBoolean(config, "debug_mode", false);
        gameConfig.verifyStatus = getBoolean(config, "verify_status", true);
        gameConfig.apiLogout = getBoolean(config, "api_logout", false);
        gameConfig.loginStyle = getInt(config, "login_style", 1);
        gameConfig.loginPageStyle = getInt(config, "login_page_style", 1);
        gameConfig.persistence = getInt(config, "persistence", 1);
        getOptionalString(config, "filepicker_upload_url");
        if (null != jsonSecurityEmail) {
            gameConfig.securityEmailEnabled = getBoolean(jsonSecurityEmail, "enable", false);
            // restore_type falls back to 1 when the security_email block exists but lacks it,
            // while with no block restoreType keeps the GameConfig2 default of 0.
            gameConfig.restoreType = getInt(jsonSecurityEmail, "restore_type", 1);
        }

        // filepicker_upload_url is read but not used; the file picker stays disabled
        gameConfig.filePickerEnabled = false;
        if (null != jsonHydraConfig) {
            gameConfig.apiKey = getString(jsonHydraConfig, "api_key", "");
            gameConfig.host = getString(jsonHydraConfig, "host", "");
            // hydraEnabled is true only when enable is true and both api_key and host are
            // non-empty; enable true with an empty host gives false, so ConfigCallback does not
            // pass the values to the login manager.
            boolean hasEnabled = getBoolean(jsonHydraConfig, "enable", false);
            gameConfig.hydraEnabled = hasEnabled && !TextUtils.isEmpty(gameConfig.apiKey) && !TextUtils.isEmpty(gameConfig.host);
        }

        // parse text data
        if (null != jsonText) {
            // Text keys are read with getOptionalString; without a text block, texts keeps the
            // all-null TextDescriptions.
            gameConfig.texts = new GameConfig2.TextDescriptions(
                    getOptionalString(jsonText, "bind_user_description"),
                    getOptionalString(jsonText, "switch_account_description"),
                    getOptionalString(jsonText, "load_user_confirm"),
                    getOptionalString(jsonText, "switch_other_accounts"),
                    getOptionalString(jsonText, "switch_recent_accounts"));
        }
        // parse account type config
        if (null != jsonAccountType) {
            // Each channel key maps to one LoginType, and some keys differ from their type's name,
            // such as migrate_code to INHERIT. The call order matters only for ties: channels with
            // equal login_priority keep this order in accountTypeOrder, and channels with equal
            // priority keep it in accountConfigList after the stable sort.
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("google"), LoginType.GOOGLE);
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("facebook"), LoginType.FACEBOOK);
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("vk"), LoginType.VK);
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("twitter"), LoginType.TWITTER);
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("line"), LoginType.LINE);
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("line_v1"), LoginType.LINE_GAME);
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("steam"), LoginType.STEAM);
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("psn"), LoginType.PSN);
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("nintendo"), LoginType.NINTENDO);
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("dmm"), LoginType.DMM);
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("amazon"), LoginType.AMAZON);
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("wechat"), LoginType.WECHAT);
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("huawei"), LoginType.HUAWEI);
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("kakao"), LoginType.KAKAO);
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("naver"), LoginType.NAVER);
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("guest"), LoginType.GUEST);
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("migrate_code"), LoginType.INHERIT);
            parseAccountType(gameConfig, jsonAccountType.optJSONObject("hydra_email"), LoginType.HYDRA_EMAIL);

            JSONObject unbindObject = jsonAccountType.optJSONObject("unbind_account");
            if(unbindObject != null){
                // Unbinding is enabled only by an explicit true under unbind_account.
                gameConfig.unbindEnabled = unbindObject.optBoolean("enable",false);
            }
        }
        // Sorting runs after all channels are added, even when account_type is absent and the list
        // is empty.
        gameConfig.sortAccounts();
        if (null != jsonServerList) {
            // A missing expire gives 0 and a missing version gives an empty string; with expire 0
            // the saved host record is already expired, so the next checkSpeedTest starts a new
            // test.
            gameConfig.domainList.expireTime = jsonServerList.optLong("expire");
            gameConfig.domainList.version = jsonServerList.optString("version");
            JSONArray domains = jsonServerList.optJSONArray("domains");
            if (null != domains) {
                int domainSize = domains.length();
                for (int i = 0; i < domainSize; i++) {
                    String domain = domains.optString(i);
                    // Empty entries are skipped, so the list size counts only non-empty strings,
                    // and that size chooses the empty, single or multi-domain branch in
                    // SpeedTestTask.
                    if (!TextUtils.isEmpty(domain)) {
                        gameConfig.domainList.domains.add(domain);
                    }
                }
            }
        }

        if(null != jsonJsbridgeWhitelist){
            int jsbridgeWhitelistSize = jsonJsbridgeWhitelist.length();
            for (int i = 0; i < jsbridgeWhitelistSize; i++) {
                String host = jsonJsbridgeWhitelist.optString(i);
                // Empty entries are skipped here, as in the url scheme list below.
                if (!TextUtils.isEmpty(host)) {
                    gameConfig.jsBridgeWhitelist.add(host);
                }
            }
        }

        if(null != jsonUrlSchemeWhitelist){
            int urlSchemeWhitelistSize = jsonUrlSchemeWhitelist.length();
            for (int i = 0; i < urlSchemeWhitelistSize; i++) {
                String host = jsonUrlSchemeWhitelist.optString(i);
                if (!TextUtils.isEmpty(host)) {
                    gameConfig.urlSchemeWhitelist.add(host);
                }
            }
            Logger.log("scheme whitelist:"+gameConfig.urlSchemeWhitelist.toString());
        }

        // Without a quick_login block, the constructor default of disabled with no role display
        // stays.
        if (null != jsonQuickLogin) {
            boolean enabled = jsonQuickLogin.optBoolean("enable", false);
            boolean showRole = jsonQuickLogin.optBoolean("show_role", false);
            gameConfig.quickLogin = new GameConfig2.QuickLogin(enabled, showRole);
        }

        return gameConfig;
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        // The request carries no parameters of its own.
        return new ArrayList<>();
    }

    private void parseAccountType(GameConfig2 gameConfig, JSONObject accountType, LoginType type) {
        if (null != accountType) {
            // A missing api_type gives null, which is passed on to ChannelSupport and stored in
            // the AccountConfig.
            String apiType = accountType.optString("api_type", null);
            // A channel counts as enabled when enable is absent, but only if ChannelSupport
            // reports it available; AccountConfig then also checks SdkContext, so three conditions
            // must hold.
            boolean enabled = accountType.optBoolean("enable", true) && ChannelSupport.isChannelAvailable(activity, type, apiType);
            String url = accountType.optString("url", null);
            // A missing priority defaults to -1, sorting the channel ahead of any channel with a
            // non-negative priority; a missing login_priority defaults to 0.
            int priority = accountType.optInt("priority", -1);
            int loginPriority = accountType.optInt("login_priority", 0);

            JSONObject jsonButtonIcon = accountType.optJSONObject("icon");
            JSONObject jsonChannelIcon = accountType.optJSONObject("channel_icon");
            // Each icon stays null when its object is absent; missing fields inside a present icon
            // become null through the null fallback.
            GameConfig2.ButtonIcon buttonIcon = null;
            GameConfig2.ChannelIcon channelIcon = null;
            if (null != jsonButtonIcon) {
                buttonIcon = new GameConfig2.ButtonIcon(jsonButtonIcon.optString("background", null),
                        jsonButtonIcon.optString("color", null),
                        jsonButtonIcon.optString("text", null),
                        jsonButtonIcon.optString("bind_text", null),
                        jsonButtonIcon.optString("small", null));
            }
            if (null != jsonChannelIcon) {
                channelIcon = new GameConfig2.ChannelIcon(jsonChannelIcon.optString("background", null),
                        jsonChannelIcon.optString("color", null),
                        jsonChannelIcon.optString("text", null),
                        jsonChannelIcon.optString("small", null));
            }

            // Both links stay null when their objects are absent.
            GameConfig2.AgreementLinks agreements = new GameConfig2.AgreementLinks();
            JSONObject termsObject = accountType.optJSONObject("terms");
            if (termsObject != null) {
                // With no fallback given, optString returns an empty string for a missing text or
                // url, so a present terms object always yields a Link.
                String text = termsObject.optString("text");
                String termsUrl = termsObject.optString("url");
                agreements.terms = new GameConfig2.Link(text, termsUrl);
            }

            JSONObject privacyObject = accountType.optJSONObject("privacy");
            if (privacyObject != null) {
                String text = privacyObject.optString("text");
                String privacyUrl = privacyObject.optString("url");
                agreements.privacy = new GameConfig2.Link(text, privacyUrl);
            }

            GameConfig2.AccountConfig accoutConfig = new GameConfig2.AccountConfig(type, enabled, url, buttonIcon, channelIcon, apiType, priority, loginPriority, agreements);
            JSONArray permissions = accountType.optJSONArray("permissions");
            if (null != permissions) {
                int count = permissions.length();
                for (int i = 0; i < count; i++) {
                    String permission = permissions.optString(i);
                    // Empty permission strings are filtered here and again in addPermission.
                    if (!TextUtils.isEmpty(permission)) {
                        accoutConfig.addPermission(permission);
                    }
                }
            }
            // Registering through putAccountConfig places the channel in accountTypeOrder by its
            // login priority and appends it to accountConfigList.
            gameConfig.putAccountConfig(type, accoutConfig);
        }
    }

}
