/*
 * Connects the SDK's login flow to Login with Amazon. `login` either reads a cached token through
 * `AuthorizationManager.getToken` or starts an interactive `AuthorizeRequest` on a fresh
 * `RequestContext`. Each outcome reaches the provider's callback as success (user id and access
 * token), error (code and message) or cancel. Scopes come from the user settings' permissions for
 * `AMAZON` and default to profile. `onResume` forwards to the current request context, which the
 * interactive flow relies on to hand its result to the registered `AmazonAuthListener`.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.Scope;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AmazonLoginHandler extends ThirdPartyAuthProvider {

    /**
     * Replaced on every `login` call; it stays null until the first `login`, so `onResume` does
     * nothing before then.
     */
    private RequestContext requestContext;

    /**
     * Created lazily on the first login and reused for all later ones, with its `finished` flag
     * cleared each time.
     */
    private AmazonAuthListener authListener;

    /**
     * Handles the interactive authorize outcome. The synchronized `finished` flag lets only the
     * first of cancel, error or success reach the callback for one login, until `reset` clears it.
     */
    private class AmazonAuthListener extends AuthorizeListener {
        private boolean finished = false;

        public synchronized void reset() {
            finished = false;
        }

        @Override
        public synchronized void onCancel(final AuthCancellation cancellation) {
            Logger.log("amazon service: authorize cancel");
            if (!finished) {
                callback.onCancel();
                finished = true;
            }
        }

        @Override
        public synchronized void onError(final AuthError ae) {
            Logger.log("amazon service: authorize error : " + (ae != null ? ae.getMessage() : ""));
            if (!finished) {
                // The code is the `AuthError` type's value, or -2 when the error or its type is
                // null; for example, a null `ae` reports `onError(-2, null)`.
                int code = ae != null && ae.getType() != null ? ae.getType().value() : -2;
                String msg = ae != null ? ae.getMessage() : null;
                callback.onError(code, msg);
                finished = true;
            }
        }

        @Override
        public synchronized void onSuccess(final AuthorizeResult result) {
            Logger.log("amazon service: authorize succeed");
            if (!finished) {
                // Success still goes through `handleResult`, which can turn it into error -3 when
                // no token came back.
                handleResult(result);
                finished = true;
            }
        }
    }


    /**
     * A null result or an empty access token maps to error -3 "token is null". Otherwise the uid
     * is the user's id when the result carries a user, else null, and the permission set is always
     * empty.
     */
    private void handleResult(AuthorizeResult result) {
        if (result == null || TextUtils.isEmpty(result.getAccessToken())) {
            callback.onError(-3, "token is null");
        } else {
            String accessToken = result.getAccessToken();
            String uid = null;
            if (result.getUser() != null) {
                uid = result.getUser().getUserId();
            }
            callback.onSuccess(uid, accessToken, new HashSet<String>());
        }
    }

    /**
     * Only the names "profile", "profile:user_id" and "postal_code" are recognised; other entries
     * are ignored. For example, ["email", "postal_code"] yields just the postal code scope, while
     * ["email"] alone matches nothing and falls back to profile.
     */
    private Scope[] buildScopes() {
        List<Scope> scopeList = new ArrayList<>();
        ArrayList<String> scopes = SdkContext.getUserSettings().getPermissions(LoginType.AMAZON);
        if (scopes != null && !scopes.isEmpty()) {
            if (scopes.contains("profile")) {
//                        加入  profile scope
                scopeList.add(ProfileScope.profile());
            }
            if (scopes.contains("profile:user_id")) {
//                        加入  profile user id scope
                scopeList.add(ProfileScope.userId());
            }
            if (scopes.contains("postal_code")) {
//                        加入  profile postal code scope
                scopeList.add(ProfileScope.postalCode());
            }
        }
        //若权限为空，则默认请求 profile 权限
        if (scopeList.size() < 1) {
            scopeList.add(ProfileScope.profile());
        }
        // Scopes keep the order of the checks above: profile, user id, then postal code.
        return scopeList.toArray(new Scope[scopeList.size()]);
    }

    @Override
    public void onResume() {
        // Skipped until a login has created a request context.
        if (requestContext != null) {
            requestContext.onResume();
        }
    }

    @Override
    public LoginType getChannelType() {
        return LoginType.AMAZON;
    }

    @Override
    public void silentLogin(Activity activity) {
        // Never shows UI: it only asks for a cached token. It maps the result like `handleResult`,
        // except that an empty token gives -3 with a null message. Its listener has no finished
        // flag.
        final Scope[] scopes = buildScopes();
        AuthorizationManager.getToken(activity, scopes, new Listener<AuthorizeResult, AuthError>() {
            @Override
            public synchronized void onSuccess(AuthorizeResult result) {
                if (result == null || TextUtils.isEmpty(result.getAccessToken())) {
                    callback.onError(-3, null);
                } else {
                    String accessToken = result.getAccessToken();
                    String uid = null;
                    if (result.getUser() != null) {
                        uid = result.getUser().getUserId();
                    }
                    callback.onSuccess(uid, accessToken, new HashSet<String>());
                }
            }

            @Override
            public synchronized void onError(AuthError ae) {
                int code = ae != null && ae.getType() != null ? ae.getType().value() : -2;
                String msg = ae != null ? ae.getMessage() : null;
                callback.onError(code, msg);
            }

        });
    }

    /**
     * The uid is not used; a null token gives an empty list, otherwise a single "access_token"
     * parameter.
     */
    @Override
    public ArrayList<RequestParam> buildRequestParams(String uid, String token) {
        ArrayList<RequestParam> params = new ArrayList<>();
        if (token != null) {
            params.add(new StringParam("access_token", token));
        }
        return params;
    }

    @Override
    public void login(Activity activity, boolean useLocalCredential) {
        // A new RequestContext is created for each login, and the one listener is registered on
        // each, so a retry on the same instance gets its answer too.
        requestContext = RequestContext.create(activity);
        if (authListener == null) {
            authListener = new AmazonAuthListener();
        }
        // Clearing the flag here stops a previous login's completed state from swallowing this
        // login's result.
        authListener.reset();
        requestContext.registerListener(authListener);

        authorize(activity, useLocalCredential);
    }

    /**
     * With a local credential it uses `getToken` and an inline listener, bypassing
     * `requestContext` and `authListener`. Otherwise it builds an `AuthorizeRequest` on
     * `requestContext`, so the result arrives at `authListener`. That is why `login` must set up
     * the context first.
     */
    private void authorize(Activity activity, boolean useLocalCredential) {
        Scope[] scopes = buildScopes();
        if (useLocalCredential) { // refresh use local credential directly
            AuthorizationManager.getToken(activity, scopes, new Listener<AuthorizeResult, AuthError>() {
                @Override
                public synchronized void onSuccess(final AuthorizeResult result) {
                    if (result == null || TextUtils.isEmpty(result.getAccessToken())) {
                        callback.onError(-3, null);
                    } else {
                        String accessToken = result.getAccessToken();
                        String uid = null;
                        if (result.getUser() != null) {
                            uid = result.getUser().getUserId();
                        }
                        callback.onSuccess(uid, accessToken, new HashSet<String>());
                    }
                }

                @Override
                public synchronized void onError(final AuthError ae) {
                    int code = ae != null && ae.getType() != null ? ae.getType().value() : -2;
                    String msg = ae != null ? ae.getMessage() : null;
                    callback.onError(code, msg);
                }
            });
        } else {
            Logger.log("amazon service: authorize");
            AuthorizationManager.authorize(new AuthorizeRequest.Builder(requestContext)
                    .addScopes(scopes)
                    .build());
        }
    }

    /**
     * Reports cancel straight to the callback without setting the listener's `finished` flag, and
     * always returns true.
     */
    public boolean cancel() {
        callback.onCancel();
        return true;
    }
}
