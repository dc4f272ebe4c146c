package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.server.AccountRoutes;

/** login(): the login page with the channels the server enables, and a guest's first sign-in. */
public class AccountLoginTest extends MpayTestBase {

    /** Opens the login page; confirms the stand-in host and waits for the server's config. */
    private ActivityController<MpayActivity> openLoginPage() throws Exception {
        api.login(loginCallback());
        ActivityController<MpayActivity> page = follow(game);
        confirmDialog();
        await(() -> page.get().getHandler() != null);
        return page;
    }

    @Test
    public void loginShowsTheChannelsTheServerEnables() throws Exception {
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
        await(() -> !results.isEmpty());
        assertEquals(List.of("success " + user.uid), results);
        AccountRoutes.User account = AccountRoutes.users.get(user.uid);
        // The game gets the account's login token (the SDK keeps the session token for its calls).
        assertEquals(account.loginToken, user.token);
        assertEquals(User.LOGIN_TYPE_GUEST, user.loginType);
        assertTrue(guest.get().isFinishing() && page.get().isFinishing());
        assertEquals(user.uid, api.getCurrentUser().uid);
    }
}
