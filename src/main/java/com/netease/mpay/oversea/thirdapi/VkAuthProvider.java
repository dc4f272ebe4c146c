/*
 * VK sign-in built on the VK SDK. The SDK is initialized at most once per provider, lazily inside
 * setLoginType, from the app id and API version stored as app resources; the initialized flag
 * gates login and logout. Interactive login requests the configured scopes plus "offline" through
 * VKSdk.login and completes when onActivityResult hands the result to loginCallback. Local, silent
 * and callback-completed logins all read the SDK's current token in handleLoginResult. checkAuth
 * and syncAuth accept the current token only when the given uid contains its user id and every
 * requested scope is granted, and they log out of VK on a uid mismatch.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.CheckApiAuthCallback;
import com.netease.mpay.oversea.SyncApiAuthCallback;
import com.netease.mpay.oversea.login.ChannelSupport;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.ui.ApiAuthActivity;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.log.Logger;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VkAuthProvider extends ThirdPartyAuthProvider {
    /**
     * Set only after VKSdk.customInitialize runs. It is read and written under setLoginType's
     * lock, and read without that lock elsewhere.
     */
    private boolean initialized = false;

    /**
     * Created on the first interactive login and reused afterwards; onActivityResult passes it to
     * the SDK.
     */
    private VKCallback loginCallback;

    private void handleLoginResult() {
        VKAccessToken accessToken = VKAccessToken.currentToken();
        // Success needs both an SDK login and a non-empty access token; the uid reported is the
        // token's userId as a string.
        if (VKSdk.isLoggedIn() && !TextUtils.isEmpty(accessToken.accessToken)) {
            try {
                Logger.log("vk login success {uid:" + accessToken.userId + ", email:" + accessToken.email);
            } catch (Exception e) {
            }
            // The reported scopes are the requested list from getScopes, not read back from the
            // token.
            Set<String> scopes = new HashSet<String>(getScopes());
            //check scopes
            if (VKSdk.isLoggedIn()) {
                List<String> permissionScopes = getScopes();
                for (String s : permissionScopes) {
                    Logger.log("permission:" + s);
                    if (accessToken == null || !accessToken.hasScope(s)) {
                        break;
                    }
                }
            }
            callback.onSuccess(String.valueOf(accessToken.userId), accessToken.accessToken, scopes);
        } else {
            callback.onError(-3, "Token is null");
        }
    }

    /**
     * Appends "offline" to the permissions configured for VK, or to a new list when none are
     * configured; for example, a configured ["email"] yields ["email", "offline"].
     */
    private static List<String> getScopes() {
        List<String> scopes = SdkContext.getUserSettings().getPermissions(LoginType.VK);
        if (scopes == null) {
            scopes = new ArrayList<String>();
        }
        scopes.add("offline");
        return scopes;
    }

    @Override
    public boolean isAvailable(Activity activity) {
        return ChannelSupport.isVkInstalled(activity);
    }

    @Override
    public LoginType getChannelType() {
        return LoginType.VK;
    }

    /**
     * Initializes the SDK the first time it gets a usable activity, then always records loginType
     * through super. An app id of 0, which getIntResource also returns when the resource is
     * missing, leaves the SDK uninitialized so that a later call tries again.
     */
    @Override
    public synchronized ThirdPartyAuthProvider setLoginType(Activity activity, com.netease.mpay.oversea.login.LoginType loginType) {
        if (activity == null || initialized) {
            return super.setLoginType(activity, loginType);
        }
        Context context = activity.getApplicationContext();
        if (context != null) {
            if (ChannelSupport.isVkAvailable()) {
                int appId = getIntResource(context, "com_vk_sdk_AppId");
                if (appId == 0) {
                    return super.setLoginType(activity, loginType);
                }
                // Falls back to "5.21" when the version resource is missing or empty.
                String versionCode = getStringResource(context, "com_vk_sdk_ApiVersion", "5.21");
                VKSdk.customInitialize(context, appId, versionCode);
                initialized = true;
            }
        }
        return super.setLoginType(activity, loginType);
    }

    @Override
    public void login(Activity activity, boolean useLocalCredentials) {
        // login may run before setLoginType has initialized the SDK, so it tries once here; if
        // initialization still does not happen, the channel reports -4.
        if (!initialized) {
            setLoginType(activity, loginType);
        }

        if (!initialized) {
            callback.onError(-4, null);
            return;
        }

        if (useLocalCredentials) {
            // Uses whatever token the SDK already holds, with no VK UI.
            handleLoginResult();
        } else {
            if (loginCallback == null) {
                // Both outcomes are delivered through VKSdk.onActivityResult; a VK error passes
                // its own code and message straight to callback.
                loginCallback = new VKCallback<VKAccessToken>() {
                    @Override
                    public void onResult(VKAccessToken vkAccessToken) {
                        handleLoginResult();
                    }

                    @Override
                    public void onError(VKError vkError) {
                        callback.onError(vkError.errorCode, vkError.errorMessage);
                    }
                };
            }
            List<String> permissionScopes = getScopes();
            String[] permissions = new String[permissionScopes.size()];
            permissionScopes.toArray(permissions);
            // The result reaches loginCallback only through onActivityResult below.
            VKSdk.login(activity, permissions);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // finish starts as true, so nothing is reported while there is no loginCallback yet; only
        // a false return from VKSdk.onActivityResult becomes error -1.
        boolean finish = true;
        VKCallback vkCallback = loginCallback;
        if (vkCallback != null) {
            finish = VKSdk.onActivityResult(requestCode, resultCode, data, vkCallback);
        }
        if (!finish) {
            callback.onError(-1, null);
        }
    }

    private static Integer getIntResource(Context context, String name) {
        // getIdentifier gives 0 for an unknown name, getInteger then throws, and the catch turns
        // that into 0.
        int id = context.getResources().getIdentifier(name, "integer", context.getPackageName());
        try {
            return context.getResources().getInteger(id);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String getStringResource(Context context, String name, String defaultValue) {
        // An unknown name gives resource id 0, getString throws, and defaultValue is returned; an
        // empty string value also gives defaultValue.
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        try {
            String strValue = context.getString(resId);
            return TextUtils.isEmpty(strValue) ? defaultValue : strValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    @Override
    public void silentLogin(Activity activity) {
        // Initializes if needed, then goes straight to handleLoginResult without checking
        // initialized, unlike login.
        setLoginType(activity, loginType);
        handleLoginResult();
    }

    @Override
    public void logout(Activity activity, Runnable postExecutor) {
        // VKSdk.logout is only called once the SDK has been initialized here; postExecutor runs
        // either way.
        if (initialized) {
            VKSdk.logout();
        }
        if (postExecutor != null) {
            postExecutor.run();
        }
    }

    @Override
    public void checkAuth(Activity activity, String uid, CheckApiAuthCallback cb) {
        setLoginType(activity, loginType);
        // A valid result needs an SDK login, a non-empty uid that contains the token's userId as a
        // plain substring, and every requested scope granted. For uid "vk_777" and userId 777, the
        // substring test passes.
        boolean valid = VKSdk.isLoggedIn();
        if (valid) {
            VKAccessToken token = VKAccessToken.currentToken();
            valid = (!TextUtils.isEmpty(uid) && uid.contains(String.valueOf(token.userId)));
            if (valid) {
                List<String> permissionScopes = getScopes();
                for (String scope : permissionScopes) {
                    Logger.log("permission:" + scope);
                    if (!token.hasScope(scope)) {
                        valid = false;
                        break;
                    }
                }
            } else {
                // Only a uid mismatch logs out; a missing scope just makes the result invalid,
                // which is reported as 301.
                VKSdk.logout();
            }
        }
        if (cb != null) {
            cb.isAuthValid(valid ? 300 : 301, valid);
        }
    }

    @Override
    public void syncAuth(Activity activity, final String uid, final SyncApiAuthCallback listener) {
        // Unlike the Twitter provider, an empty uid is checked after this and after
        // initialization, and it goes through ucb so it also logs out of VK.
        if (activity == null || activity.isFinishing()) {
            if (listener != null) {
                listener.onFailure(204);
            }
            return;
        }
        setLoginType(activity, loginType);
        // Every rejection path logs out of VK. An empty uid or token from the authorization gives
        // 204, and a uid that does not contain authUid gives 203; onFailure itself logs out before
        // passing the code on.
        SyncApiAuthCallback ucb = new SyncApiAuthCallback() {
            @Override
            public void onSuccess(String authUid, String token, Set<String> permissions) {
                if (TextUtils.isEmpty(authUid) || TextUtils.isEmpty(token)) {
                    VKSdk.logout();
                    onFailure(204);
                } else if (uid == null || !uid.contains(authUid)) {
                    {
                        VKSdk.logout();
                        onFailure(203);
                    }
                } else {
                    if (listener != null) {
                        listener.onSuccess(authUid, token, permissions);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                VKSdk.logout();
                if (listener != null) {
                    listener.onFailure(errorCode);
                }
            }
        };
        if (TextUtils.isEmpty(uid)) {
            ucb.onFailure(205);
        } else {
            VKAccessToken token = VKAccessToken.currentToken();
            // The current token is used without UI only if the SDK is logged in and holds every
            // requested scope; ucb.onSuccess then still applies the uid test.
            boolean valid = VKSdk.isLoggedIn();
            Set<String> scopes = new HashSet<String>(getScopes());
            //check scopes
            if (VKSdk.isLoggedIn()) {
                List<String> permissionScopes = getScopes();
                for (String s : permissionScopes) {
                    Logger.log("permission:" + s);
                    if (token == null || !token.hasScope(s)) {
                        valid = false;
                        break;
                    }
                }
            }
            if (valid) {
                ucb.onSuccess(String.valueOf(token.userId), token.accessToken, scopes);
            } else {
                // Otherwise ApiAuthActivity is launched for VK, with ucb as the receiver of its
                // result.
                ApiAuthActivity.launch(activity, LoginType.VK.getId(), new TransmissionData.ApiLoginData(ucb));
            }
        }
    }

    /**
     * Sends token as access_token. email is added only when "email" is among the requested scopes
     * and the SDK's current token carries one; a null token gives an empty list.
     */
    @Override
    public ArrayList<RequestParam> buildRequestParams(String uid, String token) {
        ArrayList<RequestParam> params = new ArrayList<RequestParam>();
        if (token != null) {
            params.add(new StringParam("access_token", token));
            List<String> permissionScopes = getScopes();
            if (permissionScopes.contains("email")) {
                VKAccessToken accessToken = VKAccessToken.currentToken();
                if (VKSdk.isLoggedIn() && !TextUtils.isEmpty(accessToken.email)) {
                    params.add(new StringParam("email", accessToken.email));
                }
            }
        }
        return params;
    }
}
