/*
 * Stand-in for Huawei HMS's HuaweiIdAuthManager (and the Huawei ID screen behind the sign-in
 * intent). The sign-in intent already holds the answer; the host returns it as the result data,
 * and parsing it keeps the Huawei ID as the signed-in one, which silent sign-in answers from. A
 * test sets nextAnswer to CANCEL or FAIL to make the next sign-in answer so.
 */
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.entity.auth.Scope;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import java.util.Collections;
import java.util.HashSet;

import standin.signin.StandInAnswer;

public final class HuaweiIdAuthManager {
    public static final int SIGN_IN_REQUIRED = 2001;
    public static final int SIGN_IN_CANCELLED = 2012;
    public static final int SIGN_IN_FAILED = 2005;
    private static final String ACTION_SIGN_IN = "com.huawei.hms.account.SIGN_IN";
    private static final String OPENID_SCOPE = "openid";

    public static StandInAnswer nextAnswer = StandInAnswer.SUCCESS;

    private static AuthHuaweiId signedIn;
    /** The device's Huawei ID: the same one signs in again. */
    private static String deviceUnionId;

    private HuaweiIdAuthManager() {
    }

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService(params);
    }

    private static synchronized StandInAnswer takeAnswer() {
        StandInAnswer answer = nextAnswer;
        nextAnswer = StandInAnswer.SUCCESS;
        return answer;
    }

    private static synchronized AuthHuaweiId newHuaweiId(HuaweiIdAuthParams params) {
        if (deviceUnionId == null) {
            deviceUnionId = StandInAnswer.newId("MDFAM");
        }
        // An ID token names its Huawei ID, as a real one's claims do.
        return new AuthHuaweiId(deviceUnionId, params.isIdTokenRequested() ? StandInAnswer.newToken("hw-id-token." + deviceUnionId) : null,
                new HashSet<>(Collections.singleton(new Scope(OPENID_SCOPE))));
    }

    private static <T> Task<T> failed(StandInAnswer answer) {
        return answer == StandInAnswer.CANCEL
                ? new Task<T>(null, new ApiException(SIGN_IN_CANCELLED, "sign in cancelled"), true)
                : new Task<T>(null, new ApiException(SIGN_IN_FAILED, "sign in failed"), false);
    }

    public static Intent signInIntent(HuaweiIdAuthParams params) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        StandInAnswer answer = takeAnswer();
        intent.putExtra("answer", answer.name());
        if (answer == StandInAnswer.SUCCESS) {
            AuthHuaweiId id = newHuaweiId(params);
            intent.putExtra("union_id", id.getUnionId());
            intent.putExtra("id_token", id.getIdToken());
        }
        return intent;
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        String answer = data == null ? null : data.getStringExtra("answer");
        if (answer == null) {
            return failed(StandInAnswer.CANCEL);
        }
        if (!StandInAnswer.SUCCESS.name().equals(answer)) {
            return failed(StandInAnswer.valueOf(answer));
        }
        AuthHuaweiId id = new AuthHuaweiId(data.getStringExtra("union_id"), data.getStringExtra("id_token"),
                new HashSet<>(Collections.singleton(new Scope(OPENID_SCOPE))));
        synchronized (HuaweiIdAuthManager.class) {
            signedIn = id;
        }
        return new Task<>(id, null, false);
    }

    public static Task<AuthHuaweiId> silentSignIn(HuaweiIdAuthParams params) {
        StandInAnswer answer = takeAnswer();
        if (answer != StandInAnswer.SUCCESS) {
            return failed(answer);
        }
        synchronized (HuaweiIdAuthManager.class) {
            if (signedIn == null) {
                return new Task<>(null, new ApiException(SIGN_IN_REQUIRED, "sign in required"), false);
            }
            signedIn = newHuaweiId(params);
            return new Task<>(signedIn, null, false);
        }
    }
}
