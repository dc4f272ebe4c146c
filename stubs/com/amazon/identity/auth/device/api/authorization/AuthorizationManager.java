/*
 * Stand-in for Login with Amazon's AuthorizationManager. authorize() signs in at once as the
 * device's Amazon user (made at the first sign-in, the same one after) with a token it makes, naming
 * that user, keeps them, and tells the listener registered on the request's context;
 * getToken answers from the kept token (null when nobody signed in). A test sets nextAnswer to
 * CANCEL or FAIL to make the next authorize or getToken answer so.
 */
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

import standin.signin.StandInAnswer;

public final class AuthorizationManager {
    public static StandInAnswer nextAnswer = StandInAnswer.SUCCESS;

    private static AuthorizeResult signedIn;

    private AuthorizationManager() {
    }

    private static synchronized StandInAnswer takeAnswer() {
        StandInAnswer answer = nextAnswer;
        nextAnswer = StandInAnswer.SUCCESS;
        return answer;
    }

    /**
     * Login with Amazon answers after its sign-in screen once the activity resumes; this stub
     * answers at once, ignoring the scopes.
     */
    public static void authorize(AuthorizeRequest request) {
        AuthorizeListener listener = request.requestContext.getListener();
        if (listener == null) {
            // Nobody waits for this request's answer.
            return;
        }
        StandInAnswer answer = takeAnswer();
        if (answer == StandInAnswer.CANCEL) {
            listener.onCancel(new AuthCancellation("user cancelled"));
        } else if (answer == StandInAnswer.FAIL) {
            listener.onError(new AuthError("authorization failed", AuthError.ERROR_TYPE.ERROR_ACCESS_DENIED));
        } else {
            AuthorizeResult result;
            synchronized (AuthorizationManager.class) {
                String userId = signedIn != null ? signedIn.getUser().getUserId() : StandInAnswer.newId("amzn1.account.");
                signedIn = new AuthorizeResult(StandInAnswer.newToken("Atza." + userId), new User(userId));
                result = signedIn;
            }
            listener.onSuccess(result);
        }
    }

    public static void getToken(Context context, Scope[] scopes, Listener<AuthorizeResult, AuthError> listener) {
        if (takeAnswer() != StandInAnswer.SUCCESS) {
            listener.onError(new AuthError("token request failed", AuthError.ERROR_TYPE.ERROR_UNKNOWN));
            return;
        }
        AuthorizeResult result;
        synchronized (AuthorizationManager.class) {
            result = signedIn != null ? signedIn : new AuthorizeResult(null, null);
        }
        listener.onSuccess(result);
    }
}
