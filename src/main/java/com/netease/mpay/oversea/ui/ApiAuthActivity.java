/*
 * Runs one third-party sign-in inside a launched page and reports the result to a callback that
 * travels in the launch data. launch packs the login data and channel code into an intent and
 * starts the page with launch type 31. onCreate unpacks them, takes the callback out of the data,
 * builds a provider with createApi and starts its login. Each outcome reports to the callback and
 * then ends the page through flowHandler. onActivityResult forwards results to the current
 * provider's UI host so that provider-owned screens can complete.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.thirdapi.AuthListener;
import com.netease.mpay.oversea.thirdapi.FacebookApi;
import com.netease.mpay.oversea.thirdapi.GoogleApiLogin;
import com.netease.mpay.oversea.thirdapi.GoogleSignInLogin;
import com.netease.mpay.oversea.thirdapi.ThirdApiError;
import com.netease.mpay.oversea.thirdapi.ThirdPartyAuthProvider;
import com.netease.mpay.oversea.thirdapi.TwitterAuthProvider;
import com.netease.mpay.oversea.thirdapi.VkAuthProvider;
import com.netease.mpay.oversea.widget.log.Logger;

import java.util.Set;

public class ApiAuthActivity extends BaseActivityPage {
    private int channelType;
    private SyncApiAuthCallback callback;
    private TransmissionData.ApiLoginData loginData;
    private ThirdPartyAuthProvider currentApi;

    public ApiAuthActivity(Activity activity) {
        super(activity);
    }

    /**
     * The login data goes into a nested Bundle under "data", and the channel goes under
     * "channel_type". onCreate reads these same keys, so the two methods must change together.
     */
    public static void launch(Activity activity, int channelType, TransmissionData.ApiLoginData loginData) {
        Intent intent = new Intent();
        Bundle ext = new Bundle();
        ext.putParcelable("data", loginData);
        intent.putExtra("data", ext);
        intent.putExtra("channel_type", channelType);
        ActivityLauncher.startWithLaunchType(activity, 31, intent);
    }

    /**
     * A code of 0 or any unmatched code gives null, which onCreate reports as failure 205. For
     * Google, the Play Games user setting is read on each call and picks between two providers, so
     * a change to the setting takes effect at the next login.
     */
    public static ThirdPartyAuthProvider createApi(int channelType) {
        if (channelType == 0) {
            return null;
        } else if (channelType == LoginType.FACEBOOK.getCode()) {
            return new FacebookApi();
        } else if (channelType == LoginType.TWITTER.getCode()) {
            return new TwitterAuthProvider();
        } else if (channelType == LoginType.VK.getCode()) {
            return new VkAuthProvider();
        } else if (channelType == LoginType.GOOGLE.getCode()) {
            if (SdkContext.getUserSettings().useGooglePlayGames()) {
                return new GoogleSignInLogin();
            } else {
                return new GoogleApiLogin();
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a provider that exposes a UI host receives results. Any result that arrives before
        // onCreate has set currentApi is dropped.
        if (currentApi != null && currentApi.getUiHost() != null) {
            currentApi.getUiHost().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = activity.getIntent();
        // If an extra is missing, the exception is logged and the fields not yet read keep their
        // defaults. When channelType is still 0, createApi returns null, and with a null callback
        // the page just finishes without reporting.
        try {
            Bundle ext = i.getBundleExtra("data");
            this.loginData = ext.getParcelable("data");
            this.channelType = i.getIntExtra("channel_type", 0);
            this.callback = loginData.takeCallback();
        } catch (Exception e) {
            Logger.logException(e);
        }

        currentApi = createApi(channelType);
        if (currentApi == null) {
            if (callback != null) {
                callback.onFailure(205);
            }
            flowHandler.finishActivity();
            return;
        }

        // Both listener branches finish the page after reporting, so the page lives for only one
        // login attempt.
        currentApi.loginWithListener(activity, false, new AuthListener() {
            @Override
            public void onFailure(ThirdApiError error) {
                if (callback != null) {
                    //第三方校验失败。
                    callback.onFailure(204);
                }
                flowHandler.finishActivity();
            }

            @Override
            public void onSuccess(String type, String token, Set<String> permissions) {
                if (callback != null) {
                    callback.onSuccess(type, token, permissions);
                }
                flowHandler.finishActivity();
            }
        });
    }
}
