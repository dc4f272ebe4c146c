package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONObject;
import org.junit.Before;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.TwitterRoutes;
import standin.signin.StandInAnswer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example's config names SdkTwitter as a login channel (its keys in twitter_data): the game
 * inits through SdkMgr.getInst(), logs in and shares through the "twitter" login channel, and the
 * Twitter Kit stand-in's REST client is pointed at the stand-in server.
 */
public abstract class TwitterTestBase extends ChannelTestBase {
    TwitterRoutes twitter;
    SdkBase tw;
    Activity host;
    final List<Boolean> shared = new CopyOnWriteArrayList<>();

    /**
     * Starts through SdkMgr as the game does, so the twitter login channel is built from the
     * config.
     */
    @Override
    GamerInterface start(Activity host) {
        SdkMgr.init(host);
        return SdkMgr.getInst();
    }

    @Before
    public void findTwitter() {
        twitter = TwitterRoutes.of(server);
        System.setProperty(TwitterApiClient.API_URL_PROPERTY, twitter.apiUrl());
        tw = ((SdkBase) sdk).getLoginSdkInstMap().get("twitter");
        // The channel's context is the host activity, and tests inspect the activities it starts.
        host = (Activity) tw.myCtx;
        sdk.setShareListener(shared::add, 1);
    }

    /** Inits as the game does, on a device with no Twitter session yet. */
    void initTwitter() throws Exception {
        List<Integer> init = new CopyOnWriteArrayList<>();
        sdk.ntInit(init::add);
        await(() -> !init.isEmpty());
        sdk.handleOnResume();
        // Clears any session left from earlier so each test begins signed out. The next sign-in
        // succeeds unless the test sets another answer.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
        TwitterAuthClient.nextAnswer = StandInAnswer.SUCCESS;
    }

    void loginTwitter() throws Exception {
        tw.setLoginListener(codes::add, 1);
        tw.ntLogin();
        await(() -> !codes.isEmpty());
    }

    void installTwitterApp(String version) {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.twitter.android";
        app.versionName = version;
        shadowOf(host.getPackageManager()).installPackage(app);
    }

    /** The extend callback's answer to the method. */
    JSONObject reply(String methodId) throws Exception {
        // Waits for a string naming the method. The loop then returns the first entry whose parsed
        // methodId matches.
        await(() -> extend.stream().anyMatch(s -> s.contains("\"methodId\":\"" + methodId + "\"")));
        for (String s : extend) {
            JSONObject json = new JSONObject(s);
            if (methodId.equals(json.optString("methodId"))) {
                return json;
            }
        }
        return null;
    }
}
