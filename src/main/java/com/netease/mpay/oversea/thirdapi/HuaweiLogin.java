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
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.model.Enums;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class HuaweiLogin extends ThirdPartyAuthProvider {
    @Override
    public Enums.ChannelType getChannelType() {
        return Enums.ChannelType.HUAWEI;
    }

    @Override
    public void startLogin(Activity activity, boolean isnee) {
        HuaweiIdAuthParams params = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken().createParams();
        HuaweiIdAuthService service = HuaweiIdAuthManager.getService(activity, params);
        activity.startActivityForResult(service.getSignInIntent(), 8888);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 8888 is this provider's request code; the result comes back as a task and goes through
        // the same handling as silent login.
        if(requestCode == 8888) {
            Task<AuthHuaweiId> task = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
            handleTask(task);
        }
    }

    @Override
    public void silentLogin(Activity activity) {
        HuaweiIdAuthParams params = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken().createParams();
        HuaweiIdAuthService service = HuaweiIdAuthManager.getService(activity, params);
        service.silentSignIn()
                .addOnCompleteListener(new OnCompleteListener<AuthHuaweiId>() {
                    @Override
                    public void onComplete(Task<AuthHuaweiId> task) {
                        handleTask(task);
                    }
                });
    }

    private void handleTask(Task<AuthHuaweiId> task) {
        if(task.isSuccessful()) {
            // A successful task carries an account; its ID token is sent to the server and its
            // union ID is used as the user id.
            AuthHuaweiId authHuaweiId = task.getResult();
            String idToken = authHuaweiId.getIdToken();
            String uid = authHuaweiId.getUnionId();
            if (TextUtils.isEmpty(idToken)) {
                callback.onError(-3, "Token is null");
            } else {
                HashSet<String> scope = new HashSet<>();
                Set<Scope> scopes = authHuaweiId.getAuthorizedScopes();
                // Turns the granted scopes into URI strings for the callback.
                for (Scope s : scopes) {
                    scope.add(s.getScopeUri());
                }
                Logger.log(String.format("HUAWEI Login Success: \nuid:%s", uid));

                callback.onSuccess(uid, idToken, scope);
            }
        } else {
            if (task.isCanceled()) {
                // Cancel and error both assume the exception is an ApiException in order to read
                // its status code.
                Logger.log(String.format("HUAWEI Login failed: %d", ((ApiException)task.getException()).getStatusCode()));
                callback.onCancel();
            } else {
                int statusCode = ((ApiException)task.getException()).getStatusCode();
                String message = ((ApiException)task.getException()).getStatusMessage();
                Logger.log(String.format("HUAWEI Login failed: %d, message:%s", statusCode, message));

                callback.onError(statusCode, message);
            }
        }
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(String oid, String token) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        if (token != null) {
            // Huawei sends its token as id_token, where the Google providers use auth_code.
            params.add(new StringParam("id_token", token));
        }
        return params;
    }
}
