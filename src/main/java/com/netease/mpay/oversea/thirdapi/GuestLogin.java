/*
 * Guest sign-in involves no third-party account. Every path reports success with a null id, token
 * and scope, and buildRequestParams adds nothing.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.ui.PermissionRequestPage;

import java.util.ArrayList;

public class GuestLogin extends ThirdPartyAuthProvider {
    @Override
    public void login(Activity activity, boolean force) {
        if(!SdkContext.getUserSettings().shouldRequestPermission(activity)) {
            callback.onSuccess(null, null, null);
        } else {
            // The permission page is shown first when the user settings call for it. Success is
            // reported whether or not every permission was granted.
            PermissionRequestPage.start(activity, new PermissionRequestPage.PermissionCallback() {
                @Override
                public void onResult(boolean allGranted) {
                    callback.onSuccess(null, null, null);
                }
            });
        }
    }

    @Override
    public LoginType getChannelType() {
        return LoginType.GUEST;
    }

    @Override
    public void silentLogin(Activity activity) {
        callback.onSuccess(null, null, null);
    }

    @Override
    public ArrayList<RequestParam> buildRequestParams(String oid, String token) {
        // Returns null, not an empty list.
        return null;
    }
}
