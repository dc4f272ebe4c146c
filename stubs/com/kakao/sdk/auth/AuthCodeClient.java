/*
 * Stand-in for the Kakao SDK's AuthCodeClient: tells whether KakaoTalk can sign in (the app is
 * installed) and hands out authorization codes for the app key.
 */
package com.kakao.sdk.auth;

import android.content.Context;
import android.content.pm.PackageManager;

import com.kakao.sdk.common.KakaoSdk;

import standin.signin.StandInAnswer;

public class AuthCodeClient {
    private static final AuthCodeClient INSTANCE = new AuthCodeClient();

    public static AuthCodeClient getInstance() {
        return INSTANCE;
    }

    public boolean isKakaoTalkLoginAvailable(Context context) {
        try {
            return context.getPackageManager().getPackageInfo("com.kakao.talk", 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String authorize() {
        return KakaoSdk.getAppKey() + "." + StandInAnswer.newToken("code");
    }
}
