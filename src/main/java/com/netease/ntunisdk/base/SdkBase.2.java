package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceHolder;

import com.netease.ntunisdk.base.deeplink.DeepLinkHandler;
import com.netease.ntunisdk.base.utils.ChannelUtils;
import com.netease.ntunisdk.base.utils.StrUtil;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Base for channel SDKs. It implements SurfaceHolder.Callback to track whether the GL surface
 * exists, and keeps string configuration loaded from asset files in configValues.
 */
public abstract class SdkBase implements SurfaceHolder.Callback, GamerInterface {
    protected Context myCtx = null;
    private OnLeaveSdkListener leaveSdkListener = null;
    private OnContinueListener continueListener = null;
    private QueryRankListener queryRankListener = null;
    private OnExtendFuncListener extendFuncListener = null;
    /**
     * Stays 0 until the UI thread has reported its id.
     */
    protected long uiThreadId = 0;
    private boolean glThreadReady = false;
    private Map<String, String> propMap = new HashMap<String, String>();
    protected Map<String, SdkBase> sdkInstMap = new HashMap<String, SdkBase>();
    protected Map<String, SdkBase> loginSdkInstMap = new HashMap<String, SdkBase>();
    /**
     * Hashtable: synchronized, and it accepts no null keys or values.
     */
    Hashtable<String, String> configValues = new Hashtable<String, String>();

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // glThreadReady is true only between surfaceCreated and surfaceDestroyed.
        glThreadReady = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        glThreadReady = false;
    }


    /**
     * Sets the context on this instance and on every sub-SDK in both maps, then loads assets in a
     * fixed order: ntunisdk_config (falling back to ntunisdk.cfg), then ntunisdk_common_data, then
     * the channel data file. After that it adds deep-link parameters and version keys, and starts
     * device-id lookup.
     */
    public void setCtx(Context ctx) {
        this.myCtx = ctx;

        for (String sdkName : sdkInstMap.keySet()) {
            SdkBase item = sdkInstMap.get(sdkName);
            if (item != null)
                item.myCtx = ctx;
        }

        for (String sdkName : loginSdkInstMap.keySet()) {
            SdkBase item = loginSdkInstMap.get(sdkName);
            if (item != null)
                item.myCtx = ctx;
        }

        // myCtx must be non-null here, or getAssets throws NullPointerException.
        AssetManager amgr = myCtx.getAssets();
        InputStream is = null;

        String filename = "ntunisdk_config";
        try {
            is = amgr.open(filename, AssetManager.ACCESS_BUFFER);
        } catch (Exception e) {
            // A failed open leaves is null, which makes the next block try ntunisdk.cfg.
            UniSdkUtils.i("UniSDK Base", "fail to read " + filename + ", try ntunisdk.cfg");
        }

        String config_str = null;
        // a missing stream or an empty file is skipped without further checks
        boolean checkConfig = false;
        try {
            // filename is reassigned so later log lines name the file that was actually tried.
            if (is == null) {
                filename = "ntunisdk.cfg";
                is = amgr.open(filename, AssetManager.ACCESS_BUFFER);
            }

            if (is == null) {
                UniSdkUtils.d("UniSDK Base", "ntunisdk_config/ntunisdk.cfg null");
            } else {
                // available() is taken as the whole file size, and an empty file leaves
                // checkConfig false.
                int size = is.available();
                if (size != 0) {
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    config_str = new String(buffer, "UTF-8");
                    checkConfig = true;
                }
            }
        } catch (IOException e) {
            UniSdkUtils.i("UniSDK Base", "ntunisdk_config/ntunisdk.cfg config not found");
            // A failed read still enters the check below, with config_str null, so it gets logged
            // rather than silently skipped.
            checkConfig = true;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ee) {
                }
            }
        }
        if (checkConfig) {
            if (config_str == null) {
                UniSdkUtils.d("UniSDK Base", filename + " is null");
            } else {
                UniSdkUtils.d("UniSDK Base", config_str);
                // These are the full-width colon and curly double quotes, which are not valid JSON
                // syntax. They are only logged as an error, and parsing is still attempted.
                if (config_str.contains("\uff1a")
                        || config_str.contains("\u201c")
                        || config_str.contains("\u201d")) {
                    UniSdkUtils.e("UniSDK Base", filename + "包含中文特殊字符");
                }
                JSONTokener jsonParser = new JSONTokener(config_str);
                try {
                    // The top-level JSON value must be an object; this catch handles only
                    // JSONException.
                    JSONObject node = (JSONObject) jsonParser.nextValue();
                    doConfigVal(node, "EB", false);
                    doConfigVal(node, "NO_ANDROIDID", false);
                } catch (JSONException e) {
                    UniSdkUtils.i("UniSDK Base", "ntunisdk_config/ntunisdk.cfg config parse to json error");
                }
            }
        }

        // State is reset before the second file. Nulling is keeps the finally block from closing
        // the first stream again.
        config_str = null;
        checkConfig = false;
        is = null;
        try {
            filename = "ntunisdk_common_data";
            is = myCtx.getAssets().open(filename, AssetManager.ACCESS_BUFFER);
            if (is == null) {
                UniSdkUtils.d("UniSDK Base", filename + " null");
            } else {
                int size = is.available();
                if (size != 0) {
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    config_str = new String(buffer, "UTF-8");
                    checkConfig = true;
                }
            }
        } catch (IOException e) {
            UniSdkUtils.i("UniSDK Base", filename + " config not found");
            checkConfig = true;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ee) {
                }
            }
        }
        if (checkConfig) {
            if (config_str == null) {
                UniSdkUtils.d("UniSDK Base", filename + " is null");
            } else {
                UniSdkUtils.d("UniSDK Base", config_str);
                if (config_str.contains("\uff1a")
                        || config_str.contains("\u201c")
                        || config_str.contains("\u201d")) {
                    UniSdkUtils.e("UniSDK Base", filename + "包含中文特殊字符");
                }
                JSONTokener jsonParser = new JSONTokener(config_str);
                try {
                    JSONObject node = (JSONObject) jsonParser.nextValue();

                    // APP_CHANNEL precedence: a value already present is kept. Otherwise a
                    // non-empty channel from ChannelUtils wins over the JSON entry, which is only
                    // the last resort.
                    if (TextUtils.isEmpty(getAppChannel())) {
                        String channel = ChannelUtils.readAppChannel(myCtx);
                        if (!TextUtils.isEmpty(channel)) {
                            configValues.put("APP_CHANNEL", channel);
                        } else {
                            doConfigVal(node, "APP_CHANNEL", false);
                        }
                    }

                    doConfigVal(node, "JF_GAMEID");
                    doConfigVal(node, "XM_GAMEID");
                    doConfigVal(node, "YY_GAMEID");
                    doConfigVal(node, "DEBUG_MODE");
                    doConfigVal(node, "DEBUG_LOG");
                    doConfigVal(node, "UNISDK_LOG_STATUS");

                    doConfigVal(node, "JF_LOG_KEY");
                    doConfigVal(node, "JF_OPEN_LOG_URL");
                    doConfigVal(node, "JF_PAY_LOG_URL");
                    doConfigVal(node, "JF_CLIENT_LOG_URL");
                    doConfigVal(node, "JF_OVERSEA_OPEN_LOG_URL");
                    doConfigVal(node, "JF_OVERSEA_PAY_LOG_URL");
                    doConfigVal(node, "JF_OVERSEA_CLIENT_LOG_URL");
                    doConfigVal(node, "UNISDK_JF_GAS3");
                    doConfigVal(node, "UNISDK_JF_GAS3_WEB");
                    doConfigVal(node, "UNISDK_JF_GAS3_URL");

                } catch (JSONException e) {
                    UniSdkUtils.i("UniSDK Base", "ntunisdk_common_data config parse to json error");
                }
            }
        }

        // The data asset is named after the channel. For example, channel "foo" reads the asset
        // "foo_data".
        String data_file = getChannel() + "_data";
        // Unlike the two earlier reads, checkConfig starts true here. An IOException leaves it
        // true with config_str null, so that case ends in the "is empty" log below.
        checkConfig = true;
        is = null;
        try {
            is = myCtx.getAssets().open(data_file, AssetManager.ACCESS_BUFFER);
            if (is == null) {
                UniSdkUtils.d("UniSDK Base", data_file + " open fail");
                config_str = null;
                checkConfig = false;
            } else {
                int size = is.available();
                if (size == 0) {
                    UniSdkUtils.w("UniSDK Base", data_file + " is empty");
                    config_str = null;
                    checkConfig = false;
                } else {
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    config_str = new String(buffer, "UTF-8");
                }
            }
        } catch (IOException e) {
            UniSdkUtils.i("UniSDK Base", data_file + " read exception");
            config_str = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ee) {
                }
            }
        }

        if (checkConfig) {
            if (TextUtils.isEmpty(config_str)) {
                UniSdkUtils.d("UniSDK Base", data_file + " is empty");
            } else {
                // 尝试base64解码
                try {
                    // The channel data file may hold Base64-encoded JSON. It is decoded only when
                    // StrUtil.isBase64 accepts it. If decoding throws, config_str keeps the raw
                    // text and parsing goes on.
                    if (StrUtil.isBase64(config_str)) {
                        config_str = new String(Base64.decode(config_str, Base64.DEFAULT), "UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (config_str.contains("\uff1a")
                        || config_str.contains("\u201c")
                        || config_str.contains("\u201d")) {
                    UniSdkUtils.e("UniSDK Base", data_file + "包含中文特殊字符");
                }
                JSONTokener jsonParser = new JSONTokener(config_str);
                try {
                    JSONObject node = (JSONObject) jsonParser.nextValue();
                    doConfigVal(node, "UNISDK_SERVER_KEY", false);
                    // The server key is handed to StrUtil before any other entry of this file is
                    // read, so every later doConfigVal call here runs with that key already set.
                    // Keep these two lines first.
                    StrUtil.setKey(getPropStr("UNISDK_SERVER_KEY"));
                    doConfigVal(node, "GAMEID", false);
                    doConfigVal(node, "APP_KEY");
                    doConfigVal(node, "APP_SECRET");
                    doConfigVal(node, "APPID");
                    doConfigVal(node, "APP_NAME", false);
                    doConfigVal(node, "APP_LOCATION");
                    doConfigVal(node, "APP_VERSION", false);
                    doConfigVal(node, "SCR_ORIENTATION", false);
                    doConfigVal(node, "CPID");
                    doConfigVal(node, "CP_KEY");
                    doConfigVal(node, "SERVER_ID");
                    doConfigVal(node, "PAY_CB_URL", false);
                    doConfigVal(node, "RSA_PRIVATE");
                    doConfigVal(node, "RSA_PUBLIC");
                    doConfigVal(node, "SDK_UPDATE_CHECK_STRICT");
                    doConfigVal(node, "BUOY_PRIVATEKEY");
                    doConfigVal(node, "USER_ID");
                    doConfigVal(node, "PACKET_ID");
                    doConfigVal(node, "EXCHANGE_RATE");
                    doConfigVal(node, "EXCHANGE_UNIT");
                    doConfigVal(node, "CHANNEL_ID");
                    doConfigVal(node, "SPLASH");
                    doConfigVal(node, "SPLASH_TIME");
                    doConfigVal(node, "SPLASH_COLOR");
                    doConfigVal(node, "SPLASH_SECOND");
                    doConfigVal(node, "DEBUG_MODE");
                    doConfigVal(node, "DEBUG_LOG");

                    // Same precedence as for the common data: an existing APP_CHANNEL or the
                    // ChannelUtils value comes before this file's entry.
                    if (TextUtils.isEmpty(getAppChannel())) {
                        String channel = ChannelUtils.readAppChannel(myCtx);
                        if (!TextUtils.isEmpty(channel)) {
                            configValues.put("APP_CHANNEL", channel);
                        } else {
                            doConfigVal(node, "APP_CHANNEL", false);
                        }
                    }

                    doConfigVal(node, "LAUNCHER_NAME");

                    doConfigVal(node, "APPSFLYER_DEV_KEY");
                    doConfigVal(node, "ADVERTISER_APPID");
                    doConfigVal(node, "TIMELINE_KEY");
                    doConfigVal(node, "PLATFORM_KEY");
                    doConfigVal(node, "GAME_REGION");
                    doConfigVal(node, "CN");
                    doConfigVal(node, "AS");
                    doConfigVal(node, "US");
                    doConfigVal(node, "SA");
                    doConfigVal(node, "GAME_ENGINE");
                    doConfigVal(node, "CC_SHOW_FPS_SETTING");
                    doConfigVal(node, "CC_DEFAULT_FPS");
                    doConfigVal(node, "PAYTYPE");
                    doConfigVal(node, "PAYCODE");
                    doConfigVal(node, "MONTHTYPE");
                    doConfigVal(node, "LIANYUN");
                    doConfigVal(node, "SINGLE_CB", false);
                    doConfigVal(node, "DK_APPID");
                    doConfigVal(node, "DK_APP_KEY");
                    doConfigVal(node, "SHARE_QQ_API");
                    doConfigVal(node, "SHARE_WEIBO_API");
                    doConfigVal(node, "SHARE_WEIXIN_API");
                    doConfigVal(node, "SHARE_YIXIN_API");
                    doConfigVal(node, "ENABLE_EXLOGIN_GUEST");
                    doConfigVal(node, "ENABLE_EXLOGIN_WEIBO");
                    doConfigVal(node, "ENABLE_EXLOGIN_MOBILE");
                    doConfigVal(node, "ENABLE_EXLOGIN_GOOGLEPLUS");
                    doConfigVal(node, "DATA_REPORT_MODE");
                    doConfigVal(node, "GAME_NAME", false);
                    doConfigVal(node, "RETRIEVE_USER");
                    doConfigVal(node, "DOMAIN");
                    doConfigVal(node, "QQ_APPID");
                    doConfigVal(node, "QQ_APP_KEY");
                    doConfigVal(node, "WX_APPID");
                    doConfigVal(node, "WX_APP_KEY");
                    doConfigVal(node, "WEIBO_SSO_APP_KEY");
                    doConfigVal(node, "WEIBO_SSO_URL", false);
                    doConfigVal(node, "OFFER_ID");
                    doConfigVal(node, "VERIFY_MODE");
                    doConfigVal(node, "REQUEST_UNISDK_SERVER");
                    doConfigVal(node, "UNISDK_CREATEORDER_URL");
                    doConfigVal(node, "UNISDK_QUERYORDER_URL");
                    doConfigVal(node, "UNISDK_CONSUMEORDER_URL");
                    doConfigVal(node, "LANGUAGE_CODE");
                    doConfigVal(node, "COUNTRY_CODE");
                    doConfigVal(node, "PURCHASE_REG_SERVER");
                    doConfigVal(node, "SPLASH_TYPE");
                    doConfigVal(node, "REQUEST_CMCC_PAYTYPE");
                    doConfigVal(node, "DEFAULT_CMCC_PAYTYPE");
                    doConfigVal(node, "GAME_VERSION");
                    doConfigVal(node, "DERIVE_CHANNEL");
                    doConfigVal(node, "CMCC_PAYTYPE_URL");

                    doConfigVal(node, "UNISDK_LOG_STATUS");
                    doConfigVal(node, "JF_LOG_KEY");
                    doConfigVal(node, "JF_OPEN_LOG_URL");
                    doConfigVal(node, "JF_PAY_LOG_URL");
                    doConfigVal(node, "JF_CLIENT_LOG_URL");
                    doConfigVal(node, "JF_OVERSEA_OPEN_LOG_URL");
                    doConfigVal(node, "JF_OVERSEA_PAY_LOG_URL");
                    doConfigVal(node, "JF_OVERSEA_CLIENT_LOG_URL");
                    doConfigVal(node, "JF_GAMEID");
                    doConfigVal(node, "XM_GAMEID");
                    doConfigVal(node, "YY_GAMEID");
                    doConfigVal(node, "HAS_PAY_CB");

                    doConfigVal(node, "NEED_PLAY_GAME_SERVICE");

                    doConfigVal(node, "UNISDK_SERVER_URL", false);

                    doConfigVal(node, "ENABLE_UNISDK_GUEST_DISCONNECT");

                    doConfigVal(node, "ENABLE_UNISDK_GUEST_UI");

                    doConfigVal(node, "FLOATBTN_CLOSED");

                    doConfigVal(node, "FLOAT_BTN_POS");

                    doConfigVal(node, "UPDATE_CHECK_URL", false);
                    doConfigVal(node, "UPDATE_DOWNLOAD_URL", false);

                    doConfigVal(node, "UNISDK_SERVER_MODE");
                    doConfigVal(node, "UNISDK_SERVER_EXTPARAM");
                    doConfigVal(node, "UNISDK_EXT_INFO");
                    doConfigVal(node, "CODE_SCANNER_PAY_URL");
                    doConfigVal(node, "ENABLE_TV");
                    doConfigVal(node, "EXTERNAL_OP_LIST");
                    doConfigVal(node, "REMOVE_PERMISSION_LIST");

                    doConfigVal(node, "UNISDK_JF_GAS3");
                    doConfigVal(node, "UNISDK_JF_GAS3_WEB");
                    doConfigVal(node, "UNISDK_JF_GAS3_URL");

                    doConfigVal(node, "SKIN_TYPE");

                    doConfigVal(node, "USR_NAME", false);

                    doConfigVal(node, "OVERSEA_CHANNEL");

                    // Runs after all standard keys of the channel file have been read.
                    doSepcialConfigVal(node);

                } catch (JSONException e) {
                    UniSdkUtils.i("UniSDK Base", getChannel() + "_data config parse to json error");
                }
            }
        }

        // Deep-link parameters are added after every asset file, so they replace any file value
        // under the same key. Hashtable.putAll throws on a null key or value.
        configValues.putAll(DeepLinkHandler.getDeepLinkParams());

        // Both the base and common version keys hold SdkMgr.getBaseVersion().
        configValues.put("unisdk_sdk_version_base", SdkMgr.getBaseVersion());
        configValues.put("unisdk_sdk_version_common", SdkMgr.getBaseVersion());
        // The channel SDK version is stored under a channel-specific key, for example
        // "unisdk_sdk_version_foo" for channel "foo". It is copied to the SdkMgr instance when one
        // exists. Any Throwable is ignored so that version reporting cannot abort setCtx.
        if (!TextUtils.isEmpty(getSDKVersion())) {
            try {
                String prop = "unisdk_sdk_version_" + getChannel();
                configValues.put(prop, getSDKVersion());
                if (SdkMgr.getInst() != null) {
                    SdkMgr.getInst().setPropStr(prop, getSDKVersion());
                }
            } catch (Throwable ignored) {
            }
        }

        // DEVICE_ID and UDID are written from this background thread and also, for an Activity
        // context, from the calling thread below. The two writes are not ordered, so whichever
        // runs last decides the stored value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives this worker thread a Looper, so code reached through
                // getDeviceToken that needs one on the current thread can run here.
                Looper.prepare();
                String deviceId = UniSdkUtils.getDeviceToken(myCtx);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = "unknown";
                }
                UniSdkUtils.d("UniSDK Base", "done, got deviceId, val=" + deviceId);
                setPropStr("DEVICE_ID", deviceId);
                setPropStr("UDID", deviceId);
            }
        }).start();

        // get uithread
        if (myCtx instanceof Activity) {
            // The GAID is fetched on the calling thread, and only when the context is an Activity.
            String deviceId = UniSdkUtils.getGaid(myCtx, this);
            UniSdkUtils.e("toGetGaid", deviceId + "");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "unknown";
            }
            setPropStr("DEVICE_ID", deviceId);
            setPropStr("UDID", deviceId);
            final Activity activity = (Activity) myCtx;
            // uiThreadId stays 0 until the UI thread runs this task. For a non-Activity context it
            // is never set here.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uiThreadId = Thread.currentThread().getId();
                }
            });
        }
        // This is the last fallback for APP_CHANNEL: the distro id, or else an empty string. It
        // puts "" rather than null because a Hashtable rejects null values. After this step the
        // key is present whenever getAppChannel returned null or empty.
        if (getAppChannel() == null || "".equals(getAppChannel())) {
            String destroId = getDistroId();
            if (destroId != null && !"".equals(destroId)) {
                configValues.put("APP_CHANNEL", destroId);
            } else {
                configValues.put("APP_CHANNEL", "");
            }
        }
    }
}
