/*
 * Signs a user in with a Huawei ID and requests an id token. login launches the sign-in intent
 * under request 8888, which returns through onActivityResult, and silentLogin uses a silent
 * sign-in task. Both end in handleTask, which passes the union id, id token and scope URIs to the
 * inherited callback. checkAuth and syncAuth also sign in silently, but they compare the signed-in
 * union id against a given uid with isBoundId instead of calling the login callback.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HuaweiLogin extends ThirdPartyAuthProvider {
    @Override
    public LoginType getChannelType() {
        return LoginType.HUAWEI;
    }

    @Override
    public void login(Activity activity, boolean useLocalCredentials) {
        // Uses the same parameters as silentSignIn. Both request an id token, because handleTask
        // rejects an empty one.
        HuaweiIdAuthParams params = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken().createParams();
        HuaweiIdAuthService service = HuaweiIdAuthManager.getService(activity, params);
        activity.startActivityForResult(service.getSignInIntent(), 8888);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 8888) {
            Task<AuthHuaweiId> task = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            handleTask(task);
        }
    }

    @Override
    public void silentLogin(Activity activity) {
        silentSignIn(activity, new OnCompleteListener<AuthHuaweiId>() {
            @Override
            public void onComplete(Task<AuthHuaweiId> task) {
                handleTask(task);
            }
        });
    }

    private void silentSignIn(Activity activity, OnCompleteListener<AuthHuaweiId> listener) {
        HuaweiIdAuthParams params = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken().createParams();
        HuaweiIdAuthService service = HuaweiIdAuthManager.getService(activity, params);
        service.silentSignIn().addOnCompleteListener(listener);
    }

    /**
     * The union id is matched by containment, as the other channels match their ids.
     */
    private static boolean isBoundId(AuthHuaweiId huaweiId, String uid) {
        // For example, uid "abc-U1" with union id "U1" and a non-empty id token gives true. An
        // empty union id or uid gives false.
        return huaweiId != null && !TextUtils.isEmpty(huaweiId.getIdToken()) && !TextUtils.isEmpty(huaweiId.getUnionId())
                && !TextUtils.isEmpty(uid) && uid.contains(huaweiId.getUnionId());
    }

    /**
     * Signs in silently: 300 when that gives the Huawei ID bound to uid with an id token, 301 for
     * any other Huawei ID, 303 when no silent sign-in is possible.
     */
    @Override
    public void checkAuth(Activity activity, final String uid, final CheckApiAuthCallback cb) {
        silentSignIn(activity, new OnCompleteListener<AuthHuaweiId>() {
            @Override
            public void onComplete(Task<AuthHuaweiId> task) {
                // For example, a successful sign-in whose union id is not in uid gives 301. The
                // second argument is true only for 300.
                int code = !task.isSuccessful() ? 303 : isBoundId(task.getResult(), uid) ? 300 : 301;
                if (cb != null) {
                    cb.isAuthValid(code, code == 300);
                }
            }
        });
    }

    /**
     * Gives the credentials of the Huawei ID bound to uid from a silent sign-in: 205 for an empty
     * uid, 204 for a missing activity or a failed silent sign-in, 203 for another Huawei ID.
     */
    @Override
    public void syncAuth(Activity activity, final String uid, final SyncApiAuthCallback listener) {
        // A null listener stops here, before any sign-in is attempted.
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            listener.onFailure(205);
            return;
        }
        if (activity == null || activity.isFinishing()) {
            listener.onFailure(204);
            return;
        }
        silentSignIn(activity, new OnCompleteListener<AuthHuaweiId>() {
            @Override
            public void onComplete(Task<AuthHuaweiId> task) {
                // A result that is null or has an empty id token is also reported as 204.
                if (!task.isSuccessful() || task.getResult() == null || TextUtils.isEmpty(task.getResult().getIdToken())) {
                    listener.onFailure(204);
                } else if (!isBoundId(task.getResult(), uid)) {
                    listener.onFailure(203);
                } else {
                    AuthHuaweiId huaweiId = task.getResult();
                    listener.onSuccess(huaweiId.getUnionId(), huaweiId.getIdToken(), scopeUris(huaweiId));
                }
            }
        });
    }

    /**
     * Null scopes give an empty set.
     */
    private static HashSet<String> scopeUris(AuthHuaweiId huaweiId) {
        HashSet<String> scope = new HashSet<>();
        Set<Scope> scopes = huaweiId.getAuthorizedScopes();
        if (scopes != null) {
            for (Scope s : scopes) {
                scope.add(s.getScopeUri());
            }
        }
        return scope;
    }

    private void handleTask(Task<AuthHuaweiId> task) {
        if(task.isSuccessful()) {
            AuthHuaweiId authHuaweiId = task.getResult();
            String idToken = authHuaweiId.getIdToken();
            String uid = authHuaweiId.getUnionId();
            // An empty id token is reported as error -3, and the union id is then ignored.
            if (TextUtils.isEmpty(idToken)) {
                callback.onError(-3, "Token is null");
            } else {
                HashSet<String> scope = new HashSet<>();
                // Builds the same scope URI set as scopeUris.
                Set<Scope> scopes = authHuaweiId.getAuthorizedScopes();
                if (scopes != null) {
                    for (Scope s : scopes) {
                        scope.add(s.getScopeUri());
                    }
                }
                Logger.log(String.format("HUAWEI Login Success: \nuid:%s", uid));

                callback.onSuccess(uid, idToken, scope);
            }
        } else {
            // The status code is read only from an ApiException; any other failure is an SDK
            // error (-2).
            Exception e = task.getException();
            if (task.isCanceled()) {
                Logger.log(String.format("HUAWEI Login failed: %d", e instanceof ApiException ? ((ApiException) e).getStatusCode() : -2));
                callback.onCancel();
            } else {
                int statusCode = e instanceof ApiException ? ((ApiException) e).getStatusCode() : -2;
                String message = e instanceof ApiException ? ((ApiException) e).getStatusMessage() : (e != null ? e.getMessage() : null);
                Logger.log(String.format("HUAWEI Login failed: %d, message:%s", statusCode, message));

                callback.onError(statusCode, message);
            }
        }
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(String oid, String token) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        if (token != null) {
            // The token is sent as id_token. oid is not used, and a null token gives an empty
            // list.
            params.add(new StringParam("id_token", token));
        }
        return params;
    }
}
