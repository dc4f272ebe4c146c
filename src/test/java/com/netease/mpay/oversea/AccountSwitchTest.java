/*
 * Starts from a signed-in guest and drives the account-switch page that presentAccountSwitch
 * opens, reading its channel list and saved-account list through texts. Each switch runs a
 * sub-page opened with open, waits for it to finish, hands its result back with returnResult, and
 * then loggedIn ends the flow, so the next switchPage starts fresh. The flow goes from the guest
 * to Facebook, back to the saved guest, and then deletes the saved Facebook account.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.data.AccountLoader;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** presentAccountSwitch: sign in with another channel or a saved account, delete a saved one. */
public class AccountSwitchTest extends AccountCenterBase {

    private ActivityController<MpayActivity> switchPage() throws Exception {
        api.presentAccountSwitch(loginCallback());
        ActivityController<MpayActivity> page = open(game);
        // The channel list fills asynchronously; waiting until it has rows keeps the checks from
        // reading an empty list.
        await(() -> !channelTexts(page.get()).isEmpty());
        return page;
    }

    private static List<String> channelTexts(MpayActivity page) {
        return texts(page, R.id.netease_mpay_oversea__login_channel_list, R.id.netease_mpay_oversea__channel_text);
    }

    private static List<String> saved(MpayActivity page) {
        return texts(page, R.id.netease_mpay_oversea__quick_login_list, R.id.netease_mpay_oversea__account);
    }

    private static RecyclerView savedList(MpayActivity page) {
        return page.findViewById(R.id.netease_mpay_oversea__quick_login_list);
    }

    @Test
    public void switchesToAnotherChannelAndBackToTheSavedGuest() throws Exception {
        String guest = loginAsGuest().id;
        ActivityController<MpayActivity> page = switchPage();
        // The expected list holds LINE twice; it is compared in the page's row order.
        assertEquals(List.of("Guest", "Google", "Facebook", "Twitter", "DMM", "Steam", "LINE", "LINE",
                "PlayStation Network", "Transfer code", "Nintendo", "HUAWEI"), channelTexts(page.get()));
        // the signed-in guest is not offered
        assertEquals(List.of(), saved(page.get()));
        RecyclerView channels = page.get().findViewById(R.id.netease_mpay_oversea__login_channel_list);
        click(channels.getChildAt(channelTexts(page.get()).indexOf("Facebook")));
        ActivityController<MpayActivity> login = open(page.get());
        // Leaving a guest account asks for confirmation before the Facebook login goes ahead.
        confirmDialog(); // leaving a guest
        await(() -> login.get().isFinishing());
        returnResult(page.get(), login.get());
        String facebook = loggedIn();

        page = switchPage();
        // After the switch the previous guest shows as a saved account labelled Player plus its
        // id, while the signed-in Facebook account does not.
        assertEquals(List.of("Player " + guest), saved(page.get()));
        click(savedList(page.get()).getChildAt(0).findViewById(R.id.netease_mpay_oversea__content));
        ActivityController<MpayActivity> quick = open(page.get());
        await(() -> quick.get().isFinishing());
        returnResult(page.get(), quick.get());
        assertEquals(guest, loggedIn());
        assertEquals(guest, api.getCurrentUser().uid);

        page = switchPage();
        assertEquals(List.of("Player " + facebook), saved(page.get()));
        // Entering edit mode, clicking the row's control and confirming removes the saved account
        // from the list and from AccountLoader's quick-login store.
        click(page.get().findViewById(R.id.netease_mpay_oversea__quick_login_edit));
        click(savedList(page.get()).getChildAt(0).findViewById(R.id.netease_mpay_oversea__control));
        confirmDialog();
        assertEquals(List.of(), saved(page.get()));
        assertNull(new AccountLoader(game, GAME_ID).quickLoginStore().findByUserId(facebook));
    }
}
