/*
 * Static entry points that route account-level auth requests to the per-channel provider classes.
 * verifyAuthSync, checkAuthValid and checkAuthSync share one gate. An unusable activity or a null
 * callback returns false. Otherwise the stored account for the app key is loaded, and it must be
 * valid and have the requested type bound; each failure is reported through the callback as a
 * numeric code before any provider is built. refreshAuth and refreshProvider re-authorize silently
 * for enabled types, createProvider maps a LoginType to a fresh provider, and getLoginTypeLabel
 * and getAuthJson return display or JSON strings.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.GrowthyTracker;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.User;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.login.ChannelSupport;

import java.util.Set;

import org.json.JSONObject;

public class ThirdApiDispatcher {

    /**
     * Types refreshed alongside the main login type whenever the account has them bound. It holds
     * one entry, LINE_GAME.
     */
    private static final LoginType[] EXTRA_REFRESH_TYPES = new LoginType[] { LoginType.LINE_GAME };

    /**
     * Re-authorizes the account's main login type and any extra bound types. It returns without
     * calling the listener when the activity is missing or finishing, or when the account or its
     * bound-type set is null, so a caller waiting on the listener gets nothing in those cases.
     */
    public static void refreshAuth(Activity activity, AccountInfo2 accountInfo, AuthListener listener) {
        if (activity == null || activity.isFinishing() || null == accountInfo || null == accountInfo.boundLoginTypes) {
            return;
        }
        final LoginType mainType = accountInfo.loginType;
        refreshProvider(activity, mainType, listener);
        // The main type is refreshed first with the caller's listener. Each extra type is
        // refreshed afterwards only if it is bound and is not the main type, and it gets a null
        // listener, so its result is not reported. Example: main type FACEBOOK with LINE_GAME
        // bound refreshes both, but only the FACEBOOK result reaches the listener.
        for (LoginType type: EXTRA_REFRESH_TYPES) {
            if (type != mainType && accountInfo.boundLoginTypes.contains(type)) {
                refreshProvider(activity, type, null);
            }
        }
    }

    /**
     * Signs in to LINE Game again and checks the returned user id against the account's stored
     * binding before handing the token to the callback. It returns false only for an unusable
     * activity or a null callback; every other path returns true and reports through the callback.
     * The codes are 201 for no valid stored account or a failed sign-in, 202 when the type is not
     * bound, 203 for an id mismatch, and 205 when LINE Game is unavailable or the type is not
     * LINE_GAME.
     */
    public static boolean verifyAuthSync(Activity activity, String appKey, int accountType, final SyncApiAuthCallback callback){
        if (activity == null || activity.isFinishing() || null == callback) {
            return false;
        }

        // The stored account for appKey is loaded fresh on each call; nothing is kept between
        // calls.
        final AccountInfo2 account = new AccountLoader(activity, appKey).userStore().load();
        if (account == null || !account.isValid()) {
            callback.onFailure(201);
            return true;
        }
        // accountType is the int form used by User; fromValue maps it to the enum so it can be
        // checked against the bound types.
        LoginType loginType = LoginType.fromValue(accountType);
        if (null == account.boundLoginTypes || !account.boundLoginTypes.contains(loginType)) {
            callback.onFailure(202);
            return true;
        }
        // Read before the switch so the anonymous listener can compare against it. It is the
        // stored binding string for this type.
        final String expectedId = AccountInfo2.getBoundIds(accountType, account.bindings);
        switch (accountType) {
            case User.LOGIN_TYPE_LINE_GAME:
                if (ChannelSupport.isLineGameAvailable(activity)) {
                    LineGameAuth auth = new LineGameAuth();
                    auth.loginWithListener(activity, false, new AuthListener() {
                        @Override
                        public void onSuccess(String userId, String accessToken, Set<String> grantedScopes) {
                            //验证客户端登录的id是否与传入的一致
                            if (expectedId != null && expectedId.contains(userId)) {
                                callback.onSuccess(userId, accessToken, grantedScopes);
                            } else {
                                callback.onFailure(203);
                            }
                        }

                        @Override
                        public void onFailure(ThirdApiError error) {
                            // Any sign-in failure, whatever its ThirdApiError type, becomes 201,
                            // the same code used when no valid account is stored.
                            callback.onFailure(201);
                        }
                    });

                } else {
                    callback.onFailure(205);
                }
                break;
            default:
                //目前只有line支持
                callback.onFailure(205);
                break;
        }
        // True means the request was taken; for LINE Game the result may arrive later through the
        // listener.
        return true;
    }

    /**
     * Starts a silent REFRESH authorization for one type, but only when that type is enabled in
     * the user settings; the listener, which may be null, is handed to the provider. GUEST
     * succeeds at once with null user, token and scopes. Any other type fails with LOGIN_FAILED,
     * and so does any listed type that is disabled, because it falls through every branch to the
     * final else. Example: a disabled FACEBOOK reaches the else and reports LOGIN_FAILED.
     */
    private static void refreshProvider(Activity activity, LoginType loginType, AuthListener listener) {
        // Google picks its provider from the Play Games setting, as createProvider and
        // switchAccount do.
        if (loginType.equals(LoginType.GOOGLE) && SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.GOOGLE)) {
            if (SdkContext.getUserSettings().useGooglePlayGames()) {
                new GoogleSignInLogin().setLoginType(activity, com.netease.mpay.oversea.login.LoginType.REFRESH).authorizeSilentlyWithListener(activity, listener);
            } else {
                new GoogleApiLogin().setLoginType(activity, com.netease.mpay.oversea.login.LoginType.REFRESH).authorizeSilentlyWithListener(activity, listener);
            }
        } else if (loginType.equals(LoginType.FACEBOOK) && SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.FACEBOOK)) {
            new FacebookApi().setLoginType(activity, com.netease.mpay.oversea.login.LoginType.REFRESH).authorizeSilentlyWithListener(activity, listener);
        } else if (loginType.equals(LoginType.VK) && SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.VK)) {
            new VkAuthProvider().setLoginType(activity, com.netease.mpay.oversea.login.LoginType.REFRESH).authorizeSilentlyWithListener(activity, listener);
        } else if (loginType.equals(LoginType.TWITTER) && SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.TWITTER)) {
            new TwitterAuthProvider().setLoginType(activity, com.netease.mpay.oversea.login.LoginType.REFRESH).authorizeSilentlyWithListener(activity, listener);
        } else if (loginType.equals(LoginType.LINE) && SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.LINE)) {
            new LineLogin().setLoginType(activity, com.netease.mpay.oversea.login.LoginType.REFRESH).authorizeSilentlyWithListener(activity, listener);
        } else if (loginType.equals(LoginType.LINE_GAME) && SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.LINE_GAME)) {
            new LineGameAuth().setLoginType(activity, com.netease.mpay.oversea.login.LoginType.REFRESH).authorizeSilentlyWithListener(activity, listener);
        } else if (loginType.equals(LoginType.AMAZON) && SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.AMAZON)) {
            new AmazonLoginHandler().setLoginType(activity, com.netease.mpay.oversea.login.LoginType.REFRESH).authorizeSilentlyWithListener(activity, listener);
        } else if (loginType.equals(LoginType.HUAWEI) && SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.HUAWEI)) {
            new HuaweiLogin().setLoginType(activity, com.netease.mpay.oversea.login.LoginType.REFRESH).authorizeSilentlyWithListener(activity, listener);
        } else if (loginType.equals(LoginType.KAKAO) && SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.KAKAO)) {
            new KakaoLogin().setLoginType(activity, com.netease.mpay.oversea.login.LoginType.REFRESH).authorizeSilentlyWithListener(activity, listener);
        } else if (loginType.equals(LoginType.NAVER) && SdkContext.getUserSettings().isLoginTypeEnabled(LoginType.NAVER)) {
            new NaverAuth().setLoginType(activity, com.netease.mpay.oversea.login.LoginType.REFRESH).authorizeSilentlyWithListener(activity, listener);
        } else if (loginType.equals(LoginType.GUEST)) {
            // The null checks matter because refreshAuth passes a null listener for extra types.
            if (null != listener) {
                listener.onSuccess(null, null, null);
            }
        } else {
            if (null != listener) {
                listener.onFailure(new ThirdApiError(ThirdApiError.ErrorType.LOGIN_FAILED));
            }
        }
    }

    /**
     * Asynchronous validity check of the bound credential for one type. It returns false only for
     * an unusable activity or a null callback; otherwise it returns true. The callback then gets
     * isAuthValid(301, false) when no valid account is stored, (302, false) for an unbound type,
     * (304, false) when the channel is unavailable, or whatever the provider's checkAuth reports.
     */
    public static boolean checkAuthValid(Activity activity, String appKey, int accountType, final CheckApiAuthCallback callback) {
        if (activity == null || activity.isFinishing() || null == callback) {
            return false;
        }

        final AccountInfo2 account = new AccountLoader(activity, appKey).userStore().load();
        if (account == null || !account.isValid()) {
            callback.isAuthValid(301, false);
            return true;
        }
        LoginType loginType = LoginType.fromValue(accountType);
        if (null == account.boundLoginTypes || !account.boundLoginTypes.contains(loginType)) {
            callback.isAuthValid(302, false);
            return true;
        }
        // Only Facebook, Twitter, LINE Game, VK and Huawei have a check; every other type reports 304.
        switch (accountType) {
            case User.LOGIN_TYPE_FACEBOOK:
                if (ChannelSupport.isFacebookAvailable()) {
                    // Each supported branch builds a fresh provider and passes it the stored bound
                    // id string for this type together with the caller's callback.
                    new FacebookApi().checkAuth(activity, AccountInfo2.getBoundIds(accountType, account.bindings), callback);
                } else {
                    callback.isAuthValid(304, false);
                }
                break;
            case User.LOGIN_TYPE_TWITTER:
                if (ChannelSupport.isTwitterAvailable(activity)) {
                    new TwitterAuthProvider().checkAuth(activity, AccountInfo2.getBoundIds(accountType, account.bindings), callback);
                } else {
                    callback.isAuthValid(304, false);
                }
                break;
            case User.LOGIN_TYPE_LINE_GAME:
                if (ChannelSupport.isLineGameAvailable(activity)) {
                    new LineGameAuth().checkAuth(activity, AccountInfo2.getBoundIds(accountType, account.bindings), callback);
                } else {
                    callback.isAuthValid(304, false);
                }
                break;
            case User.LOGIN_TYPE_VK:
                if (ChannelSupport.isVkAvailable()) {
                    new VkAuthProvider().checkAuth(activity, AccountInfo2.getBoundIds(accountType, account.bindings), callback);
                } else {
                    callback.isAuthValid(304, false);
                }
                break;
            case User.LOGIN_TYPE_HUAWEI:
                if (ChannelSupport.isHuaweiAvailable(activity)) {
                    new HuaweiLogin().checkAuth(activity, AccountInfo2.getBoundIds(accountType, account.bindings), callback);
                } else {
                    callback.isAuthValid(304, false);
                }
                break;
            default:
                //仅提供Facebook、Twitter、Line、VK、Huawei的接口
                callback.isAuthValid(304, false);
                break;
        }
        return true;
    }
    /**
     * Always returns JSON of the form {"id":"..."}; the id is "0" unless the activity is usable,
     * the account is valid with LINE Game bound and that channel is available.
     */
    public static String getAuthJson(Activity activity, String appKey, int accountType) {
        if (activity == null || activity.isFinishing()) {
            return buildIdJson("0");
        }

        final AccountInfo2 account = new AccountLoader(activity, appKey).userStore().load();
        if (account == null || !account.isValid()) {
            return buildIdJson("0");
        }
        LoginType loginType = LoginType.fromValue(accountType);
        if (null == account.boundLoginTypes || !account.boundLoginTypes.contains(loginType)) {
            return buildIdJson("0");
        }
        // Only LINE_GAME can produce a real id. An unavailable LINE Game, or any other bound type,
        // breaks out to the "0" result below.
        switch (accountType) {
            case User.LOGIN_TYPE_LINE_GAME:
                if (ChannelSupport.isLineGameAvailable(activity)) {
                    // The id comes from the GrowthyTracker singleton, not from the stored
                    // bindings, so it reflects that tracker's current user.
                    return buildIdJson(GrowthyTracker.getInstance().getUserId());
                }
                break;
        }
        return buildIdJson("0");
    }

    /**
     * Serializes the id with JSONObject so quotes and other special characters are escaped. The
     * preset string is returned if put throws. A null id is not stored, because JSONObject.put
     * with a null value removes the key, so the output is then an empty object.
     */
    private static String buildIdJson(String id) {
        JSONObject jsonObject = new JSONObject();
        String userJson = "{\"id\":\"0\"}";
        try {
            jsonObject.put("id", id);
            userJson = jsonObject.toString();
        } catch (Exception e) {
        }
        return userJson;
    }

    //仅提供Facebook、Twitter、Line、VK、Huawei的接口
    public static boolean checkAuthSync(Activity activity, String appKey, int accountType, final SyncApiAuthCallback callback) {
        if (activity == null || activity.isFinishing() || null == callback) {
            return false;
        }
        final AccountInfo2 account = new AccountLoader(activity, appKey).userStore().load();
        if (account == null || !account.isValid()) {
            callback.onFailure(201);
            return true;
        }
        LoginType loginType = LoginType.fromValue(accountType);
        if (null == account.boundLoginTypes || !account.boundLoginTypes.contains(loginType)) {
            callback.onFailure(202);
            return true;
        }
        switch (accountType) {
            case User.LOGIN_TYPE_FACEBOOK:
                if (ChannelSupport.isFacebookAvailable()) {
                    new FacebookApi().syncAuth(activity, AccountInfo2.getBoundIds(accountType, account.bindings), callback);
                } else {
                    callback.onFailure(205);
                }
                break;
            case User.LOGIN_TYPE_TWITTER:
                if (ChannelSupport.isTwitterAvailable(activity)) {
                    new TwitterAuthProvider().syncAuth(activity, AccountInfo2.getBoundIds(accountType, account.bindings), callback);
                } else {
                    callback.onFailure(205);
                }
                break;
            case User.LOGIN_TYPE_LINE_GAME:
                if (ChannelSupport.isLineGameAvailable(activity)) {
                    new LineGameAuth().syncAuth(activity, AccountInfo2.getBoundIds(accountType, account.bindings), callback);
                } else {
                    callback.onFailure(205);
                }
                break;
            case User.LOGIN_TYPE_VK:
                if (ChannelSupport.isVkAvailable()) {
                    new VkAuthProvider().syncAuth(activity, AccountInfo2.getBoundIds(accountType, account.bindings), callback);
                } else {
                    callback.onFailure(205);
                }
                break;
            case User.LOGIN_TYPE_HUAWEI:
                if (ChannelSupport.isHuaweiAvailable(activity)) {
                    new HuaweiLogin().syncAuth(activity, AccountInfo2.getBoundIds(accountType, account.bindings), callback);
                } else {
                    callback.onFailure(205);
                }
                break;
            default:
                callback.onFailure(205);
                break;
        }
        return true;
    }

    /**
     * Maps a login type to its display string from the app resources. Types with no case, such as
     * HUAWEI, TOKEN or UNKNOWN, return the empty string, so callers should expect it. LINE and
     * LINE_GAME share one label, and GOOGLE depends on the Play Games setting. type must be
     * non-null, since switching on a null enum throws NullPointerException.
     */
    public static String getLoginTypeLabel(Activity activity, LoginType type) {
        String returnString = "";
        switch (type) {
        case GOOGLE:
            if (SdkContext.getUserSettings().useGooglePlayGames()) {
                returnString = activity.getString(R.string.netease_mpay_oversea__google_play_games);
            } else {
                returnString = activity.getString(R.string.netease_mpay_oversea__google);
            }
            break;
        case FACEBOOK:
            returnString = activity.getString(R.string.netease_mpay_oversea__facebook);
            break;
        case VK:
            returnString = activity.getString(R.string.netease_mpay_oversea__vk);
            break;
        case GUEST:
            returnString = activity.getString(R.string.netease_mpay_oversea__guest);
            break;
        case AMAZON:
            returnString = activity.getString(R.string.netease_mpay_oversea__amazon);
            break;
        case STEAM:
            returnString = activity.getString(R.string.netease_mpay_oversea__steam);
            break;
        case LINE:
        case LINE_GAME:
            returnString = activity.getString(R.string.netease_mpay_oversea__line);
            break;
        case DMM:
            returnString = activity.getString(R.string.netease_mpay_oversea__dmm);
            break;
        case TWITTER:
            returnString = activity.getString(R.string.netease_mpay_oversea__twitter);
            break;
        case PSN:
            returnString = activity.getString(R.string.netease_mpay_oversea__psn);
            break;
        case NINTENDO:
            returnString = activity.getString(R.string.netease_mpay_oversea__nintendo);
            break;
        case WECHAT:
            returnString = activity.getString(R.string.netease_mpay_oversea__wechat);
            break;
        case KAKAO:
            returnString = activity.getString(R.string.netease_mpay_oversea__kakao);
            break;
        case NAVER:
            returnString = activity.getString(R.string.netease_mpay_oversea__naver);
            break;
        case INHERIT:
            returnString = activity.getString(R.string.netease_mpay_oversea__inherit);
            break;
        case HYDRA_EMAIL:
            returnString = activity.getString(R.string.netease_mpay_oversea__hydra_email_account);
            break;
        default:
            break;
        }
        return returnString;
    }

    /**
     * Returns null for types without a provider, such as HYDRA_EMAIL or UNKNOWN, so callers must
     * handle null. Google follows the Play Games setting, as refresh and logout do.
     */
    public static ThirdPartyAuthProvider createProvider(LoginType type) {
        // Every call returns a new instance. INHERIT, STEAM, TOKEN, WECHAT, PSN, DMM and NINTENDO
        // have providers here but no branch in refreshProvider, which reports LOGIN_FAILED for
        // them.
        switch (type) {
            case GOOGLE:
                if (SdkContext.getUserSettings().useGooglePlayGames()) {
                    return new GoogleSignInLogin();
                }
                return new GoogleApiLogin();

            case FACEBOOK:
                return new FacebookApi();

            case GUEST:
                return new GuestLogin();
            case INHERIT:
                return new InheritLogin();

            case HUAWEI:
                return new HuaweiLogin();

            case LINE:
                return new LineLogin();

            case LINE_GAME:
                return new LineGameAuth();

            case STEAM:
                return new SteamAuth();

            case TOKEN:
                return new TokenApi();

            case AMAZON:
                return new AmazonLoginHandler();

            case TWITTER:
                return new TwitterAuthProvider();

            case VK:
                return new VkAuthProvider();

            case WECHAT:
                return new WeChatAuthProvider();

            case PSN:
                return new PsnAuth();

            case DMM:
                return new DmmThirdApi();

            case NAVER:
                return new NaverAuth();

            case NINTENDO:
                return new NintendoAuth();

            case KAKAO:
                return new KakaoLogin();

            default:
                return null;
        }
    }

    /**
     * Logs out only the providers for Facebook, Google and VK, with no completion handler; other types
     * do nothing.
     */
    public static void switchAccount(Activity activity, int type) {
        switch (type) {
            case User.LOGIN_TYPE_FACEBOOK:
                if (ChannelSupport.isFacebookAvailable()) {
                    new FacebookApi().logout(activity, null);
                }
                break;
            case User.LOGIN_TYPE_GOOGLE:
                // Google is logged out without an availability check, choosing the provider by the
                // Play Games setting and tagging it SWITCH_ACCOUNT first. Facebook and VK are
                // skipped when their channel is unavailable.
                if (SdkContext.getUserSettings().useGooglePlayGames()) {
                    new GoogleSignInLogin().setLoginType(activity, com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT).logout(activity, null);
                } else {
                    new GoogleApiLogin().setLoginType(activity, com.netease.mpay.oversea.login.LoginType.SWITCH_ACCOUNT).logout(activity, null);
                }
                break;
            case User.LOGIN_TYPE_VK:
                if (ChannelSupport.isVkAvailable()) {
                    new VkAuthProvider().logout(activity, null);
                }
                break;
        }
    }

}
