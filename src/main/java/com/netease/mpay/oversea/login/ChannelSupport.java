/*
 * Decides, per login channel, whether the SDK can offer it on this device and build. Each channel
 * check combines one or more of three tests: a Class.forName lookup for the channel's SDK class, a
 * minimum Android API level, and non-empty manifest meta-data values read through
 * ContextUtils.getMetaData. isChannelAvailable maps a data-model LoginType to the matching check.
 * The other public helpers expose single checks, installed-package lookups and the meta-data
 * getters. All members are static and keep no state, so they can be called in any order.
 */
package com.netease.mpay.oversea.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.util.ContextUtils;
import com.netease.mpay.oversea.widget.log.Logger;

import java.io.IOException;
import java.io.InputStream;

public class ChannelSupport {

    /**
     * Requires API level 14 or higher. The level is read first but returned only once the SDK
     * class resolves, so a missing class gives false on any API level.
     */
    public static boolean isFacebookAvailable() {
        boolean supported = Build.VERSION.SDK_INT >= 14;
        try {
            Class.forName("com.facebook.FacebookSdkVersion");
            return supported;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Needs API 14 or higher and both a non-empty key and a non-empty secret in meta-data. The
     * meta-data is read even when the SDK class later turns out to be missing, and that case still
     * yields false.
     */
    public static boolean isTwitterAvailable(Activity activity) {
        boolean supported = Build.VERSION.SDK_INT >= 14
                && !TextUtils.isEmpty(getTwitterKey(activity))
                && !TextUtils.isEmpty(getTwitterSecret(activity));
        try {
            Class.forName("com.twitter.sdk.android.core.TwitterCore");
            return supported;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Catches any Exception rather than only ClassNotFoundException, so any exception thrown by
     * the lookup also counts as unavailable.
     */
    private static boolean isWechatSdkAvailable() {
        try {
            Class.forName("com.tencent.mm.opensdk.constants.Build");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Follows the same pattern as isFacebookAvailable with a higher floor: API 16 or above and the
     * SDK class present.
     */
    public static boolean isVkAvailable() {
        boolean supported = Build.VERSION.SDK_INT >= 16;
        try {
            Class.forName("com.vk.sdk.VKSdk");
            return supported;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Chosen only when userName is exactly "games". With the Games class present, "games" gives
     * true, and null, empty or any other name gives false.
     */
    private static boolean isGamesAvailable(String userName) {
        try {
            Class.forName("com.google.android.gms.games.Games");
            return (!TextUtils.isEmpty(userName) && userName.equals("games"));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Mirrors isGamesAvailable: with the Auth class present, null, empty or any name other than
     * "games" gives true. For a given userName at most one of the two Google paths can succeed.
     */
    private static boolean isGoogleAuthAvailable(String userName) {
        try {
            Class.forName("com.google.android.gms.auth.api.Auth");
            return (TextUtils.isEmpty(userName) || !userName.equals("games"));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts. Any other status reported by Google Play services,
     * such as missing or needing an update, gives false.
     */
    public static boolean isGooglePlayAvailable(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    /**
     * All three Naver meta-data values (secret, name and id) must be non-empty, and the OAuthLogin
     * class must resolve.
     */
    public static boolean isNaverAvailable(Activity activity) {
        boolean hasAppInfo = !TextUtils.isEmpty(getNaverClientSecret(activity))
                && !TextUtils.isEmpty(getNaverClientName(activity))
                && !TextUtils.isEmpty(getNaverClientId(activity));

        try {
            Class.forName("com.nhn.android.naverlogin.OAuthLogin");
            return hasAppInfo;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getLanguageRegion2() {
        return SdkContext.getInstance().getLanguage().getLanguageRegion();
    }

    /**
     * Needs a non-empty app key in meta-data and the auth client class, with no API-level floor.
     */
    public static boolean isKakaoAvailable(Activity activity) {
        boolean hasAppInfo = !TextUtils.isEmpty(getKakaoAppKey(activity));
        try {
            Class.forName("com.kakao.sdk.auth.AuthCodeClient");
            return hasAppInfo;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Needs the com.huawei.hms.client.appid meta-data and the ID auth service class.
     */
    public static boolean isHuaweiAvailable(Activity activity) {
        boolean hasAppInfo = !TextUtils.isEmpty(getHuaweiAppId(activity));
        try {
            Class.forName("com.huawei.hms.support.hwid.service.HuaweiIdAuthService");
            return hasAppInfo;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Tests whether the com.tencent.mm package is installed, not whether its SDK is bundled. An
     * unknown package raises NameNotFoundException, which is mapped to false.
     */
    public static boolean isWechatInstalled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The meta-data key is checked first, so without a key the reflective SDK lookup is skipped
     * entirely.
     */
    public static boolean isWechatAvailable(Context context) {
        if (TextUtils.isEmpty(getWechatKey(context))) {
            return false;
        }
        return isWechatSdkAvailable();
    }

    /**
     * The stream is opened only to prove the asset exists, and it is closed in finally. A failure
     * to open returns false, while a failure to close is only logged and the result stays true.
     */
    private static boolean isAmazonAvailable(Context context) {
        try {
            Class.forName("com.amazon.identity.auth.device.api.authorization.AuthorizationManager");
            // The Amazon SDK also needs api_key.txt among the assets
            InputStream apiKeyIn = null;
            try {
                // Any exception while opening, whether IOException or another one such as from a
                // missing default skin, is logged and ends the check with false.
                apiKeyIn = SkinManager.getInstance().getDefaultSkin().assets.open("api_key.txt");
            } catch (IOException e) {
                Logger.logException(e);
                return false;
            } catch (Exception e) {
                Logger.logException(e);
                return false;
            } finally {
                // Runs after either return path above. Close errors are only logged, so they never
                // change the answer.
                try {
                    if (apiKeyIn != null) {
                        apiKeyIn.close();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            return true;

        } catch (ClassNotFoundException e) {
            // A missing class is logged, then control falls through to the final false.
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Needs the auth activity class and all five meta-data values. The && chain stops at the first
     * empty value, so later keys are not read.
     */
    public static boolean isDmmAvailable(Context context) {
        try {
            Class.forName("com.dmm.android.sdk.olgid.app.auth.DmmOlgIdAuthFragmentActivity");
            return (!TextUtils.isEmpty(getDmmAppId(context))
                    && !TextUtils.isEmpty(getDmmClientId(context))
                    && !TextUtils.isEmpty(getDmmClientSecret(context))
                    && !TextUtils.isEmpty(getDmmConsumerKey(context))
                    && !TextUtils.isEmpty(getDmmConsumerSecret(context)));
        } catch (ClassNotFoundException e) {
            Logger.logException(e);
            return false;
        }
    }

    /**
     * Needs both the Trident binding class and the login API class; if either is missing the
     * exception is logged and false is returned. Unlike isLineAvailable, it has no API-level floor
     * and reads the game app id rather than the channel id.
     */
    public static boolean isLineGameAvailable(Context context) {
        try {
            Class.forName("com.linecorp.trident.android.binding.TridentSDK");
            Class.forName("com.linecorp.linesdk.auth.LineLoginApi");
            return !TextUtils.isEmpty(getLineGameAppId(context));
        } catch (ClassNotFoundException e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Requires API 15 or higher, the login API class and a non-empty channel id.
     */
    public static boolean isLineAvailable(Context context) {
        boolean supported = Build.VERSION.SDK_INT >= 15;
        try {
            Class.forName("com.linecorp.linesdk.auth.LineLoginApi");
            return !TextUtils.isEmpty(getLineChannelId(context)) && supported;
        } catch (ClassNotFoundException e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Thin wrapper over Activity.getString. An unknown resource id makes the platform throw
     * Resources.NotFoundException.
     */
    public static String getString(Activity activity, int stringId) {
        return activity.getString(stringId);
    }

    /**
     * Each getter below reads one fixed manifest meta-data key. The availability checks treat an
     * empty result as the channel not being configured.
     */
    public static String getTwitterKey(Activity activity) {
        return ContextUtils.getMetaData(activity, "com.netease.mpay.oversea.twitter.KEY");
    }

    public static String getTwitterSecret(Activity activity) {
        return ContextUtils.getMetaData(activity, "com.netease.mpay.oversea.twitter.SECRET");
    }

    public static String getWechatKey(Context context) {
        return ContextUtils.getMetaData(context, "com.netease.mpay.oversea.wechat.KEY");
    }

    public static String getDmmAppId(Context context) {
        return ContextUtils.getMetaData(context, "com.netease.mpay.oversea.dmm.AppId");
    }

    public static String getDmmClientId(Context context) {
        return ContextUtils.getMetaData(context, "com.netease.mpay.oversea.dmm.ClientId");
    }

    public static String getDmmClientSecret(Context context) {
        return ContextUtils.getMetaData(context, "com.netease.mpay.oversea.dmm.ClientSecret");
    }

    public static String getDmmConsumerKey(Context context) {
        return ContextUtils.getMetaData(context, "com.netease.mpay.oversea.dmm.ConsumerKey");
    }

    public static String getDmmConsumerSecret(Context context) {
        return ContextUtils.getMetaData(context, "com.netease.mpay.oversea.dmm.ConsumerSecret");
    }

    /**
     * Unlike the other getters, reads the HMS client app id key rather than a channel key under
     * the SDK's package prefix.
     */
    public static String getHuaweiAppId(Activity activity) {
        return ContextUtils.getMetaData(activity, "com.huawei.hms.client.appid");
    }

    public static String getLineGameAppId(Context context) {
        return ContextUtils.getMetaData(context, "com.netease.mpay.oversea.line.game.appid");
    }

    public static String getLineChannelId(Context context) {
        return ContextUtils.getMetaData(context, "com.netease.mpay.oversea.line.CHANNEL_ID");
    }

    public static String getKakaoAppKey(Activity activity) {
        return ContextUtils.getMetaData(activity, "com.netease.mpay.oversea.kakao.AppKey");
    }

    public static String getNaverClientId(Activity activity) {
        return ContextUtils.getMetaData(activity, "com.netease.mpay.oversea.naver.ClientId");
    }

    public static String getNaverClientSecret(Activity activity) {
        return ContextUtils.getMetaData(activity, "com.netease.mpay.oversea.naver.ClientSecret");
    }

    public static String getNaverClientName(Activity activity) {
        return ContextUtils.getMetaData(activity, "com.netease.mpay.oversea.naver.ClientName");
    }

    public static String getGrowthyAppId(Context context) {
        return ContextUtils.getMetaData(context, "com.netease.mpay.oversea.growthy.appid");
    }

    /**
     * Same installed-package test as isWechatInstalled, for the com.nhn.android.search package.
     */
    public static boolean isNaverSearchInstalled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.nhn.android.search", 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same installed-package test, but it logs a message when the package is absent.
     */
    public static boolean isVkInstalled(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.vkontakte.android", 0);
            return packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log("VK is not installed!");
            return false;
        }
    }

    /**
     * isGoogleLoginAvailable requires this value on both the Games path and the Auth path.
     */
    public static String getGoogleWebClientId(Activity activity) {
        return ContextUtils.getMetaData(activity, "com.netease.mpay.oversea.WEB_CLIENT_ID");
    }

    /**
     * Returns false when activity or channel is null. The switch uses the data-model LoginType,
     * not the flow LoginType in this package.
     */
    public static boolean isChannelAvailable(Activity activity, com.netease.mpay.oversea.data.model.LoginType channel, String userName) {
        if (activity == null || channel == null) {
            return false;
        } else {
            // Each SDK-backed channel goes to its own check, and userName matters only for GOOGLE.
            switch (channel) {
                case GOOGLE:
                    return isGoogleLoginAvailable(activity, userName);
                case FACEBOOK:
                    return ChannelSupport.isFacebookAvailable();
                case VK:
                    return ChannelSupport.isVkAvailable();
                case TWITTER:
                    return ChannelSupport.isTwitterAvailable(activity);
                case DMM:
                    return ChannelSupport.isDmmAvailable(activity);
                case AMAZON:
                    return ChannelSupport.isAmazonAvailable(activity);
                case LINE:
                    return ChannelSupport.isLineAvailable(activity);
                case LINE_GAME:
                    return ChannelSupport.isLineGameAvailable(activity);
                case WECHAT:
                    return ChannelSupport.isWechatAvailable(activity);
                case HUAWEI:
                    return ChannelSupport.isHuaweiAvailable(activity);
                case KAKAO:
                    return ChannelSupport.isKakaoAvailable(activity);
                case NAVER:
                    return ChannelSupport.isNaverAvailable(activity);
                // These channels get no SDK or meta-data check here and are always reported
                // available.
                case STEAM:
                case PSN:
                case NINTENDO:
                case HYDRA_EMAIL:
                case INHERIT:
                case GUEST:
                case UNKNOWN:
                    return true;
                // Any other enum constant is treated as unavailable.
                default:
                    return false;
            }
        }
    }

    /**
     * Example: with userName "games" and only the Auth class present, isGamesAvailable fails and
     * isGoogleAuthAvailable returns false for "games", so the result is false even with a web
     * client id. With userName null, the Auth path succeeds and the result depends on the web
     * client id being non-empty.
     */
    private static boolean isGoogleLoginAvailable(Activity activity, String userName) {
        return (isGamesAvailable(userName) || isGoogleAuthAvailable(userName))
                && !TextUtils.isEmpty(getGoogleWebClientId(activity));
    }
}
