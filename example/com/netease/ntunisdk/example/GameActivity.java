package com.netease.ntunisdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.oversea.GameConfig;
import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.MpayLoginCallback;
import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.mpay.oversea.User;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game: it starts the channel layer through SdkMgr, inits the channel, logs in once init
 * succeeds, forwards its lifecycle, and prints what the callbacks hand back. It also creates the
 * account SDK (MpayOverseaApi) on its channel and calls its login. The launcher may pass settings
 * (properties such as server URLs) in the "settings" extra, and the account server's host in the
 * "account_host" extra.
 */
public class GameActivity extends Activity {
    public static final String EXTRA_SETTINGS = "settings";
    public static final String EXTRA_ACCOUNT_HOST = "account_host";

    /** The lines the game printed, in order. */
    public final List<String> printed = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SdkMgr.init comes first; getInst is used right after it, and again in onResume and
        // onPause.
        SdkMgr.init(this);
        final GamerInterface sdk = SdkMgr.getInst();
        Bundle settings = getIntent().getBundleExtra(EXTRA_SETTINGS);
        // Without the extra, the channel keeps its own settings. Only string values pass:
        // getString gives null for any other type.
        if (settings != null) {
            for (String key : settings.keySet()) {
                sdk.setPropStr(key, settings.getString(key));
            }
        }
        // Both listeners are set before handleOnCreate and ntInit, so a result delivered during
        // init has a receiver.
        sdk.setLoginListener(new OnLoginDoneListener() {
            @Override
            public void loginDone(int code) {
                print("login code=" + code + " UIN=" + sdk.getPropStr("UIN") + " SESSION=" + sdk.getPropStr("SESSION"));
                print("SAUTH_STR=" + sdk.getPropStr("SAUTH_STR"));
            }
        }, 1);
        sdk.setExtendFuncListener(json -> print("extendFunc " + json), 1);
        sdk.handleOnCreate(savedInstanceState);
        sdk.ntInit(code -> {
            print("init code=" + code + " channel=" + sdk.getChannel() + " app channel=" + sdk.getAppChannel());
            // Login follows init only for codes 0 and 2; with any other code the game never calls
            // ntLogin.
            if (code == 0 || code == 2) {
                sdk.ntLogin();
            }
        });

        // "demo" must match the game the server knows. The host is null when the launcher passed
        // none.
        GameConfig config = new GameConfig("demo", sdk.getAppChannel(), getIntent().getStringExtra(EXTRA_ACCOUNT_HOST),
                GameLanguage.EN, false);
        MpayOverseaApi account = new MpayOverseaApi(this, sdk.getChannel(), config);
        // A login that throws is printed instead of ending onCreate.
        try {
            account.login(new MpayLoginCallback() {
                @Override
                public void onLoginSuccess(User user) {
                    print("account login uid=" + user.uid + " token=" + user.token + " type=" + user.loginType);
                }

                @Override
                public void onDialogFinish(User user) {
                    print("account dialog finished");
                }

                @Override
                public void onFailure(int code, String msg, int extra) {
                    print("account login failed code=" + code + " " + msg);
                }

                @Override
                public void onUserLogout() {
                    print("account logout");
                }
            });
        } catch (Exception e) {
            print("account login " + e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The channel resumes after the Activity and pauses before it, so the two calls mirror
        // each other.
        SdkMgr.getInst().handleOnResume();
    }

    @Override
    protected void onPause() {
        SdkMgr.getInst().handleOnPause();
        super.onPause();
    }

    private void print(String line) {
        printed.add(line);
        System.out.println("[game] " + line);
    }
}
