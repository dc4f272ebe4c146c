/*
 * Adapts the Twitter Kit to the SdkBase channel interface. performInit reads the app key and
 * secret, initializes the kit, registers a receiver for composer upload results and builds the
 * login callback, and share, login and extendFunc depend on that having succeeded. Login
 * authorizes through one lazily created TwitterAuthClient and stores the user id and OAuth Echo
 * headers as the session. Sharing either opens a profile page or composes a tweet, and network
 * images and bitmaps are first written to a local file by an AsyncTask that then calls share()
 * again with that path. Results come back through sdkOnActivityResult, the receiver or the auth
 * callbacks, which end in shareFinished, loginDone or extendFuncCall.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.squareup.picasso.TwitterComposerImageClearer;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.internal.CommonUtils;
import com.twitter.sdk.android.core.internal.oauth.OAuth1aHeaders;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SdkTwitter extends SdkBase {
    private static final String TAG = "SdkTwitter";
    private static final String CHANNEL = "twitter";
    private static final String SDK_VER = "3.1.1";
    /**
     * Request codes for startActivityForResult, both derived from the tag's hash and reduced
     * modulo 65535 so they lie in 0..65534; sdkOnActivityResult tells the profile-page request
     * apart from the native composer request by these values.
     */
    private static final int CODE_SHARE = Math.abs(TAG.hashCode()) % 65535;
    private static final int CODE_LIKE = Math.abs(TAG.hashCode() + 1) % 65535;
    private static final String HINT_READ_IMG = "Reading image…";
    private static final String HINT_DOWNLOAD_NET_IMG = "Downloading network image…";
    /**
     * Version-name prefix of the installed Twitter app for which native sharing is turned off;
     * isBlackListVersion matches it with startsWith, so any version beginning with this text
     * counts.
     */
    private static final String VER_BLACK = "8.11.0";
    private static final String METHODID_POST_STATUS_UPDATE = "postStatusUpdate";
    private static final String METHODID_GET_FRIEND_IDS = "getFriendIds";
    private static final String METHODID_GET_FOLLOWER_IDS = "getFollowerIds";
    private static final String METHODID_GET_USER_LOOKUP = "getUserLookup";
    /** 是否是原生的分享 */
    private boolean mUseNativeShare = false;
    /** SdkTwitter是否已经初始化 */
    private boolean mLocalInited = false;
    /** 分享结果接收器 */
    private TwitterShareResultReceiver receiver;
    /** twitter认证客户端 */
    private volatile TwitterAuthClient authClient;
    /** 登录后的回调 */
    private Callback<TwitterSession> loginCallback;
    /** 登录后缓存的会话信息 */
    private TwitterSession cachedTwtSession;
    /**
     * True until an extendFunc authorization succeeds; while true, extendFunc authorizes again
     * even if an active session is stored, so the first extended call in a process always goes
     * through authorize.
     */
    private boolean isFirstAuth = true;
    /**
     * Method ids that extendFunc accepts, filled at the end of a successful performInit, so while
     * it is null every extendFunc call is ignored. The lookup in the set is case-sensitive, while
     * the dispatch in extendFunc uses equalsIgnoreCase.
     */
    private HashSet<String> mMethodSet;

    public SdkTwitter(Context context) {
        super(context);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "twitter init");
        // performInit returns 0 on success and 1 when the key or secret is missing; that code is
        // passed unchanged to the listener.
        int resultCode = performInit();
        // 将WithNativeTwitter设为1，使分享时默认使用原生的，如果要使用自定义的可以调用setPropInt设0
        SdkMgr.getInst().setPropInt("SHARE_WITH_NATIVE_TWITTER", 1);
        // Set even when performInit failed; channel 306 requests are routed by specialShareChannel
        // and by share below.
        setFeature("SHARE_WITH_306", true);
        if (null != listener) {
            listener.finishInit(resultCode);
        }
    }

    @Override
    protected String specialShareChannel(ShareInfo sdkParam) {
        int shareChannel = sdkParam.getShareChannel();
        // Share channel 306 is claimed for this channel; any other value is left to SdkBase.
        if (306 == shareChannel) {
            return getChannel();
        }
        return super.specialShareChannel(sdkParam);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void login() {
        UniSdkUtils.d(TAG, "performLogin");
        performLogin();
    }

    @Override
    public String getLoginSession() {
        // The session string is the JSON of OAuth Echo headers stored by the login callback;
        // "not_login" is returned instead of an empty value when no login is recorded.
        if (hasLogin()) {
            return getPropStr("SESSION");
        } else {
            return "not_login";
        }
    }

    @Override
    public String getLoginUid() {
        if (!hasLogin()) {
            return "";
        }
        return getPropStr("UIN");
    }

    @Override
    public void checkOrder(OrderInfo order) {
        performPay(order);
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void logout() {
        UniSdkUtils.d(TAG, "logout");
        // Clears the kit's stored session, so later share and extendFunc calls find no active
        // session and authorize again.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        resetCommonProp();
        // Logout always reports code 0, since nothing here reports a failure.
        logoutDone(0);
    }

    @Override
    public void exit() {
        // Registered only when performInit succeeded; with no key or secret the receiver stays
        // null and nothing is unregistered.
        if (null != receiver) {
            myCtx.unregisterReceiver(receiver);
        }
    }

    @Override
    public void openManager() {

    }

    @Override
    public void sdkOnActivityResult(int req, int result, Intent data) {
        UniSdkUtils.d(TAG, "sdkOnActivityResult, req=" + req + ", result=" + result + ", data=" + data);
        // Checked first: any result for the profile-page request counts as success. For example,
        // the user backs out of the page and shareFinished(true) is still sent.
        if (req == CODE_LIKE) {
            shareFinished(true);
        } else if (req == CODE_SHARE && mUseNativeShare) {
            shareFinished(Activity.RESULT_OK == result && null != data);
        } else if (mLocalInited) {
            getTwitterAuthClient().onActivityResult(req, result, data);
        } else {
            UniSdkUtils.e(TAG, "ntInit had not initialize SdkTwitter");
        }
    }

    @Override
    public void sdkOnResume() {
        UniSdkUtils.i(TAG, "sdkOnResume");
    }

    @Override
    public void extendFunc(String jsonStr) {
        UniSdkUtils.i(TAG, "extendFunc: " + jsonStr);
        try {
            final JSONObject jsonObj = new JSONObject(jsonStr);
            String methodId = jsonObj.optString("methodId");
            String channel = jsonObj.optString("channel", getChannel());
            // A request is handled only if its methodId is in mMethodSet and its channel,
            // defaulting to this one, equals "twitter"; anything else returns with no reply.
            if (null == mMethodSet || !mMethodSet.contains(methodId) || !getChannel().equals(channel)) {
                UniSdkUtils.i(TAG, "not for this");
                return;
            }
            TwitterSession activitySession= TwitterCore.getInstance().getSessionManager().getActiveSession();
            // tryAgain defaults to true; the retry after authorization sets it false, so a second
            // missing session yields an error reply instead of another authorization.
            boolean tryAgain = jsonObj.optBoolean("tryAgain", true);
            // Example: {"methodId":"getFriendIds"} on first use finds isFirstAuth true, so
            // authorize runs; on success NullWhenExtendCallback sets isFirstAuth false and calls
            // extendFunc again with tryAgain false, which now reaches the request branch.
            if (null == activitySession || isFirstAuth) {
                UniSdkUtils.i(TAG, "no active session");
                if (tryAgain) {
                    checkActivity(myCtx);
                    // checkActivity reports a non-Activity or finishing context through the kit's
                    // utility before the cast to Activity.
                    getTwitterAuthClient().authorize((Activity) myCtx, new NullWhenExtendCallback(jsonObj, false));
                } else {
                    jsonObj.putOpt("error", "twitter authorize error, no active session");
                    extendFuncCall(jsonObj.toString());
                }
            } else {
                UniTwitterApiClient client = new UniTwitterApiClient(activitySession);
                // 返回结果以jsonObj为载体
                Callback<ResponseBody> resultCb = new Callback<ResponseBody>() {
                    @Override
                    public void success(Result<ResponseBody> result) {
                        UniSdkUtils.i(TAG, "success; " + result);
                        UniSdkUtils.i(TAG, "success; " + result.data);
                        try {
                            // The body is read as text and classified by its first character: a
                            // JSON array is stored under "result", a JSON object is combined with
                            // the request through JsonUtil.mergeJson, and anything else is stored
                            // as a plain string. For example, the body "[1,2]" adds "result":[1,2]
                            // to the request fields.
                            String resultStr = result.data.string().trim();
                            UniSdkUtils.i(TAG, "success; " + resultStr);
                            if (resultStr.startsWith("[")) {
                                jsonObj.putOpt("result", new JSONArray(resultStr));
                            } else if (resultStr.startsWith("{")) {
                                JSONObject resultObj = new JSONObject(resultStr);
                                JsonUtil.mergeJson(resultObj, jsonObj);
                            } else {
                                jsonObj.putOpt("result", resultStr);
                            }
                            extendFuncCall(jsonObj.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        UniSdkUtils.i(TAG, "success; " + result.response);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        UniSdkUtils.e(TAG, "failure: " + exception);
                        try {
                            // The exception's string form is sent under "error" alongside the
                            // request fields, so the caller can match the reply to its request.
                            jsonObj.putOpt("error", "" + exception);
                            extendFuncCall(jsonObj.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                Call<ResponseBody> apiCaller = null;
                if (METHODID_POST_STATUS_UPDATE.equalsIgnoreCase(methodId)) {
                    // A missing status is sent as the literal text "EMPTY".
                    String status = jsonObj.optString("status", "EMPTY");
                    // Long and Double fields accept any JSON number. The rest are hard casts on the
                    // raw JSON values, and a value of the wrong JSON type throws ClassCastException. The
                    // outer catch then only logs it, and no extendFuncCall reply is sent.
                    Long in_reply_to_status_id = optLongValue(jsonObj, "in_reply_to_status_id");
                    Boolean possibly_sensitive = (Boolean) jsonObj.opt("possibly_sensitive");
                    Double lat = optDoubleValue(jsonObj, "lat");
                    Double _long = optDoubleValue(jsonObj, "long");
                    String place_id = (String) jsonObj.opt("place_id");
                    Boolean display_coordinates = (Boolean) jsonObj.opt("display_coordinates");
                    Boolean trim_user = (Boolean) jsonObj.opt("trim_user");
                    String media_ids = (String) jsonObj.opt("media_ids"); // 注意这个不是Long，是String啊！
                    apiCaller = client.getStatusesPlusServices().update(status, in_reply_to_status_id, possibly_sensitive, lat, _long, place_id, display_coordinates, trim_user, media_ids);
                } else if (METHODID_GET_FRIEND_IDS.equalsIgnoreCase(methodId)) {
                    Long user_id = optLongValue(jsonObj, "user_id");
                    String screen_name = (String) jsonObj.opt("screen_name");
                    Integer cursor = (Integer) jsonObj.opt("cursor");
                    Boolean stringify_ids = (Boolean) jsonObj.opt("stringify_ids");
                    Integer count = (Integer) jsonObj.opt("count");
                    apiCaller = client.getFriendsService().ids(user_id, screen_name, cursor, stringify_ids, count);
                } else if (METHODID_GET_FOLLOWER_IDS.equalsIgnoreCase(methodId)) {
                    Long user_id = optLongValue(jsonObj, "user_id");
                    String screen_name = (String) jsonObj.opt("screen_name");
                    Integer cursor = (Integer) jsonObj.opt("cursor");
                    Boolean stringify_ids = (Boolean) jsonObj.opt("stringify_ids");
                    Integer count = (Integer) jsonObj.opt("count");
                    apiCaller = client.getFollowersService().ids(user_id, screen_name, cursor, stringify_ids, count);
                } else if (METHODID_GET_USER_LOOKUP.equalsIgnoreCase(methodId)) {
                    // Ids are read from "user_id" as a string or, when that is empty or absent,
                    // from "ids"; optString gives "" when both are missing.
                    String ids = (String) jsonObj.opt("user_id");
                    if (TextUtils.isEmpty(ids)) {
                        ids = jsonObj.optString("ids");
                    }
                    String screen_name = (String) jsonObj.opt("screen_name");
                    Boolean include_entities = (Boolean) jsonObj.opt("include_entities");
                    Boolean tweet_mode = (Boolean) jsonObj.opt("tweet_mode");
                    // The lookup takes screen_name before ids, unlike the order in which the
                    // fields are read above.
                    apiCaller = client.getUsersService().lookup(screen_name, ids, include_entities, tweet_mode);
                }
                if (null != apiCaller) {
                    // enqueue sends the request off the calling thread and delivers resultCb
                    // later, so extendFunc returns before any reply.
                    apiCaller.enqueue(resultCb);
                }
            }
        } catch (Exception e) {
            // Bad JSON input and errors raised while reading the fields are only logged here and
            // produce no reply.
            UniSdkUtils.e(TAG, "" + e);
        }
    }

    /**
     * Accepts any JSON number and converts it to long, so 42 as an Integer becomes 42L and 3.9
     * becomes 3L; an absent key gives null through opt.
     */
    private static Long optLongValue(JSONObject obj, String key) {
        Object value = obj.opt(key);
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : (Long) value;
    }

    /**
     * Same pattern for doubles: 37 becomes 37.0, and an absent key gives null.
     */
    private static Double optDoubleValue(JSONObject obj, String key) {
        Object value = obj.opt(key);
        return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : (Double) value;
    }

    /**
     * 初始化twitter
     */
    private int performInit() {
        // Both values come from this channel's properties; an empty one makes init fail with code
        // 1 before the kit is initialized, leaving mLocalInited false so share and
        // sdkOnActivityResult refuse to work.
        String consumerKey = getPropStr("APP_KEY");
        String consumerSecret = getPropStr("APP_SECRET");
        if (TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerSecret)) {
            UniSdkUtils.w(TAG, "empty twitter-key or empty twitter-secret");
            hasInit = false;
            return 1;
        }
        setFeature("FEATURE_HAS_SHARE", true);
        setFeature("FEATURE_HAS_LOGOUT", true);
        // Must run before any TwitterCore.getInstance() or TwitterAuthClient use, which is why
        // those are only reached after init succeeded.
        Twitter.initialize(new TwitterConfig.Builder(myCtx)
                .logger(new DefaultLogger(Log.VERBOSE))
                .twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))
                .debug(true)
                .build());
        // Set right after the kit is initialized; share() and sdkOnActivityResult gate on this
        // flag.
        mLocalInited = true;
        receiver = new TwitterShareResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS");
        intentFilter.addAction("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE");
        // Native composer uploads report their outcome by broadcast. exit() unregisters this
        // receiver.
        myCtx.registerReceiver(receiver, intentFilter);
        // Shared by every login(); performLogin checks it is non-null, which only holds after a
        // successful performInit.
        loginCallback = new Callback<TwitterSession>() {
            @Override
            public void success(final Result<TwitterSession> sessionResult) {
                cachedTwtSession = sessionResult.data;
                UniSdkUtils.d(TAG, "login success, userName=" + cachedTwtSession.getUserName() + ", userId=" + cachedTwtSession.getUserId());
                // Login state, UIN and SESSION are set before the email request, so getLoginUid
                // and getLoginSession already return values while the email is still pending.
                setLoginStat(1);
                setUserInfo("UIN", String.valueOf(cachedTwtSession.getUserId()));
                JSONObject signJson = getAuthInfo(sessionResult.data);
                setPropStr("SESSION", signJson.toString());
                // The email is optional: success stores it as UEMAIL, and both outcomes report
                // loginDone(0), so a refused email permission still completes login.
                getTwitterAuthClient().requestEmail(cachedTwtSession, new Callback<String>() {
                    @Override
                    public void success(Result<String> result) {
                        UniSdkUtils.d(TAG, "get email: " + result.data);
                        SdkMgr.getInst().setPropStr("UEMAIL", result.data);
                        loginDone(0);
                    }

                    @Override
                    public void failure(TwitterException e) {
                        UniSdkUtils.e(TAG, "get email fail: " + e);
                        loginDone(0);
                    }
                });
            }

            @Override
            public void failure(TwitterException e) {
                UniSdkUtils.e(TAG, "login failure, exception=" + e);
                // Failure clears the common properties and the cached session, then reports code
                // 10.
                resetCommonProp();
                cachedTwtSession = null;
                loginDone(10);
            }
        };
        // Filled last, so extendFunc stays inert if anything above throws.
        mMethodSet = new HashSet<>();
        mMethodSet.add(METHODID_POST_STATUS_UPDATE);
        mMethodSet.add(METHODID_GET_FRIEND_IDS);
        mMethodSet.add(METHODID_GET_FOLLOWER_IDS);
        mMethodSet.add(METHODID_GET_USER_LOOKUP);
        return 0;
    }

    /**
     * Builds OAuth Echo headers for verify_credentials from the current auth config and the
     * session token, then copies the X-Verify-Credentials-Authorization value under
     * "Authorization" too, so the JSON carries it under both keys; the result is also published as
     * TWITTER_AUTH_INFO. If that header is absent, optString makes "Authorization" an empty
     * string.
     */
    private static JSONObject getAuthInfo(TwitterSession session) {
        TwitterAuthConfig config = TwitterCore.getInstance().getAuthConfig();
        Map<String, String> map = new OAuthSigning(config, session.getAuthToken()).getOAuthEchoHeadersForVerifyCredentials();
        JSONObject signJson = new JSONObject(map);
        try {
            signJson.put("Authorization", signJson.optString("X-Verify-Credentials-Authorization"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SdkMgr.getInst().setPropStr("TWITTER_AUTH_INFO", signJson.toString());
        return signJson;
    }

    /**
     * Builds the OAuth Echo header map with OAuth1aHeaders for the same config and token and
     * returns it as JSON without publishing it.
     */
    private static JSONObject getAuthInfoForApi(TwitterSession session) {
        TwitterAuthConfig config = TwitterCore.getInstance().getAuthConfig();
        Map<String, String> authMap = new OAuth1aHeaders().getOAuthEchoHeaders(config, session.getAuthToken(), null, "", "", new HashMap<String, String>());
        return new JSONObject(authMap);
    }

    /**
     * Reports a missing callback through the kit's logOrThrowIllegalStateException utility.
     */
    private void checkCallback(Callback callback) {
        if (callback == null) {
            CommonUtils.logOrThrowIllegalStateException("Twitter",
                    "Callback must not be null, did you call setCallback?");
        }
    }

    private void checkActivity(Context myCtx) {
        // Authorization needs a live Activity; a non-Activity context or a finishing one is
        // reported through the same utility.
        if (!(myCtx instanceof Activity) || ((Activity) myCtx).isFinishing()) {
            CommonUtils.logOrThrowIllegalStateException("Twitter", "TwitterLoginButton requires an activity."
                    + " Override getActivity to provide the activity for this button.");
        }
    }

    private void performLogin() {
        // Both checks come before authorize, which casts the context to Activity; the outcome
        // arrives in loginCallback after sdkOnActivityResult forwards the activity result.
        checkCallback(loginCallback);
        checkActivity(myCtx);
        getTwitterAuthClient().authorize((Activity) myCtx, loginCallback);
    }

    private void performPay(OrderInfo order) {
        // Payment is not supported: every order is closed at once with status 3 and this reason.
        order.setOrderErrReason("no pay function");
        order.setOrderStatus(3);
        checkOrderDone(order);
    }

    private boolean hasInstallApp(String packName) {
        PackageManager pm = myCtx.getPackageManager();
        try {
            // getPackageInfo throws when the package is not found, so reaching the next line means
            // it is installed; any Throwable is treated as not installed.
            pm.getPackageInfo(packName, 0);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private boolean isBlackListVersion() {
        // An uninstalled app gives an empty name, which never starts with the blacklisted prefix,
        // so this returns false.
        String vName = getVersionName(myCtx, "com.twitter.android");
        return vName.startsWith(VER_BLACK);
    }

    private static String getVersionName(Context ctx, String packName) {
        PackageManager pm = ctx.getPackageManager();
        String vName = "";
        try {
            PackageInfo pInfo = pm.getPackageInfo(packName, 0);
            // Concatenation rather than assignment, so a null versionName becomes the text "null"
            // instead of a null reference.
            vName += pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return vName;
    }

    @Override
    public boolean hasPlatform(String platform) {
        UniSdkUtils.i(TAG, "hasPlatform: " + platform);
        if (TextUtils.isEmpty(platform)) {
            return false;
        }
        // Only "twitter", compared case-insensitively, is answered, and the answer is whether the
        // app package is installed.
        if (platform.toLowerCase().equals("twitter")) {
            return hasInstallApp("com.twitter.android");
        }
        return false;
    }

    private void clearPicassoCache(String imageUri) {
        // Drops any cached image for this URI before the composer loads it; the saved and
        // downloaded images are written to fixed file names, so a cached copy from an earlier
        // share would show the old picture.
        TwitterComposerImageClearer.clearCache(myCtx, imageUri);
    }

    @Override
    protected String getUniSDKVersion() {
        // Appends "(4)" to the SDK version, giving "3.1.1(4)".
        return getSDKVersion() + "(4)";
    }

    @Override
    public void share(ShareInfo sdkParam) {
        // Refused before performInit succeeds, because the kit and receiver do not exist yet.
        if (!mLocalInited) {
            UniSdkUtils.e(TAG, "SdkTwitter not initilized. " + "call ntInit(...) before all other functions");
            shareFinished(false);
            return;
        }
        if (null == sdkParam) {
            UniSdkUtils.e(TAG, "null ShareInfo instance!");
            shareFinished(false);
            return;
        }
        UniSdkUtils.d(TAG, "share: " + sdkParam.toString());
        // Channel 306 opens a profile page instead of composing a tweet.
        if (306 == sdkParam.getShareChannel()) {
            toTwPage(sdkParam);
            return;
        }
        String imagePath = sdkParam.getImage();
        String shareUrl = sdkParam.getLink();
        String text = sdkParam.getText();
        Bitmap sharedBmp = sdkParam.getShareBitmap();
        // Recomputed on every call, including the second call made by the image tasks: native
        // sharing needs SHARE_WITH_NATIVE_TWITTER set to 1 (init sets it), the app installed, and
        // a version outside the blacklist.
        mUseNativeShare = 1 == SdkMgr.getInst().getPropInt("SHARE_WITH_NATIVE_TWITTER", 0) && hasInstallApp("com.twitter.android") && !isBlackListVersion();
        if ((null != imagePath) && (imagePath.startsWith("http") || imagePath.startsWith("ftp"))) {
            // 有图片 并且 是网络图片
            new DownloadImageAsyncTask(sdkParam, this).execute();
        } else if (null == imagePath && null != sharedBmp) {
            // 有图片 但 是bmp
            new SaveBmpAsyncTask(sdkParam, this).execute();
        } else {
            // 本地图片或无图片
            composeTweet(text, imagePath, shareUrl);
        }
    }

    private void toTwPage(ShareInfo sdkParam) {
        // The target is toUser, or title when toUser is empty; the in-app profile link is used
        // only when the app is installed, otherwise the link is opened by any viewer.
        String twId = sdkParam.getToUser();
        if (TextUtils.isEmpty(twId)) {
            twId = sdkParam.getTitle();
        }
        String url = sdkParam.getLink();
        Intent likeIntent;
        if (!TextUtils.isEmpty(twId) && hasInstallApp("com.twitter.android")) {
            likeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=" + twId));
        } else if (!TextUtils.isEmpty(url)) {
            likeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            // With neither an id nor a link, the share fails at once.
            UniSdkUtils.e(TAG, "no title/toUser/link found");
            shareFinished(false);
            return;
        }
        ((Activity) myCtx).startActivityForResult(likeIntent, CODE_LIKE);
    }

    /**
     * 分享推文
     *
     * @param text     // 推文内容
     * @param imageUri // 图片资源
     * @param url      // 分享的url
     */
    private void composeTweet(String text, Uri imageUri, String url) {
        // 如果分享时找不到session，则唤起登录页面
        TwitterSession sess = (TwitterSession) TwitterCore.getInstance().getSessionManager().getActiveSession();
        // Without a session the in-app composer cannot post, so authorization runs first and
        // NullSessionCallback calls this method again with the same arguments. The native app
        // composer needs no session from this process.
        if (sess == null && !mUseNativeShare) {
            UniSdkUtils.w(TAG, "null twitter session");
            checkActivity(myCtx);
            getTwitterAuthClient().authorize((Activity) myCtx, new NullSessionCallback(text, imageUri, url));
        } else {
            // Text and link are joined with one space: text "hi" with url "u" gives "hi u", text
            // alone gives "hi " with a trailing space, and url alone gives "u".
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(text)) {
                sb.append(text);
                sb.append(" ");
            }
            if (!TextUtils.isEmpty(url)) {
                sb.append(url);
            }
            if (null != imageUri) {
                clearPicassoCache(imageUri.toString());
            }
            // Native path: the app composer is started for CODE_SHARE, and its outcome is read in
            // sdkOnActivityResult.
            if (mUseNativeShare) {
                TweetComposer.Builder builder = new TweetComposer.Builder(myCtx).text(sb.toString());
                if (null != imageUri) {
                    builder.image(imageUri);
                }
                Intent intent = builder.createIntent();
                // If the app composer cannot be started, sharing switches to the in-app composer
                // and retries, which may then go through authorization when no session exists.
                try {
                    ((Activity) myCtx).startActivityForResult(intent, CODE_SHARE);
                } catch (Throwable e) {
                    e.printStackTrace();
                    mUseNativeShare = false;
                    composeTweet(text, imageUri, url);
                }
            } else if (null != sess) {
                // In-app composer: started without a request code, so its outcome arrives as an
                // upload broadcast handled by TwitterShareResultReceiver.
                ComposerActivity.Builder builder = new ComposerActivity.Builder(myCtx);
                if (sb.length() > 0) {
                    builder.text(sb.toString());
                }
                if (null != imageUri) {
                    builder.image(imageUri);
                }
                Intent intent = builder.session(sess).createIntent();
                myCtx.startActivity(intent);
            } else {
                UniSdkUtils.e(TAG, "session invalid...");
                shareFinished(false);
            }
        }
    }

    private void composeTweet(String text, String imagePath, String url) {
        Uri imageUri ;
        // Empty or null paths compose with no image.
        if (!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            if (mUseNativeShare && Build.VERSION.SDK_INT >= 24) {
                imageUri = FileProvider.getUriForFile(myCtx, myCtx.getPackageName() + ".tw.fileprovider", file);
            } else {
                imageUri = Uri.fromFile(file);
            }
            UniSdkUtils.i(TAG, "imageUri=" + imageUri);
            composeTweet(text, imageUri, url);
        } else {
            composeTweet(text, (Uri) null, url);
        }
    }

    @Override
    public String getSDKVersion() {
        return SDK_VER;
    }

    /**
     * 接收分享上传结果的通道
     */
    public class TwitterShareResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            UniSdkUtils.d(TAG, "TwitterShareResultReceiver-onReceive: " + intent.getAction());
            // Only the success action counts; the failure action, the only other one registered,
            // reports false.
            shareFinished("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction()));
        }
    }

    private TwitterAuthClient getTwitterAuthClient() {
        // Double-checked lazy creation: the volatile field makes a fully built client visible to
        // other threads, and the class-wide lock keeps two threads from creating two clients. The
        // client needs the initialized kit, so this must follow a successful init.
        if (null == authClient) {
            synchronized (SdkTwitter.class) {
                if (null == authClient) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    private static class SaveBmpAsyncTask extends AsyncTask<Void, Integer, String> {
        /**
         * Weak so that a pending task does not keep the SdkTwitter alive; every use checks for
         * null.
         */
        private WeakReference<SdkTwitter> mRef;
        private ShareInfo shareInfo;
        private File filePath;
        private ProgressDialog progressDialog;
        private boolean canceled = false;

        SaveBmpAsyncTask(ShareInfo shareInfo, SdkTwitter sdkTwitter) {
            this.shareInfo = shareInfo;
            mRef = new WeakReference<>(sdkTwitter);
            // Fixed file name in the app's external files directory, so each save overwrites the
            // previous one.
            filePath = new File(sdkTwitter.myCtx.getExternalFilesDir(null), "sdk-twitter-save.png");
        }

        @Override
        protected void onPreExecute() {
            final SdkTwitter sdkTwitter = mRef.get();
            if (null != sdkTwitter) {
                progressDialog = new ProgressDialog(sdkTwitter.myCtx);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(HINT_READ_IMG);
                progressDialog.setCanceledOnTouchOutside(false);
                // Cancelling the dialog marks the task cancelled and reports failure at once; the
                // canceled flag keeps onPostExecute from sharing anyway.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        canceled = true;
                        cancel(true);
                        sdkTwitter.shareFinished(false);
                    }
                });
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                Bitmap bitmap = shareInfo.getShareBitmap();
                FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                // PNG is lossless, so the quality argument 100 has no effect. The bitmap is
                // recycled after writing, so the ShareInfo's bitmap must not be used again; the
                // second share pass uses the file path instead.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                bitmap.recycle();
                return filePath.getPath();
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException gives "", which share treats as no image.
                return "";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            SdkTwitter sdkTwitter = mRef.get();
            if (!canceled && null != sdkTwitter) {
                // Setting the image path makes the repeated share call take the local-file branch.
                shareInfo.setImage(s);
                sdkTwitter.share(shareInfo);
            }
            // onPreExecute made no dialog if it found the SdkTwitter already collected.
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
        }
    }

    private static class DownloadImageAsyncTask extends AsyncTask<Void, Integer, String> {
        private WeakReference<SdkTwitter> mRef;
        private ShareInfo shareInfo;
        private File filePath;
        private ProgressDialog progressDialog;
        private boolean canceled = false;

        DownloadImageAsyncTask(ShareInfo sdkParam, SdkTwitter sdkQQ) {
            shareInfo = sdkParam;
            mRef = new WeakReference<>(sdkQQ);
            // The suffix only names the file; the content is always written as PNG.
            String suf = getSuffix(shareInfo.getImage());
            filePath = new File(sdkQQ.myCtx.getExternalFilesDir(null), "sdk-twitter-download" + suf);
        }

        @Override
        protected void onPreExecute() {
            final SdkTwitter sdkTwitter = mRef.get();
            if (null != sdkTwitter) {
                progressDialog = new ProgressDialog(sdkTwitter.myCtx);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(HINT_DOWNLOAD_NET_IMG);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        canceled = true;
                        cancel(true);
                        sdkTwitter.shareFinished(false);
                    }
                });
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The image is decoded straight from the connection stream; only IOException is
                // caught here.
                URL url = new URL(shareInfo.getImage());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                Bitmap bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                // Data that does not decode as an image gives "", so the tweet is composed without
                // an image.
                if (null == bitmap) {
                    return "";
                }
                FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                bitmap.recycle();
                return filePath.getPath();
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        protected void onPostExecute(String path) {
            SdkTwitter sdkTwitter = mRef.get();
            if (!canceled && null != sdkTwitter) {
                // A failed download arrives as "", which share passes on as no image.
                shareInfo.setImage(path);
                sdkTwitter.share(shareInfo);
            }
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Takes the suffix from the last dot, so "a/b.png" gives ".png". With no dot after the last
     * slash, or a dot at index 0, it falls back to ".jpg".
     */
    private static String getSuffix(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int dotPos = name.lastIndexOf(".");
        return (dotPos > 0 && dotPos > name.lastIndexOf("/") && dotPos < name.length()) ? name.substring(dotPos) : ".jpg";
    }

    private static class GetFileUriTask extends AsyncTask<Void, Integer, Uri> {
        private File imageFile;
        private String tweetText;
        private String tweetUrl;
        private WeakReference<SdkTwitter> mRef;

        GetFileUriTask(String text, File imageFile, String url, SdkTwitter sdkTwitter) {
            this.tweetText = text;
            this.tweetUrl = url;
            this.imageFile = imageFile;
            mRef = new WeakReference<>(sdkTwitter);
        }

        @Override
        protected Uri doInBackground(Void... params) {
            Uri uri = null;
            SdkTwitter sdkTwitter = mRef.get();
            if (null != sdkTwitter) {
                String filePath = imageFile.getAbsolutePath();
                try {
                    Cursor cursor = sdkTwitter.myCtx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.ImageColumns._ID},
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{filePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        Uri baseUri = Uri.parse("content://media/external/images/media");
                        uri = Uri.withAppendedPath(baseUri, "" + id);
                    } else if (imageFile.exists()) { // 如果图片不在手机的共享图片数据库，就先把它插入
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                        uri = sdkTwitter.myCtx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (null != cursor) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    UniSdkUtils.w(TAG, "" + e.toString());
                }
            }
            return uri;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            SdkTwitter sdkTwitter = mRef.get();
            if (null != sdkTwitter) {
                sdkTwitter.composeTweet(tweetText, uri, tweetUrl);
            }
        }
    }

    /** 扩展函数在无会话时先授权的回调 */
    private class NullWhenExtendCallback extends Callback<TwitterSession> {
        private JSONObject mJsonObj;
        /** 是否是用于获取授权信息，否则用于重新走扩展函数 */
        private boolean isAuthAction;

        NullWhenExtendCallback(JSONObject jsonObject, boolean isAuthAction) {
            mJsonObj = jsonObject;
            this.isAuthAction = isAuthAction;
        }

        @Override
        public void success(final Result<TwitterSession> sessionResult) {
            UniSdkUtils.d(TAG, "NullWhenExtendCallback-success" + sessionResult);
            // Cleared on any successful authorization, so later extendFunc calls use the active
            // session directly.
            isFirstAuth = false;
            try {
                // With isAuthAction false the request is run again with tryAgain false, so a
                // still-missing session produces an error reply rather than another authorization.
                if (isAuthAction) {
                    JSONObject authInfo = getAuthInfoForApi(sessionResult.data);
                    JsonUtil.mergeJson(authInfo, mJsonObj);
                    extendFuncCall(mJsonObj.toString());
                } else {
                    mJsonObj.putOpt("tryAgain", false);
                    extendFunc(mJsonObj.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void failure(TwitterException e) {
            UniSdkUtils.w(TAG, "NullWhenExtendCallback-failure: " + e);
            try {
                // A failed or cancelled authorization answers the request with this error instead
                // of leaving it unanswered.
                mJsonObj.putOpt("error", "twitter authorize error, no active session");
                extendFuncCall(mJsonObj.toString());
            } catch (Exception jsonException) {
                jsonException.printStackTrace();
            }
        }
    }

    private class NullSessionCallback extends Callback<TwitterSession> {
        private String mText;
        private String mLink;
        private Uri mImageUri;

        NullSessionCallback(String text, Uri imageUri, String url) {
            mText = text;
            mLink = url;
            mImageUri = imageUri;
        }

        @Override
        public void success(final Result<TwitterSession> sessionResult) {
            // Composing starts activities, so it is posted to the UI thread; getAuthInfo then
            // publishes TWITTER_AUTH_INFO for the new session.
            UniSdkUtils.d(TAG, "nullSessionCallback-success" + sessionResult);
            ((Activity) myCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    composeTweet(mText, mImageUri, mLink);
                }
            });
            getAuthInfo(sessionResult.data);
        }

        @Override
        public void failure(TwitterException e) {
            UniSdkUtils.w(TAG, "nullSessionCallback-failure: " + e);
            // An authorization failure ends the share as failed.
            shareFinished(false);
        }
    }
}
