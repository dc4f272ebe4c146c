/*
 * Checks the user center page for a signed-in guest: its id, nickname, guest warning and entry
 * list, the quick-login switch, logging out, and closing. userCenter waits until the entry list
 * has titles and the nickname progress bar is gone, because the nickname arrives from the server
 * later. clickEntry finds an entry by its title text and clicks the view two parents up from that
 * text.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.netease.mpay.oversea.data.AccountLoader;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.server.AccountRoutes;

/** openUserCenter / presentUserCenterFromViewController: the account card and its entries. */
public class UserCenterTest extends AccountCenterBase {

    private ActivityController<MpayActivity> userCenter() {
        ActivityController<MpayActivity> uc = open(game);
        // Both conditions are needed: entries can appear before the nickname request finishes and
        // hides the progress bar.
        await(() -> !texts(uc.get(), R.id.netease_mpay_oversea__user_center_entry_list, R.id.netease_mpay_oversea__title).isEmpty()
                && uc.get().findViewById(R.id.netease_mpay_oversea__nickname_progress_bar).getVisibility() == View.GONE);
        return uc;
    }

    private static void clickEntry(MpayActivity uc, String title) {
        // The view two levels above the title text is the one that gets clicked.
        click((View) viewWithText(uc.findViewById(R.id.netease_mpay_oversea__user_center_entry_list), title).getParent().getParent());
    }

    @Test
    public void userCenterShowsTheAccountSwitchesQuickLoginAndLogsOut() throws Exception {
        AccountRoutes.User account = loginAsGuest();
        api.openUserCenter(loginCallback());
        ActivityController<MpayActivity> uc = userCenter();
        assertEquals("ID: " + account.id, ((TextView) uc.get().findViewById(R.id.netease_mpay_oversea__id)).getText().toString());
        // the nickname of the server's user info
        assertEquals("Player " + account.id, ((TextView) uc.get().findViewById(R.id.netease_mpay_oversea__nickname)).getText().toString());
        // The guest warning is visible because the account signed in as a guest.
        assertEquals(View.VISIBLE, uc.get().findViewById(R.id.netease_mpay_oversea__guest_warnning).getVisibility());
        assertEquals(List.of("Link accounts", "Security email", "Quick login", "Log out"),
                texts(uc.get(), R.id.netease_mpay_oversea__user_center_entry_list, R.id.netease_mpay_oversea__title));

        clickEntry(uc.get(), "Quick login");
        // Polls the user stored locally for GAME_ID until quick login is off, then checks that the
        // server's account changed too.
        await(() -> !new AccountLoader(game, GAME_ID).userStore().load().quickLoginEnabled);
        assertFalse(account.quickLoginEnabled);

        clickEntry(uc.get(), "Log out");
        // Logging out needs the confirmation dialog to be accepted before the callback reports
        // "logout".
        confirmDialog();
        assertEquals(List.of("logout"), results);
        assertTrue(uc.get().isFinishing());
    }

    @Test
    public void closingTheUserCenterFinishesTheDialog() throws Exception {
        loginAsGuest();
        api.presentUserCenterFromViewController(MpayOverseaApi.PAGE_USER_CENTER, loginCallback());
        ActivityController<MpayActivity> uc = userCenter();
        click(uc.get().findViewById(R.id.netease_mpay_oversea__close));
        // nothing changed, so no user comes back
        assertEquals(List.of("dialog null"), results);
        // Closing also finishes the activity.
        assertTrue(uc.get().isFinishing());
    }
}
