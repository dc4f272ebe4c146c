/*
 * Stand-in for LINE Game Trident's AuthManager. signIn() signs in at once with the device's LINE
 * user key (the same one each time) and a token it makes (naming that user, as the real token's
 * owner is known to the server) and keeps them, so isAuthorized, refresh and verifyToken answer
 * from that session until signOut. A test sets nextAnswer to CANCEL or FAIL to make the next
 * sign-in or refresh answer so.
 */
package com.linecorp.trident.android.binding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.signin.StandInAnswer;

public class AuthManager {
    public static StandInAnswer nextAnswer = StandInAnswer.SUCCESS;

    private static final AuthManager INSTANCE = new AuthManager();

    private String deviceUserKey;
    private String userKey;
    private String accessToken;
    private List<String> permissions = new ArrayList<>();

    public static AuthManager getInstance() {
        return INSTANCE;
    }

    private static synchronized StandInAnswer takeAnswer() {
        StandInAnswer answer = nextAnswer;
        nextAnswer = StandInAnswer.SUCCESS;
        return answer;
    }

    public synchronized boolean isAuthorized() {
        return accessToken != null;
    }

    /** Every call answers at once, so no authorization is ever in progress. */
    public boolean isAuthorizing() {
        return false;
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized String getUserKey() {
        return userKey;
    }

    public synchronized List<String> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }

    public void signIn(AuthProvider provider, CallBackListener2<Boolean, Error> callback) {
        if (!TridentSDK.getInstance().isInitialized()) {
            callback.onCallback(false, new Error("Trident is not initialized"));
            return;
        }
        StandInAnswer answer = takeAnswer();
        if (answer != StandInAnswer.SUCCESS) {
            callback.onCallback(false, new Error(answer == StandInAnswer.CANCEL ? "user canceled" : "sign-in failed"));
            return;
        }
        synchronized (this) {
            if (deviceUserKey == null) {
                deviceUserKey = StandInAnswer.newId("U");
            }
            userKey = deviceUserKey;
            accessToken = StandInAnswer.newToken("trident." + userKey);
            permissions = new ArrayList<>(Collections.singletonList("profile"));
        }
        callback.onCallback(true, null);
    }

    public void refresh(CallBackListener2<Boolean, Error> callback) {
        StandInAnswer answer = takeAnswer();
        synchronized (this) {
            if (answer == StandInAnswer.SUCCESS && userKey != null) {
                accessToken = StandInAnswer.newToken("trident." + userKey);
            }
        }
        boolean ok = answer == StandInAnswer.SUCCESS && getUserKey() != null;
        callback.onCallback(ok, ok ? null : new Error("refresh failed"));
    }

    public void verifyToken(CallBackListener2<Boolean, Error> callback) {
        boolean ok = isAuthorized();
        callback.onCallback(ok, ok ? null : new Error("no valid token"));
    }

    public synchronized void signOut() {
        userKey = null;
        accessToken = null;
        permissions = new ArrayList<>();
    }
}
