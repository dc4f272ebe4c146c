/*
 * Stand-in for the VK SDK (1.x) entry point. login() opens the stand-in's VK screen: its intent
 * already holds the answer (the device's VK user, the same one each time, and a token naming it
 * with the asked scopes, or a cancel), the host returns it as the activity result, and
 * onActivityResult keeps the token as the current one, which isLoggedIn and
 * VKAccessToken.currentToken answer from until logout. A test sets nextAnswer to CANCEL or FAIL to
 * make the next login answer so.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

import standin.signin.StandInAnswer;

public class VKSdk {
    public static final int VK_SDK_REQUEST_CODE = 61992;
    private static final String ACTION_LOGIN = "com.vk.sdk.LOGIN";

    public static StandInAnswer nextAnswer = StandInAnswer.SUCCESS;

    private static VKAccessToken current;
    private static int appId;
    /** The device's VK user: the same one logs in again after a logout. */
    private static String deviceUserId;

    /**
     * The apiVersion and context are ignored here, while the VK SDK uses the API version for its
     * requests.
     */
    public static synchronized void customInitialize(Context context, int vkAppId, String apiVersion) {
        appId = vkAppId;
    }

    static synchronized VKAccessToken current() {
        return current;
    }

    public static synchronized boolean isLoggedIn() {
        return current != null;
    }

    public static synchronized void logout() {
        current = null;
    }

    public static void login(Activity activity, String... scopes) {
        StandInAnswer answer;
        synchronized (VKSdk.class) {
            if (appId == 0) {
                throw new IllegalStateException("VKSdk is not initialized");
            }
            answer = nextAnswer;
            nextAnswer = StandInAnswer.SUCCESS;
            if (deviceUserId == null) {
                deviceUserId = String.valueOf(StandInAnswer.newNumericId());
            }
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("answer", answer.name());
        if (answer == StandInAnswer.SUCCESS) {
            String userId = deviceUserId;
            intent.putExtra("user_id", userId);
            intent.putExtra("access_token", StandInAnswer.newToken("vk1." + userId));
            intent.putExtra("email", "id" + userId + "@example.com");
            intent.putExtra("scopes", scopes);
        }
        activity.startActivityForResult(intent, VK_SDK_REQUEST_CODE);
    }

    /** True when the result was the VK screen's; the callback then gets the token or the error. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != VK_SDK_REQUEST_CODE) {
            return false;
        }
        String answer = data == null ? null : data.getStringExtra("answer");
        if (resultCode != Activity.RESULT_OK || StandInAnswer.CANCEL.name().equals(answer)) {
            callback.onError(new VKError(VKError.VK_CANCELED, "canceled"));
        } else if (!StandInAnswer.SUCCESS.name().equals(answer)) {
            callback.onError(new VKError(VKError.VK_API_ERROR, "login failed"));
        } else {
            String[] scopes = data.getStringArrayExtra("scopes");
            VKAccessToken token = new VKAccessToken(data.getStringExtra("access_token"), data.getStringExtra("user_id"),
                    data.getStringExtra("email"), scopes == null ? new String[0] : scopes);
            synchronized (VKSdk.class) {
                current = token;
            }
            callback.onResult(token);
        }
        return true;
    }
}
