/*
 * Connects the Facebook Android SDK login to the shared provider base class. login either reuses
 * the SDK's current access token or starts an interactive Facebook login. That login's result
 * comes back through onActivityResult into a CallbackManager that is registered once, and every
 * successful token reaches the inherited callback through handleToken. silentLogin refreshes the
 * token asynchronously and falls back to the cached one. checkAuth and syncAuth refresh the token,
 * run a LoginFlow, then check the token against a given account with validateToken, first fetching
 * a public id on a FetchUserInfoTask when isHydraEnabled is set. Each validation failure clears
 * the SDK's current token.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CurrentAccessTokenExpirationBroadcastReceiver;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.account.api.PublicIdResult;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.api.BackgroundTask;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.init.LoginFlow;
import com.netease.mpay.oversea.ui.ApiAuthActivity;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.Set;

public class FacebookApi extends ThirdPartyAuthProvider {
    /**
     * Created on the first interactive login and then reused. While it is null, onActivityResult
     * ignores every result, so login(activity, false) must run on this instance before a Facebook
     * login result can be delivered.
     */
    private CallbackManager callbackManager;

    /**
     * Receives the public id lookup from FetchUserInfoTask; the result is null when the lookup
     * threw ApiException2.
     */
    interface ResultCallback {
        void onResult(PublicIdResult result);
    }

    @Override
    public LoginType getChannelType() {
        return LoginType.FACEBOOK;
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(String publicId, String token) {
        ArrayList<RequestParam> params = new ArrayList<>();
        // Both values must be present; if either is null the list is returned empty, so a lone
        // account or token is never sent.
        if (publicId != null && token != null) {
            params.add(new StringParam("account", publicId));
            params.add(new StringParam("access_token", token));
        }
        return params;
    }

    @Override
    public void login(final Activity activity, boolean useToken) {
        // No UI on this path: whatever token the SDK currently holds goes through handleToken, so
        // a missing or expired token becomes error -3.
        if (useToken) {
            handleToken(AccessToken.getCurrentAccessToken());
        } else {
            // Creating the manager and registering the Facebook callback happen together, so the
            // callback is registered once per instance however many times login is called.
            if (callbackManager == null) {
                callbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (loginResult != null && loginResult.getAccessToken() != null) {
                            handleToken(loginResult.getAccessToken());
                        } else {
                            // A reported success that carries no token is treated like an unusable
                            // token and gets the same -3 code that handleToken uses.
                            callback.onError(-3, "token is null");
                        }
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Facebook errors map to -2, with the exception message or null.
                        callback.onError(-2, e != null ? e.getMessage() : null);
                    }
                });
            }
            // Clears the SDK's current session before the new login, so the dialog does not
            // silently return the previously signed-in account.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            // The outcome arrives asynchronously: the host activity must forward its
            // onActivityResult to this class, which passes it to callbackManager and then to the
            // callback registered above.
            LoginManager.getInstance().logInWithReadPermissions(activity, FacebookPermissions.getReadPermissions());
        }
    }

    @Override
    public void silentLogin(Activity context) {
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                // Applies the same null, expiry, user id and token checks that handleToken
                // repeats, reporting -3 on any failure.
                if (accessToken == null || accessToken.isExpired() || TextUtils.isEmpty(accessToken.getUserId()) || TextUtils.isEmpty(accessToken.getToken())) {
                    callback.onError(-3, "token is null");
                } else {
                    handleToken(accessToken);
                }
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException e) {
                // Fall back to the cached token when it is still usable
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (token == null || token.isExpired() || TextUtils.isEmpty(token.getUserId()) || TextUtils.isEmpty(token.getToken())) {
                    callback.onError(-3, "token is null");
                } else {
                    handleToken(token);
                }
            }
        });
    }

    @Override
    public void logout(final Activity activity, final Runnable cb) {
        // Only drops the SDK's current token and does not call LoginManager.logOut; cb runs
        // synchronously once the token is cleared.
        AccessToken.setCurrentAccessToken(null);
        if (cb != null) {
            cb.run();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (callbackManager != null) {
            try {
                // If the SDK throws while handling the result, the token expiration alarm is
                // cancelled and the caller gets -2 with no message.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                cancelTokenExpiryAlarm(SdkContext.getInstance().getEnvironment().getContext());
                callback.onError(-2, null);
            }
        }
    }

    /**
     * Rebuilds a PendingIntent for CurrentAccessTokenExpirationBroadcastReceiver with that action
     * and request code 0 so that AlarmManager.cancel matches and removes the alarm registered
     * under the same intent. Any Throwable here is swallowed, so a failed cancel never blocks the
     * error report that follows.
     */
    private void cancelTokenExpiryAlarm(final Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, CurrentAccessTokenExpirationBroadcastReceiver.class);
            intent.setAction("com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED");
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmManager.cancel(sender);
        } catch (Throwable t) {

        }

    }

    private void handleToken(AccessToken token) {
        // On success the inherited callback gets the user id, the token string and the granted
        // permission set, in that order.
        if (token == null || token.isExpired() || TextUtils.isEmpty(token.getUserId()) || TextUtils.isEmpty(token.getToken())) {
            callback.onError(-3, "token is null");
        } else {
            callback.onSuccess(token.getUserId(), token.getToken(), token.getPermissions());
        }
    }

    @Override
    public void checkAuth(final Activity activity, final String account, final CheckApiAuthCallback callback) {
        // In this method callback is the parameter, not the inherited field. The reported results
        // are 303/false when the refresh fails, when LoginFlow fails or when setup throws, and
        // otherwise 300/true or 301/false depending on whether validateToken returns 0.
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(final AccessToken accessToken) {
                try {
                    LoginFlow loginFlow = new LoginFlow();
                    loginFlow.startLogin(activity, new SdkContext.FailureCallback() {
                        @Override
                        public void onFailure(int code, String reason) {
                            if (callback != null) {
                                callback.isAuthValid(303, false);
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // With isHydraEnabled the public id is fetched in the background and
                            // checked on the main thread, and a null lookup result counts as
                            // invalid (301).
                            if (SdkContext.getUserSettings().isHydraEnabled()) {
                                new FetchUserInfoTask(activity, accessToken.getToken(), new ResultCallback() {
                                    @Override
                                    public void onResult(final PublicIdResult info) {
                                        ThirdPartyAuthProvider.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                boolean isValid = false;
                                                if (info != null) {
                                                    isValid = (validateToken(accessToken, info.publicId, account) == 0);
                                                }
                                                if (callback != null) {
                                                    callback.isAuthValid(isValid ? 300 : 301, isValid);
                                                }
                                            }
                                        });
                                    }
                                }).execute2();
                            } else {
                                // An empty authId makes validateToken match the account against
                                // the token's own user id.
                                int code = validateToken(accessToken, "", account);
                                if (callback != null) {
                                    callback.isAuthValid(code == 0 ? 300 : 301, code == 0);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    if (callback != null) {
                        callback.isAuthValid(303, false);
                    }
                }
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException e) {
                if (callback != null) {
                    callback.isAuthValid(303, false);
                }
            }
        });
    }

    @Override
    public void syncAuth(final Activity activity, final String account, final SyncApiAuthCallback callback) {
        // Returns 204 before syncCallback exists, so in this case the current token is left
        // untouched.
        if (activity == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onFailure(204);
            }
            return;
        }

        // Wraps the caller's callback so that every failure clears the current token first. It is
        // also handed to ApiAuthActivity, so the result of an interactive login returns here and
        // is checked against account again.
        SyncApiAuthCallback syncCallback = new SyncApiAuthCallback() {
            @Override
            public void onFailure(final int error) {
                AccessToken.setCurrentAccessToken(null);
                if (callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(final String id_in, final String token_in, final Set<String> permissions_in) {
                // Checks the SDK's current token, not id_in/token_in. On success the reported id
                // and token are the values passed in, while the permissions come from the current
                // token.
                final AccessToken currToken = AccessToken.getCurrentAccessToken();
                if (SdkContext.getUserSettings().isHydraEnabled()) {
                    new FetchUserInfoTask(activity, currToken.getToken(), new ResultCallback() {
                        @Override
                        public void onResult(final PublicIdResult info) {
                            ThirdPartyAuthProvider.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (info == null) {
                                        // A failed public id lookup is reported as 204 and still
                                        // clears the token through onFailure.
                                        onFailure(204);
                                        return;
                                    }
                                    int code = validateToken(currToken, info.publicId, account);
                                    if (code == 0) {
                                        if (callback != null) {
                                            callback.onSuccess(id_in, token_in, currToken.getPermissions());
                                        }
                                        return;
                                    }
                                    onFailure(code);
                                }
                            });
                        }
                    }).execute2();
                } else {
                    // A null authId has the same effect as an empty one: the account is matched
                    // against the token's user id.
                    int code = validateToken(currToken, null, account);
                    if (code == 0) {
                        if (callback != null) {
                            callback.onSuccess(id_in, token_in, currToken.getPermissions());
                        }
                        return;
                    }
                    onFailure(code);
                }
            }
        };

        // An empty account fails with 205 through syncCallback, so the current token is cleared
        // too, and no refresh is attempted.
        if (TextUtils.isEmpty(account)) {
            syncCallback.onFailure(205);
            return;
        }

        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(final AccessToken accessToken) {
                try {
                    LoginFlow loginFlow = new LoginFlow();
                    loginFlow.startLogin(activity, new SdkContext.FailureCallback() {
                        @Override
                        public void onFailure(int code, String reason) {
                            // The LoginFlow failure code and reason are dropped, and the caller
                            // sees 204.
                            syncCallback.onFailure(204);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            if (SdkContext.getUserSettings().isHydraEnabled()) {
                                new FetchUserInfoTask(activity, accessToken.getToken(), new ResultCallback() {
                                    @Override
                                    public void onResult(final PublicIdResult info) {
                                        ThirdPartyAuthProvider.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The refreshed token is reported directly only when
                                                // the lookup succeeded and validateToken returned 0.
                                                // A null lookup or a nonzero code falls through to
                                                // the interactive login below, and validateToken has
                                                // already cleared the token.
                                                if (info != null) {
                                                    int code = validateToken(accessToken, info.publicId, account);
                                                    if (code == 0) {
                                                        callback.onSuccess(accessToken.getUserId(), accessToken.getToken(), accessToken.getPermissions());
                                                        return;
                                                    }
                                                }

                                                // public id fetch failed or token invalid
                                                ApiAuthActivity.launch(activity, LoginType.FACEBOOK.getCode(), new TransmissionData.ApiLoginData(syncCallback));
                                            }
                                        });
                                    }
                                }).execute2();
                            } else {
                                int code = validateToken(accessToken, null, account);
                                if (code == 0) {
                                    callback.onSuccess(accessToken.getUserId(), accessToken.getToken(), accessToken.getPermissions());
                                } else {
                                    // The caller is not told of the failure here. The result
                                    // instead comes later through syncCallback once
                                    // ApiAuthActivity finishes.
                                    ApiAuthActivity.launch(activity, LoginType.FACEBOOK.getCode(), new TransmissionData.ApiLoginData(syncCallback));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    syncCallback.onFailure(204);
                }
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException e) {
                // Unlike checkAuth, a refresh failure is not reported. An interactive login is
                // opened instead, and its result goes through syncCallback.
                ApiAuthActivity.launch(activity, LoginType.FACEBOOK.getCode(), new TransmissionData.ApiLoginData(syncCallback));
            }
        });
    }

    // Returns 0 when the token is usable for the account, otherwise an error code; clears the token on failure
    private int validateToken(AccessToken token, String authId, String account) {
        // Checks run in order, and the first failure clears the token and returns. An empty user
        // id is accepted only when authId is given, because the identity check below then uses
        // authId instead.
        if (token == null || token.isExpired() || (TextUtils.isEmpty(token.getUserId()) && TextUtils.isEmpty(authId)) || TextUtils.isEmpty(token.getToken())) {
            AccessToken.setCurrentAccessToken(null);
            return 204;
        }

        // Matching is by substring. With authId "abc" and account "x_abc" the check passes. With
        // an empty authId, a token user id of "123" matches the account "9123" as well as "123". A
        // mismatch returns 203.
        if (!TextUtils.isEmpty(authId) && account.contains(authId) || TextUtils.isEmpty(authId) && account.contains(token.getUserId())) {
        } else {
            AccessToken.setCurrentAccessToken(null);
            return 203;
        }

        // Tokens that report no permission set are rejected with 204, the same code as an unusable
        // token.
        Set<String> sets = token.getPermissions();
        if (sets == null) {
            AccessToken.setCurrentAccessToken(null);
            return 204;
        }
        // Every read permission requested at login must have been granted. For example, if two
        // permissions are requested and the token carries only one, the method returns 204.
        for (String permission : FacebookPermissions.getReadPermissions()) {
            Logger.log("permission:" + permission);
            if (!sets.contains(permission)) {
                AccessToken.setCurrentAccessToken(null);
                return 204;
            }
        }
        return 0;
    }

    // Fetches the public id bound to the Facebook token from the server
    static class FetchUserInfoTask extends BackgroundTask<Void, Void, PublicIdResult> {
        private String token;
        private Activity activity;
        private ResultCallback callback;

        /**
         * The activity is kept for the life of the task and is passed as the context for
         * fetchAccountInfo.
         */
        public FetchUserInfoTask(Activity activity, String token, ResultCallback callback) {
            this.token = token;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        protected PublicIdResult doInBackground2(Void... params) {
            try {
                // Asks the account login manager, not the Facebook LoginManager, for the public id
                // bound to this Facebook token. An ApiException2 ends in the null return below.
                return com.netease.mpay.oversea.login2.LoginManager.getInstance().fetchAccountInfo(activity, LoginType.FACEBOOK, token);
            } catch (ApiException2 e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(PublicIdResult result) {
            // Forwards the result even when it is null; each caller checks for null and switches
            // to the main thread itself before acting.
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }
}
