/*
 * Logs in through the Kakao SDK and hands the resulting OAuth access token to the shared callback.
 * The SDK is initialised when the login type is set. Login prefers the KakaoTalk app and falls
 * back to Kakao account login, and silentLogin reuses the token the SDK has stored. Only the token
 * leaves this class: uid and scopes are always null, and the request carries just access_token.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.text.TextUtils;

import com.kakao.sdk.auth.TokenManager;
import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.auth.model.Prompt;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.user.UserApiClient;
import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.login.ChannelSupport;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.ArrayList;
import java.util.Arrays;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class KakaoLogin extends ThirdPartyAuthProvider {

    @Override
    public ThirdPartyAuthProvider setLoginType(Activity activity, LoginType loginType) {
        // 使用应用的原生应用密钥初始化
        KakaoSdk.init(activity, ChannelSupport.getKakaoAppKey(activity));
        // Initialisation runs on every call, before the base implementation, so the SDK is set up
        // before the later UserApiClient and TokenManager calls.
        return super.setLoginType(activity, loginType);
    }

    @Override
    public com.netease.mpay.oversea.data.model.LoginType getChannelType() {
        return com.netease.mpay.oversea.data.model.LoginType.KAKAO;
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(String uid, String accessToken) {
        ArrayList<RequestParam> requestParams = new ArrayList<>();
        // access_token is the only parameter, so a null token leaves the list empty.
        if (null != accessToken) {
            requestParams.add(new StringParam("access_token", accessToken));
        }
        return requestParams;
    }

    @Override
    public void login(Activity activity, boolean autoLogin) {
        if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(activity)) {
            // 카카오톡으로 로그인
            UserApiClient.getInstance().loginWithKakaoTalk(activity, new Function2<OAuthToken, Throwable, Unit>() {
                @Override
                public Unit invoke(OAuthToken oAuthToken, Throwable throwable) {
                    Logger.debug("kakaoLogin："+(oAuthToken != null));
                    String token = null;
                    if(oAuthToken!=null){
                        token=oAuthToken.getAccessToken();
                    }
                    if (TextUtils.isEmpty(token)) {
                        callback.onError(-3, "token is null");
                    }else{
                        callback.onSuccess(null, token, null);
                    }
                    return null;
                }
            });
        } else {
            // 카카오톡이 설치되어 있지 않을 때: 카카오 계정으로 로그인
            UserApiClient.getInstance().loginWithKakaoAccount(activity,
                    Arrays.asList(Prompt.LOGIN), new Function2<OAuthToken, Throwable, Unit>() {
                        @Override
                        public Unit invoke(OAuthToken oAuthToken, Throwable throwable) {
                            Logger.debug("kakaoLogin："+(oAuthToken != null));
                            String token = null;
                            if(oAuthToken!=null){
                                token=oAuthToken.getAccessToken();
                            }
                            if (TextUtils.isEmpty(token)) {
                                callback.onError(-3, "token is null");
                            }else{
                                callback.onSuccess(null, token, null);
                            }
                            return null;
                        }
                    });
        }
    }

    @Override
    public void logout(Activity activity, Runnable logoutCallback) {
        UserApiClient.getInstance().logout(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                // The caller's runnable runs when Kakao reports back, whether or not the logout
                // produced a throwable; a null runnable is skipped.
                if (logoutCallback != null) {
                    logoutCallback.run();
                }
                return null;
            }
        });
    }

    @Override
    public void silentLogin(Activity activity) {
        // Reads the token the Kakao SDK has stored and opens no login UI; an absent token or token
        // string is error -3, as in login.
        OAuthToken token = TokenManager.getInstance().getToken();
        String accessToken=null;
        if(token!=null){
            accessToken=token.getAccessToken();
        }
        if (TextUtils.isEmpty(accessToken)) {
            callback.onError(-3, "token is null");
        }else{
            callback.onSuccess(null, accessToken, null);
        }
    }

}
