package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.dmm.android.sdk.olgid.DmmOlgId;
import com.facebook.login.LoginManager;
import com.netease.mpay.oversea.thirdapi.DMMLoginActivity;
import com.netease.mpay.oversea.thirdapi.LineGameLoginActivity;
import com.netease.mpay.oversea.thirdapi.WeChatEntryActivity;
import com.netease.mpay.oversea.web.InjectedBridgeApi;
import com.vk.sdk.VKSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.AccountRoutes;
import standin.server.WebLoginRoutes;
import standin.signin.StandInAnswer;

/**
 * channelLogin(type) and loginNewGuest(): each sign-in channel through LoginPresenter and its
 * controller to the account server's login with the channel's params, and the game's callback.
 */
public class ChannelLoginTest extends MpayTestBase {

    /** Starts the channel's login as a game does; confirms the host warning of the first launch. */
    private ActivityController<MpayActivity> channelLogin(int type) throws Exception {
        api.channelLogin(type, loginCallback());
        ActivityController<MpayActivity> page = follow(game);
        confirmShownDialog();
        return page;
    }

    /** Waits for the game's callback, confirming the SDK's dialogs on the way (errors, notices). */
    private void awaitResult() {
        await(() -> {
            if (results.isEmpty()) {
                confirmShownDialog();
            }
            return !results.isEmpty();
        });
    }

    /** The game got the account the server keeps for the channel's user (this id, when given). */
    private void assertSignedIn(int type, String channelUser) {
        assertEquals("type " + type, List.of("success " + user.uid), results);
        assertEquals(type, user.loginType);
        List<String> bound = AccountRoutes.users.get(user.uid).bindings.get(type);
        assertEquals(List.of(channelUser == null ? bound.get(0) : channelUser), bound);
    }

    /** Hands the sign-in screen the page started back to it as the screen's answer; its request code. */
    private static int returnScreen(Activity page, int resultCode) {
        await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult screen = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(screen.intent, resultCode, screen.intent);
        idle();
        return screen.requestCode;
    }

    /** The activity started last outside any page (WeChat starts its answer so). */
    private static Intent awaitStarted(String classSuffix) {
        Intent[] found = new Intent[1];
        await(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().endsWith(classSuffix)) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the DMM sign-in activity the page started and hands its result back. */
    private static void runDmmActivity(Activity page) {
        await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ActivityController<DMMLoginActivity> dmm = Robolectric.buildActivity(DMMLoginActivity.class,
                shadowOf(page).getNextStartedActivityForResult().intent).setup();
        returnResult(page, dmm.get());
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Each channel signs in twice: the second time its user reaches the account of the first. */
    @Test
    public void sdkChannelsSignInAtOnce() throws Exception {
        int[] types = {User.LOGIN_TYPE_FACEBOOK, User.LOGIN_TYPE_TWITTER, User.LOGIN_TYPE_AMAZON, User.LOGIN_TYPE_KAKAO, User.LOGIN_TYPE_NAVER};
        Map<Integer, String> uids = new HashMap<>();
        for (int i = 0; i < 2 * types.length; i++) {
            int type = types[i % types.length];
            results.clear();
            ActivityController<MpayActivity> page = channelLogin(type);
            awaitResult();
            assertSignedIn(type, null);
            assertEquals(uids.computeIfAbsent(type, t -> user.uid), user.uid);
            page.destroy();
        }
    }

    /** As above, each signs in twice to one account. */
    @Test
    public void screenChannelsSignInWithTheScreensAnswer() throws Exception {
        install("com.vkontakte.android");
        int[] types = {User.LOGIN_TYPE_GOOGLE, User.LOGIN_TYPE_LINE, User.LOGIN_TYPE_VK, User.LOGIN_TYPE_HUAWEI};
        int[] screens = {32, 91, VKSdk.VK_SDK_REQUEST_CODE, 8888};
        Map<Integer, String> uids = new HashMap<>();
        for (int i = 0; i < 2 * types.length; i++) {
            int k = i % types.length;
            results.clear();
            ActivityController<MpayActivity> page = channelLogin(types[k]);
            assertEquals(screens[k], returnScreen(page.get(), Activity.RESULT_OK));
            awaitResult();
            assertSignedIn(types[k], null);
            assertEquals(uids.computeIfAbsent(types[k], t -> user.uid), user.uid);
            page.destroy();
        }
    }

    @Test
    public void googleUsesThePlayGamesClientWhenTheConfigSaysGames() throws Exception {
        AccountRoutes.gameConfig.getJSONObject("account_type").getJSONObject("google").put("api_type", "games");
        ActivityController<MpayActivity> page = channelLogin(User.LOGIN_TYPE_GOOGLE);
        // GoogleSignInLogin's screen (GoogleApiLogin's is 32).
        assertEquals(9001, returnScreen(page.get(), Activity.RESULT_OK));
        awaitResult();
        assertSignedIn(User.LOGIN_TYPE_GOOGLE, null);
    }

    @Test
    public void loginNewGuestMakesANewAccountBesideTheStoredGuest() throws Exception {
        ActivityController<MpayActivity> page = channelLogin(User.LOGIN_TYPE_GUEST);
        awaitResult();
        String stored = user.uid;
        page.destroy();
        results.clear();

        api.loginNewGuest(loginCallback());
        follow(game);
        awaitResult();
        assertSignedIn(User.LOGIN_TYPE_GUEST, "guest-" + user.uid);
        assertNotEquals(stored, user.uid);
    }

    @Test
    public void lineGameSignsInOnItsActivity() throws Exception {
        ActivityController<MpayActivity> page = channelLogin(User.LOGIN_TYPE_LINE_GAME);
        await(() -> shadowOf(page.get()).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(page.get()).getNextStartedActivityForResult().intent;
        assertEquals(LineGameLoginActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(LineGameLoginActivity.class, started).setup();
        awaitResult();
        assertSignedIn(User.LOGIN_TYPE_LINE_GAME, null);
    }

    /** Growthy, LINE Game's tracker, still sees the game go to the background after a rotation. */
    @Test
    public void lineGameTrackerFollowsTheGameAfterARotation() {
        MpayOverseaApplication.initLineGame(RuntimeEnvironment.getApplication());
        ActivityController<FragmentActivity> played = Robolectric.buildActivity(FragmentActivity.class).setup();
        played.recreate();
        ShadowLog.clear();
        played.pause().stop();
        assertTrue(ShadowLog.getLogsForTag("mpay_oversea").stream().anyMatch(log -> log.msg.equals("GrowthyImpl onEnterBackground")));
    }

    @Test
    public void dmmSignsInOnDmmLoginActivity() throws Exception {
        runDmmActivity(channelLogin(User.LOGIN_TYPE_DMM).get());
        awaitResult();
        assertSignedIn(User.LOGIN_TYPE_DMM, null);
    }

    /** DMM's activity answers a cancel as an error: the login fails as a failed sign-in does. */
    @Test
    public void dmmCancelFailsAsALoginError() throws Exception {
        DmmOlgId.nextAnswer = StandInAnswer.CANCEL;
        runDmmActivity(channelLogin(User.LOGIN_TYPE_DMM).get());
        awaitResult();
        assertTrue(results.toString(), results.get(0).startsWith("failure 1003 "));
    }

    @Test
    public void weChatAnswersThroughItsEntryActivity() throws Exception {
        install("com.tencent.mm");
        // Twice: once the first sign-in's page has closed, the SDK takes the next call, and the
        // same WeChat user reaches the same account.
        String first = null;
        for (int i = 0; i < 2; i++) {
            results.clear();
            ActivityController<MpayActivity> page = channelLogin(User.LOGIN_TYPE_WECHAT);
            // WeChat answers by starting <package>.wxapi.WXEntryActivity, the alias of the entry activity.
            Robolectric.buildActivity(WeChatEntryActivity.class, awaitStarted(".wxapi.WXEntryActivity")).setup();
            awaitResult();
            assertSignedIn(User.LOGIN_TYPE_WECHAT, null);
            first = first == null ? user.uid : first;
            assertEquals(first, user.uid);
            page.destroy();
        }
    }

    /** A channel whose app is missing fails with the channel's own text, no sign-in started. */
    @Test
    public void weChatNotInstalledFails() throws Exception {
        channelLogin(User.LOGIN_TYPE_WECHAT);
        awaitResult();
        assertTrue(results.toString(), results.get(0).startsWith("failure 1002 "));
    }

    /** The player signs in twice with one Nintendo account on the browser page: one account. */
    @Test
    public void nintendoSignsInWithTheServersCodeAfterTheBrowser() throws Exception {
        String uid = null;
        for (int i = 0; i < 2; i++) {
            results.clear();
            ActivityController<MpayActivity> page = channelLogin(User.LOGIN_TYPE_NINTENDO);
            await(() -> shadowOf(page.get()).peekNextStartedActivityForResult() != null);
            ActivityController<MpayActivityStub> web = Robolectric.buildActivity(MpayActivityStub.class,
                    shadowOf(page.get()).getNextStartedActivityForResult().intent).setup();
            web.windowFocusChanged(true);
            // The code comes from the server, then the browser opens the server's page for it.
            await(() -> shadowOf(web.get()).peekNextStartedActivity() != null
                    && Intent.ACTION_VIEW.equals(shadowOf(web.get()).peekNextStartedActivity().getAction()));
            Uri url = shadowOf(web.get()).getNextStartedActivity().getData();
            assertTrue(WebLoginRoutes.codes.containsKey(url.getQueryParameter("code")));
            // The player signs in on the page with their account and comes back from the browser.
            http("POST", url.toString(), "account=nintendo-player");
            web.pause().windowFocusChanged(false).resume().windowFocusChanged(true);
            returnResult(page.get(), web.get());
            awaitResult();
            assertSignedIn(User.LOGIN_TYPE_NINTENDO, "nintendo-player");
            assertEquals(uid == null ? user.uid : uid, user.uid);
            uid = user.uid;
            page.destroy();
        }
    }

    /** The page's WebView once the login has loaded its URL. */
    private static WebView awaitPage(Activity page) {
        await(() -> page.findViewById(R.id.netease_mpay_oversea__webview) != null
                && shadowOf((WebView) page.findViewById(R.id.netease_mpay_oversea__webview)).getLastLoadedUrl() != null);
        return page.findViewById(R.id.netease_mpay_oversea__webview);
    }

    /** Robolectric runs no page script: the test calls the page's bridge as the page would. */
    private static void bridge(WebView web, String method, String data) {
        ((InjectedBridgeApi) shadowOf(web).getJavascriptInterface("NMOJSBridgeNative")).postMessage(method, data);
        idle();
    }

    /** What a page does over HTTP (and what the stand-in's pages do in their script). */
    private static String http(String method, String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The stand-in's sign-in page of the channel signs in with the field the player typed. */
    private String signInOnPage(WebView web, String key, String form) throws Exception {
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals(server.url() + "/web/login/" + key, url.buildUpon().clearQuery().build().toString());
        return http("POST", server.url() + "/api/users/login/v2/" + key + "?" + url.getEncodedQuery(), form);
    }

    @Test
    public void webPageChannelsSignInOnTheirPage() throws Exception {
        int[] types = {User.LOGIN_TYPE_STEAM, User.LOGIN_TYPE_PSN};
        String[] keys = {"steam", "psn"};
        for (int i = 0; i < types.length; i++) {
            results.clear();
            ActivityController<MpayActivity> page = channelLogin(types[i]);
            WebView web = awaitPage(page.get());
            bridge(web, "userLogin", signInOnPage(web, keys[i], "player_id=p" + i));
            awaitResult();
            assertSignedIn(types[i], "p" + i);
            assertTrue(page.get().isFinishing());
            page.destroy();
        }
    }

    @Test
    public void closingTheSignInPageCancels() throws Exception {
        ActivityController<MpayActivity> page = channelLogin(User.LOGIN_TYPE_STEAM);
        bridge(awaitPage(page.get()), "closeWindow", "");
        awaitResult();
        assertTrue(results.toString(), results.get(0).startsWith("failure 1000 "));
    }

    @Test
    public void migrateCodeFromTheDynamicPageSignsInOnTheInheritPage() throws Exception {
        ActivityController<MpayActivity> page = channelLogin(User.LOGIN_TYPE_GUEST);
        awaitResult();
        String player = user.uid;
        page.destroy();
        results.clear();

        // generateMigrateCode shows the server's page of a new code (the dynamic web login).
        api.generateMigrateCode(loginCallback());
        page = follow(game);
        WebView web = awaitPage(page.get());
        String shown = http("GET", shadowOf(web).getLastLoadedUrl(), null);
        String code = shown.substring(shown.indexOf("code: ") + 6, shown.indexOf("</body>"));
        bridge(web, "closeWindow", "");
        awaitResult();
        assertEquals(List.of("dialog null"), results);
        page.destroy();
        results.clear();

        api.migrateCodeLogin(loginCallback());
        page = follow(game);
        web = awaitPage(page.get());
        bridge(web, "userLogin", signInOnPage(web, "migrate_code", "code=" + code));
        awaitResult();
        assertEquals(List.of("success " + player), results);
    }

    /** A sign-in the player cancels ends the login with 1000 (cancel). */
    @Test
    public void cancelledSignInFails() throws Exception {
        LoginManager.nextAnswer = StandInAnswer.CANCEL;
        channelLogin(User.LOGIN_TYPE_FACEBOOK);
        awaitResult();
        assertTrue(results.toString(), results.get(0).startsWith("failure 1000 "));
    }
}
