/*
 * Opens the SDK login page through openLoginPage and checks which channels it lists, then walks
 * the guest channel: clicking it starts a further MpayActivity, whose outcome reaches the game's
 * login callback as strings in results. Server behaviour is set beforehand by editing
 * AccountRoutes.gameConfig. The other tests cover refusing a second login() while one runs, the
 * back press, and the close button.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.netease.mpay.oversea.ui.VerifyWebPage;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.server.AccountRoutes;

/** login(): the login page with the channels the server enables, and a guest's first sign-in. */
public class AccountLoginTest extends MpayTestBase {

    @Test
    public void loginShowsTheChannelsTheServerEnables() throws Exception {
        // Disabling google in the server's account_type config removes it from the list, and the
        // remaining channels keep their order.
        AccountRoutes.gameConfig.getJSONObject("account_type").getJSONObject("google").put("enable", false);
        ActivityController<MpayActivity> page = openLoginPage();
        assertEquals(List.of("Guest", "Facebook", "More"), channels(page.get()));
        assertTrue(results.isEmpty());
    }

    @Test
    public void guestSignsInWithANewAccount() throws Exception {
        ActivityController<MpayActivity> page = openLoginPage();
        clickChannel(page.get(), "Guest");
        ActivityController<MpayActivity> guest = follow(page.get());
        // The guest sign-in completes asynchronously, so the test waits for the callback before
        // reading user.
        await(() -> !results.isEmpty());
        assertEquals(List.of("success " + user.uid), results);
        AccountRoutes.User account = AccountRoutes.users.get(user.uid);
        // The game gets the account's session token.
        assertEquals(account.token, user.token);
        assertEquals(User.LOGIN_TYPE_GUEST, user.loginType);
        // On success both the guest page and the login page finish.
        assertTrue(guest.get().isFinishing() && page.get().isFinishing());
        assertEquals(user.uid, api.getCurrentUser().uid);
    }

    @Test
    public void theVerifyPageOpensAfterTheLoginWhenTheServerAsks() throws Exception {
        // verify_status true makes a verify web page start after the guest page, while the login
        // has already been reported as a success.
        AccountRoutes.gameConfig.put("verify_status", true);
        ActivityController<MpayActivity> page = openLoginPage();
        clickChannel(page.get(), "Guest");
        ActivityController<MpayActivity> guest = follow(page.get());
        MpayActivity verify = followWhenStarted(guest.get()).get();
        assertTrue(verify.getHandler() instanceof VerifyWebPage);
        String url = shadowOf((WebView) verify.findViewById(R.id.netease_mpay_oversea__webview)).getLastLoadedUrl();
        // The verify URL points at the server's /api/games/verify and carries the new user's id as
        // a query parameter.
        assertTrue(url, url.startsWith(server.url() + "/api/games/verify?") && url.contains("user_id=" + user.uid));
        assertEquals(List.of("success " + user.uid), results);
    }

    @Test
    public void aSecondLoginWhileTheFirstRunsIsRefused() throws Exception {
        openLoginPage();
        api.login(loginCallback());
        // A login() made while the first login page is still open fails at once with code 1000
        // instead of opening another page.
        assertEquals(List.of("failure 1000 you have already called login()."), results);
    }

    @Test
    public void backClosesThePageAndLoginCanBeCalledAgain() throws Exception {
        ActivityController<MpayActivity> page = openLoginPage();
        page.get().onBackPressed();
        idle();
        // Back reports a dialog result of null; the page is then destroyed by hand so that the
        // next login() is accepted.
        assertEquals(List.of("dialog null"), results);
        page.pause().stop().destroy();
        api.login(loginCallback());
        // The second login adds no result, so it was not refused; follow(game) takes the page it
        // started.
        assertEquals(1, results.size());
        follow(game);
    }

    @Test
    public void theCloseButtonCancelsTheLogin() throws Exception {
        ActivityController<MpayActivity> page = openLoginPage();
        click(page.get().findViewById(R.id.netease_mpay_oversea__close));
        // The close button reports code 1000 with the localized cancel text and finishes the page.
        assertEquals(List.of("failure 1000 " + page.get().getString(R.string.netease_mpay_oversea__login_error_cancel)), results);
        assertTrue(page.get().isFinishing());
    }
}
