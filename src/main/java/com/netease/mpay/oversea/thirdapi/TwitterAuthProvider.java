/*
 * Twitter sign-in that turns a TwitterSession into a JSON object of OAuth Echo headers for
 * verify_credentials. That JSON is used as the login token and is sent to the server as
 * auth_credential. Every entry point calls initTwitter first, so Twitter is configured from the
 * channel key and secret before any session lookup. login either reuses the active session or runs
 * an interactive authorize whose result returns through onActivityResult; both paths end in
 * handleSession, which reports through the inherited callback. checkAuth and syncAuth compare a
 * given uid with the session's user id through uidMatches and clear the stored session when they
 * disagree.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.login.ChannelSupport;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.ui.ApiAuthActivity;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAuthProvider extends ThirdPartyAuthProvider {
    /**
     * Kept in a field for the life of the provider; a new one is made for every interactive login.
     */
    private Callback<TwitterSession> authCallback;

    /**
     * Created lazily by getAuthClient; it is volatile so the double-checked lock publishes a fully
     * built client to other threads.
     */
    volatile TwitterAuthClient authClient;

    /**
     * Returns null for a null session. Otherwise it signs with the app config and the user's
     * token, then copies each header into a JSON object, skipping any entry that put rejects.
     */
    private String buildOAuthHeadersJson(TwitterSession session) {
        if (session == null) {
            return null;
        }
        TwitterAuthToken token = session.getAuthToken();
        TwitterAuthConfig config = TwitterCore.getInstance().getAuthConfig();
        OAuthSigning oAuthSigning = new OAuthSigning(config, token);
        Map<String, String> oauthHeaders = oAuthSigning.getOAuthEchoHeadersForVerifyCredentials();
        JSONObject headerJson = new JSONObject();
        for (Map.Entry<String, String> entry : oauthHeaders.entrySet()) {
            try {
                headerJson.put(entry.getKey(), entry.getValue());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return headerJson.toString();
    }

    private void loginWithActiveSession() {
        // A null active session reaches handleSession as null and is reported as -3.
        handleSession((TwitterSession) TwitterCore.getInstance().getSessionManager().getActiveSession());
    }

    private TwitterAuthClient getAuthClient() {
        if (authClient == null) {
            // The lock is on the class, so all instances share one lock while each instance still
            // keeps its own client.
            synchronized (TwitterAuthProvider.class) {
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    /**
     * Called at the start of every entry point in this class; each call builds a fresh config from
     * the key and secret that ChannelSupport returns for this activity.
     */
    public void initTwitter(Activity activity) {
        String key = ChannelSupport.getTwitterKey(activity);
        String secret = ChannelSupport.getTwitterSecret(activity);

        //use consumer key to init
        TwitterAuthConfig authConfig = new TwitterAuthConfig(key, secret);
        TwitterConfig config = new TwitterConfig.Builder(activity)
                .twitterAuthConfig(authConfig)
                .build();
        Twitter.initialize(config);
    }

    @Override
    public LoginType getChannelType() {
        return LoginType.TWITTER;
    }

    @Override
    public void login(Activity activity, boolean useLocalCredentials) {
        initTwitter(activity);
        // With local credentials, no new authorization is started; the stored session is used as
        // is.
        if (useLocalCredentials) {
            loginWithActiveSession();
        } else {
            // Cancels any authorization still pending on the shared client before a new authorize
            // begins.
            getAuthClient().cancelAuthorize();
            authCallback = new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    handleSession(result.data);
                }

                @Override
                public void failure(TwitterException exception) {
                    // Any failure from the Twitter SDK is reported as -2 with the exception's
                    // message.
                    callback.onError(-2, exception.getMessage());
                }
            };
            getAuthClient().authorize(activity, authCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying the client's own request code are forwarded; this is how an
        // interactive authorize completes and reaches authCallback.
        if (requestCode == getAuthClient().getRequestCode()) {
            getAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void checkAuth(Activity activity, String uid, CheckApiAuthCallback cb) {
        // valid stays false unless every check passes. A null active session throws when its user
        // id is read, which lands in the catch with valid still false and skips clearing the
        // session.
        boolean valid = false;
        try {
            initTwitter(activity);
            SessionManager<TwitterSession> sessionManager = TwitterCore.getInstance().getSessionManager();
            TwitterSession session = sessionManager.getActiveSession();
            String json = buildOAuthHeadersJson(session);
            String twitterUid = Long.toString(session.getUserId());
            // Containment, not equality: a uid "tw_12345" accepts Twitter user 12345. A match
            // with further digits on either side is not accepted.
            valid = (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(twitterUid) && !TextUtils.isEmpty(uid) && uidMatches(uid, twitterUid));
            if (!valid) {
                sessionManager.clearActiveSession();
            }
        } catch (Exception e) {
        }

        if (cb != null) {
            cb.isAuthValid(valid ? 300 : 303, valid);
        }
    }

    @Override
    public void syncAuth(final Activity activity, final String uid, final SyncApiAuthCallback listener) {
        // The checks run in this order: an empty uid reports 205, then a missing or finishing
        // activity reports 204, each before Twitter is touched.
        if (TextUtils.isEmpty(uid)) {
            if (listener != null) {
                listener.onFailure(205);
            }
            return;
        }
        if (activity == null || activity.isFinishing()) {
            if (listener != null) {
                listener.onFailure(204);
            }
            return;
        }
        String json = null;
        String twitterUid = null;
        // A failure here just leaves json or twitterUid null, which sends the flow to
        // ApiAuthActivity below instead of failing.
        try {
            initTwitter(activity);
            TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
            json = buildOAuthHeadersJson(session);
            twitterUid = Long.toString(session.getUserId());
        } catch (Exception e) {
        }
        // Wraps listener for the interactive path. A user id that does not match uid clears the
        // session and fails with 203, and any failure clears the session before the code is passed
        // on.
        SyncApiAuthCallback ucb = new SyncApiAuthCallback() {
            @Override
            public void onSuccess(String authUid, String token, Set<String> permissions) {
                if (!uidMatches(uid, authUid)) {
                    try {
                        TwitterCore.getInstance().getSessionManager().clearActiveSession();
                    } catch (Exception e) {
                    }
                    onFailure(203);
                } else {
                    if (listener != null) {
                        // Permissions are dropped; an empty set is reported here.
                        listener.onSuccess(authUid, token, new HashSet<String>());
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                try {
                    TwitterCore.getInstance().getSessionManager().clearActiveSession();
                } catch (Exception e) {
                }
                if (listener != null) {
                    listener.onFailure(errorCode);
                }
            }
        };
        // A stored session whose user id matches uid succeeds at once, with no UI.
        if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(twitterUid)) {
            if (uidMatches(uid, twitterUid)) {
                if (listener != null) {
                    // The token handed on here is the OAuth Echo header JSON built above.
                    listener.onSuccess(twitterUid, json, new HashSet<String>());
                }
            } else {
                // A session for a different user is not cleared first; ucb clears it only if the
                // new authorization also mismatches or fails.
                ApiAuthActivity.launch(activity, LoginType.TWITTER.getId(), new TransmissionData.ApiLoginData(ucb));
            }
        } else {
            ApiAuthActivity.launch(activity, LoginType.TWITTER.getId(), new TransmissionData.ApiLoginData(ucb));
        }
    }

    /**
     * Walks every occurrence of twitterUid in uid and accepts the first one with no digit directly
     * before or after it. For uid "812345_12345" and twitterUid "12345", index 1 follows '8' and
     * is skipped. The search resumes at 2 and finds index 7, which is preceded by '_' and ends at
     * the end of the string, so it matches.
     */
    private static boolean uidMatches(String uid, String twitterUid) {
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(twitterUid)) {
            return false;
        }
        int i = uid.indexOf(twitterUid);
        while (i >= 0) {
            int end = i + twitterUid.length();
            if ((i == 0 || !Character.isDigit(uid.charAt(i - 1)))
                    && (end == uid.length() || !Character.isDigit(uid.charAt(end)))) {
                return true;
            }
            // Resuming at i + 1 rather than past the whole match also finds overlapping
            // occurrences.
            i = uid.indexOf(twitterUid, i + 1);
        }
        return false;
    }

    @Override
    public void silentLogin(Activity activity) {
        // No UI is shown, so only a session already stored by the Twitter SDK can succeed.
        initTwitter(activity);
        loginWithActiveSession();
    }

    /**
     * token is the header JSON from handleSession, and uid is not sent; a null token gives an
     * empty list.
     */
    @Override
    public ArrayList<RequestParam> buildRequestParams(String uid, String token) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        if (token != null) {
            params.add(new StringParam("auth_credential", token));
        }

        return params;
    }

    /**
     * A session whose header JSON comes back empty is reported as -3, the same as no session at
     * all; on success uid is the session's numeric user id as a string.
     */
    private void handleSession(TwitterSession session) {
        String token = null;
        String uid = null;
        if (session != null) {
            token = buildOAuthHeadersJson(session);
            uid = Long.toString(session.getUserId());
            if (!TextUtils.isEmpty(token)) {
                callback.onSuccess(uid, token, new HashSet<String>());
                return;
            }
        }
        callback.onError(-3, "Token is null");

    }
}
