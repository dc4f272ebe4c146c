/*
 * A transparent activity that runs LINE Game sign-in through the Trident SDK. Static launchers
 * start it for a result, with a "type" extra (1 refresh, 2 sign-in, 3 verify) and a
 * local-credential flag. `onCreate` picks the flow from the type. Each flow first initializes
 * Trident through `SdkInitializer`, then queries `AuthManager`. Every outcome ends in
 * `finishWithSuccess` or `finishWithError`, which set the activity result, notify
 * `LineGameAuth.dispatcher` and close the activity.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.linecorp.trident.android.TridentNative;
import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.AuthProvider;
import com.linecorp.trident.android.binding.CallBackListener2;
import com.linecorp.trident.android.binding.DebugLevel;
import com.linecorp.trident.android.binding.Error;
import com.linecorp.trident.android.binding.Phase;
import com.linecorp.trident.android.binding.TridentActivity;
import com.linecorp.trident.android.binding.TridentConfiguration;
import com.linecorp.trident.android.binding.TridentLanguage;
import com.linecorp.trident.android.binding.TridentSDK;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.util.ContextUtils;
import com.netease.mpay.oversea.widget.DrawableUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class LineGameLoginActivity extends TridentActivity {

    /**
     * Keys of the result intent's extras; the token and uid are set on success, the error code and
     * message on failure.
     */
    public static final String RESULT_TOKEN = "token";
    public static final String RESULT_UID = "uid";
    public static final String RESULT_ERROR_MSG = "error_msg";
    public static final String RESULT_ERROR_CODE = "error_code";
    /**
     * The only error code this activity passes to `finishWithError`.
     */
    public static final int LOGIN_FAILED = 101;
    /**
     * Read from the launch intent in `onCreate`; of the three flows, only `signInWithLine` checks
     * it.
     */
    private boolean useLocalCredentials = false;

    /**
     * Order: initialize; return a cached session when already authorized with a non-empty token;
     * fail if an auth is in progress; otherwise call refresh. After a refresh, both token and uid
     * must be non-empty to succeed.
     */
    private void refreshCredential() {
        SdkInitializer initializer = new SdkInitializer();
        initializer.initialize(this, new InitCallback() {
            @Override
            public void onInitResult(boolean success) {
                Log.d("line game", "init:" + success);
                if (!success) {
                    finishWithError(LOGIN_FAILED, "");
                    return;
                }

                // A cached session is accepted without checking the uid. An authorized session
                // with an empty token falls through to the in-progress check and the refresh.
                if (AuthManager.getInstance().isAuthorized()) {
                    String token = AuthManager.getInstance().getAccessToken();
                    String uid = AuthManager.getInstance().getUserKey();
                    Set<String> permissions = new HashSet<String>(AuthManager.getInstance().getPermissions());
                    Log.d("line game", "Line Game:onSuccess, uid:" + uid);
                    if (!TextUtils.isEmpty(token)) {
                        finishWithSuccess(uid, token, permissions);
                        return;
                    }
                }

                // Fails instead of starting a refresh while another auth operation is still
                // running.
                if (AuthManager.getInstance().isAuthorizing()) {
                    finishWithError(LOGIN_FAILED, "");
                    return;
                }

                AuthManager.getInstance().refresh(new CallBackListener2<Boolean, Error>() {
                    @Override
                    public void onCallback(Boolean success, Error error) {
                        if (success) {
                            String token = AuthManager.getInstance().getAccessToken();
                            String uid = AuthManager.getInstance().getUserKey();
                            Set<String> permissions = new HashSet<String>(AuthManager.getInstance().getPermissions());
                            Log.d("line game", "Line Game:onSuccess, uid:" + uid);
                            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)) {
                                finishWithSuccess(uid, token, permissions);
                            } else {
                                finishWithError(LOGIN_FAILED, "");
                            }

                        } else {
                            // This text is only logged; the reported message is the error's
                            // message, or empty when there is no error object.
                            String msg = "Line Game:onFailure:" + (error != null ? error.getMessage() : "unknown");
                            Log.d("line game", msg);
                            finishWithError(LOGIN_FAILED, error != null ? error.getMessage() : "");
                        }
                    }
                });
            }
        });
    }

    /**
     * The `success` flag from `verifyToken` is ignored. The outcome depends only on whether the
     * access token and user key are both non-empty after the check.
     */
    private void verifyCredential() {
        SdkInitializer initializer = new SdkInitializer();
        initializer.initialize(this, new InitCallback() {
            @Override
            public void onInitResult(boolean success) {
                Log.d("line game", "init:" + success);
                if (!success) {
                    finishWithError(LOGIN_FAILED, "");
                    return;
                }

                AuthManager.getInstance().verifyToken(new CallBackListener2<Boolean, Error>() {
                    @Override
                    public void onCallback(Boolean success, Error error) {
                        String token = AuthManager.getInstance().getAccessToken();
                        String uid = AuthManager.getInstance().getUserKey();
                        Set<String> permissions = new HashSet<String>(AuthManager.getInstance().getPermissions());
                        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)) {
                            finishWithSuccess(uid, token, permissions);
                        } else {
                            finishWithError(LOGIN_FAILED, "");
                        }
                    }
                });
            }
        });
    }


    /**
     * Receives uid, token and permission set on success, or an error code and message on failure.
     */
    public interface LoginCallback {
        void onSuccess(String uid, String token, Set<String> permissions);

        void onFailure(int errorCode, String errorMsg);
    }

    /**
     * Type 3 runs `verifyCredential`. No local-credential extra is set, so it reads as false,
     * which that flow does not use.
     */
    public static void checkCredential(Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("type", 3);
        launchActivity(activity, intent);
    }

    /**
     * Type 2 runs `signInWithLine`, which honours `useLocalCredentials`.
     */
    public static void login(Activity activity, boolean useLocalCredentials) {
        Intent intent = new Intent();
        intent.putExtra("loginUseLocalCredentials", useLocalCredentials);
        intent.putExtra("type", 2);
        launchActivity(activity, intent);
    }

    /**
     * Type 1 runs `refreshCredential`; the flag is stored but that flow does not read it.
     */
    public static void refresh(Activity activity, boolean useLocalCredentials) {
        Intent intent = new Intent();
        intent.putExtra("loginUseLocalCredentials", useLocalCredentials);
        intent.putExtra("type", 1);
        launchActivity(activity, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // `ColorDrawable(0)` is fully transparent, so only the loading layout shows over the
            // caller.
            Drawable background = new ColorDrawable(0);
            window.setBackgroundDrawable(background);
        }
        setContentView(R.layout.netease_mpay_oversea__loading_layout);

        ContextUtils.applyLocale(this);

        // Styling failures are ignored so that the login flow still starts.
        try {
            DrawableUtils.applyWindowStyle(window);
        } catch (Throwable t) {
        }

        Intent intent = getIntent();
        // Without an intent the activity closes without setting a result or notifying the
        // dispatcher.
        if (intent == null) {
            this.finish();
            return;
        }
        useLocalCredentials = intent.getBooleanExtra("loginUseLocalCredentials", false);
        // A missing type defaults to 1 (refresh); any value other than 1, 2 or 3 starts no flow.
        int type = intent.getIntExtra("type", 1);
        switch (type) {
            case 1:
                refreshCredential();
                break;
            case 2:
                signInWithLine();
                break;
            case 3:
                verifyCredential();
                break;
        }
    }

    /**
     * Back presses are ignored, so the activity only closes through `finishWithSuccess`,
     * `finishWithError` or a missing intent.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * Copies the caller's requested orientation into the intent, sets
     * `FLAG_ACTIVITY_MULTIPLE_TASK`, and starts this activity for a result with request code 0.
     */
    private static void launchActivity(Activity activity, Intent intent) {
        intent.putExtra("activity_orientation", activity.getRequestedOrientation());
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setClass(activity, LineGameLoginActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * One instance is made per flow; `initialized` holds the outcome of its latest `initialize`
     * call.
     */
    public static class SdkInitializer {
        private boolean initialized = false;

        private static String getAppId(Context context) {
            return readMetaData(context, "com.netease.mpay.oversea.line.game.appid");
        }

        /**
         * Returns null when the package lookup throws or the key is absent. Non-string values go
         * through `String.valueOf`; for example, a numeric meta-data value stored as an `Integer`
         * comes back as its decimal string.
         */
        private static String readMetaData(Context context, String key) {
            ApplicationInfo appInfo = null;
            String value = null;
            try {
                appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (Exception e) {
                return null;
            }
            Object o = appInfo.metaData.get(key);
            if (o == null) {
                return null;
            }
            value = String.valueOf(o);
            return value;
        }

        /**
         * Matches the enum constant's name exactly, case included. A null or unknown string falls
         * back to `ReleasePhase`.
         */
        private static Phase parsePhase(String phaseString) {
            for (Phase phase : Phase.values()) {
                if (phase.name().equals(phaseString)) {
                    return phase;
                }
            }
            return Phase.ReleasePhase;
        }

        /**
         * For `LineGameLoginActivity` this returns true without touching `TridentSDK`. For other
         * activities it returns the result of `loadNativeModules`, or false when that throws.
         */
        static boolean initTrident(Activity activity) {
            if (activity instanceof LineGameLoginActivity) {
                return true;
            } else {
                TridentSDK.setActivity(activity);
                try {
                    return TridentNative.loadNativeModules();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        }

        public void initialize(final Activity activity, final InitCallback callback) {
            // For any activity other than LineGameLoginActivity this sets the activity on
            // TridentSDK and loads native modules. When that fails, the callback fires here and
            // the method stops, so the callback fires once.
            initialized = initTrident(activity);
            if (!initialized) {
                if (callback != null) {
                    callback.onInitResult(initialized);
                }
                return;
            }

            try {
                ApplicationInfo applicationInfo = activity.getApplicationContext()
                        .getPackageManager()
                        .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                Bundle appInfoBundle = applicationInfo.metaData;
                String phaseString = appInfoBundle.getString("com.linecorp.trident.sdk.Phase");

                Phase phase = parsePhase(phaseString);

                String appId = getAppId(activity);
                TridentConfiguration tridentConfiguration = new TridentConfiguration(appId);
                tridentConfiguration.setDebugLevel(DebugLevel.DebugLevelTrace);
                tridentConfiguration.setApplicationPhase(phase);
                tridentConfiguration.setApplicationIdentifier(appId);
                tridentConfiguration.setUILanguage(toTridentLanguage());
                // The configuration built above is discarded when the SDK is already initialized,
                // and the callback runs synchronously on the caller's thread.
                if (TridentSDK.getInstance().isInitialized()) {
                    initialized = true;
                    if (callback != null) {
                        callback.onInitResult(true);
                    }
                    return;
                }

                Vector<TridentConfiguration> configurations = new Vector<>();
                configurations.add(tridentConfiguration);

                // Initialization completes asynchronously. The result is posted to the activity's
                // UI thread, where the flows then call `AuthManager` and finish the activity.
                TridentSDK.getInstance().initialize(configurations, new CallBackListener2<Boolean, Error>() {
                    @Override
                    public void onCallback(final Boolean success, Error error) {
                        initialized = success;
                        if (callback != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onInitResult(success);
                                }
                            });
                        }
                    }
                });
                // Returning here skips the fallback callback below, so the listener is the only
                // one to report the result.
                return;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                initialized = false;
            } catch (Exception e) {
                e.printStackTrace();
                initialized = false;
            }
            // Reached only after a lookup or configuration exception, which sets `initialized` to
            // false and reports it synchronously.
            if (callback != null) {
                callback.onInitResult(initialized);
            }
        }

        /**
         * Maps the SDK context's game language. `ZH_TW` and `ZH_HK` both map to traditional
         * Chinese; `TR`, `HI` and `RU` map to the user-defined language; `EN` and any unlisted
         * value map to English.
         */
        private TridentLanguage toTridentLanguage() {
            GameLanguage gameLanguage = SdkContext.getInstance().getLanguage();
            switch (gameLanguage) {
                case ES:
                    return TridentLanguage.TridentSpanish;
                case DE:
                    return TridentLanguage.TridentDeutsch;
                case JA:
                    return TridentLanguage.TridentJapanese;
                case KO:
                    return TridentLanguage.TridentKorean;
                case PT:
                    return TridentLanguage.TridentPortuguese;
                case VI:
                    return TridentLanguage.TridentVietnamese;
                case TH:
                    return TridentLanguage.TridentThai;
                case IN:
                    return TridentLanguage.TridentIndonesian;
                case ZH_TW:
                case ZH_HK:
                    return TridentLanguage.TridentChineseTraditional;
                case ZH_CN:
                    return TridentLanguage.TridentChineseSimplified;

                case TR:
                case HI:
                case RU:
                    return TridentLanguage.TridentUserDefinedLanguage;

                case EN:
                default:
                    return TridentLanguage.TridentEnglish;

            }
        }

    }

    /**
     * With local credentials and an authorized session holding a token, the cached session is
     * returned. Otherwise the flow fails if an auth is in progress. Without local credentials it
     * signs out first, so the stored session is dropped before signing in again with the LINE
     * provider.
     */
    private void signInWithLine() {
        SdkInitializer initializer = new SdkInitializer();
        initializer.initialize(this, new InitCallback() {
            @Override
            public void onInitResult(boolean success) {
                // The init result is checked here, as in refreshCredential and verifyCredential.
                Log.d("line game", "init:" + success);
                if (!success) {
                    finishWithError(LOGIN_FAILED, "");
                    return;
                }
                if (useLocalCredentials && AuthManager.getInstance().isAuthorized()) {
                    String token = AuthManager.getInstance().getAccessToken();
                    String uid = AuthManager.getInstance().getUserKey();
                    Set<String> permissions = new HashSet<String>(AuthManager.getInstance().getPermissions());
                    Log.d("line game", "Line Game:onSuccess, uid:" + uid);
                    if (!TextUtils.isEmpty(token)) {
                        finishWithSuccess(uid, token, permissions);
                        return;
                    }
                }

                if (AuthManager.getInstance().isAuthorizing()) {
                    finishWithError(LOGIN_FAILED, "");
                    return;
                }

                // Reached with local credentials too, when no authorized session with a token
                // exists; in that case no sign-out happens before signing in.
                if (!useLocalCredentials) {
                    AuthManager.getInstance().signOut();
                }

                AuthManager.getInstance().signIn(AuthProvider.AuthProviderLINE, new CallBackListener2<Boolean, Error>() {
                    @Override
                    public void onCallback(Boolean success, Error error) {
                        if (success) {
                            String token = AuthManager.getInstance().getAccessToken();
                            String uid = AuthManager.getInstance().getUserKey();
                            Set<String> permissions = new HashSet<String>(AuthManager.getInstance().getPermissions());
                            Log.d("line game", "Line Game:onSuccess, uid:" + uid);
                            // A successful sign-in still counts as a failure when the token or
                            // user key is empty.
                            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid)) {
                                finishWithSuccess(uid, token, permissions);
                            } else {
                                finishWithError(LOGIN_FAILED, "");
                            }
                        } else {
                            String msg = "Line Game:onFailure:" + (error != null ? error.getMessage() : "unknown");
                            Log.d("line game", msg);
                            finishWithError(LOGIN_FAILED, error != null ? error.getMessage() : "");
                        }
                    }
                });
            }
        });
    }

    /**
     * The permission set goes to the dispatcher only; the result intent carries just the uid and
     * token, with `RESULT_OK`.
     */
    private void finishWithSuccess(String uid, String token, Set<String> permissions) {
        Intent data = new Intent();
        data.putExtra(RESULT_UID, uid);
        data.putExtra(RESULT_TOKEN, token);
        setResult(RESULT_OK, data);
        LineGameAuth.dispatcher.onSuccess(uid, token, permissions);
        finish();
    }

    /**
     * Failures return `RESULT_CANCELED` with the code and message in the intent, and also notify
     * the dispatcher.
     */
    private void finishWithError(int errorCode, String errorMsg) {
        Intent data = new Intent();
        data.putExtra(RESULT_ERROR_CODE, errorCode);
        data.putExtra(RESULT_ERROR_MSG, errorMsg);
        setResult(RESULT_CANCELED, data);
        LineGameAuth.dispatcher.onFailure(errorCode, errorMsg);
        finish();
    }

    /**
     * Called once per `initialize` call, with whether Trident is ready to use.
     */
    public interface InitCallback {
        void onInitResult(boolean success);
    }

}
