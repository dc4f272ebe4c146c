/*
 * Tests the account's channel bindings from end to end. A guest signs in first, then the bind
 * center page, bind(type) and unBind(type) each change the server's binding map for that account.
 * The test checks both that map and what the page lists or the callbacks report. Each callback
 * outcome is recorded as one string in a shared list, so a whole run can be compared in one
 * assertion.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.data.AccountLoader;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.AccountRoutes;

/** openBindCenter, bind(type), unBind(type): channels bound to the account on the server. */
public class BindCenterTest extends AccountCenterBase {
    /**
     * A copy-on-write list lets await poll it while callbacks append to it.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();

    /**
     * Gives the titles of the rows in the page's bound list, read from each row's title view.
     */
    private List<String> bound(MpayActivity page) {
        return texts(page, R.id.netease_mpay_oversea__bound_list, R.id.netease_mpay_oversea__bind_title);
    }

    private List<String> unbound(MpayActivity page) {
        return texts(page, R.id.netease_mpay_oversea__unbind_list, R.id.netease_mpay_oversea__bind_title);
    }

    /**
     * Records each outcome as one line, such as "unbound <uid> [1]", where the bound types are
     * printed by Arrays.toString.
     */
    private UnBindCallback unbindCallback() {
        return new UnBindCallback() {
            @Override
            public void onSuccess(User u) {
                got.add("unbound " + u.uid + " " + java.util.Arrays.toString(u.boundTypes));
            }

            @Override
            public void onFailure(int code, String msg) {
                got.add("failure " + code + " " + msg);
            }

            @Override
            public void onLogout() {
                got.add("logout");
            }
        };
    }

    @Test
    public void bindCenterBindsAChannelThroughItsSignInAndUnbindsIt() throws Exception {
        AccountRoutes.User account = loginAsGuest();
        api.openBindCenter(loginCallback());
        ActivityController<MpayActivity> bind = open(game);
        // The page fills its lists after opening, so the test waits before asserting on them.
        await(() -> !unbound(bind.get()).isEmpty());
        assertEquals(List.of("Google", "Facebook", "Twitter", "DMM", "Steam", "LINE"), unbound(bind.get()));
        assertEquals(List.of(), bound(bind.get()));

        RecyclerView unboundList = bind.get().findViewById(R.id.netease_mpay_oversea__unbind_list);
        // Rows follow the order of the listed titles, so Facebook's index in the titles is its
        // row.
        click(unboundList.getChildAt(unbound(bind.get()).indexOf("Facebook")));
        // the Facebook sign-in page, started for the result the bind page waits for
        ActivityController<MpayActivity> login = open(bind.get());
        await(() -> login.get().isFinishing());
        returnResult(bind.get(), login.get());
        // The guest's own type 1 stays, and Facebook adds 4, the same pair bind(FACEBOOK) reports
        // as [1, 4].
        assertEquals(Set.of(1, 4), account.bindings.keySet());
        assertEquals(List.of("Google", "Twitter", "DMM", "Steam", "LINE"), unbound(bind.get()));
        // A bound row shows the account's player name, not the channel's name.
        assertEquals(List.of("Player " + account.id), bound(bind.get()));

        click(((RecyclerView) bind.get().findViewById(R.id.netease_mpay_oversea__bound_list)).getChildAt(0));
        // Unbinding asks for confirmation before it reaches the server.
        confirmDialog();
        await(() -> bound(bind.get()).isEmpty());
        assertEquals(Set.of(1), account.bindings.keySet());
        assertTrue(unbound(bind.get()).contains("Facebook"));

        // the bindings changed: closing hands back the account
        click(bind.get().findViewById(R.id.netease_mpay_oversea__close));
        // Because the bindings changed, closing the page gives the login callback "dialog <id>".
        assertEquals(List.of("dialog " + account.id), results);
    }

    @Test
    public void bindAndUnbindReportTheAccountsChannels() throws Exception {
        AccountRoutes.User account = loginAsGuest();
        api.bind(User.LOGIN_TYPE_FACEBOOK, new MpayBindCallback() {
            @Override
            public void onBindSuccess(User u) {
                got.add("bound " + u.uid + " " + java.util.Arrays.toString(u.boundTypes));
            }

            @Override
            public void onFailure(int code, String msg) {
                got.add("failure " + code + " " + msg);
            }

            @Override
            public void onUserLogout() {
                got.add("logout");
            }
        });
        open(game);
        await(() -> !got.isEmpty());
        closeFinished();
        assertEquals(List.of("bound " + account.id + " [1, 4]"), got);
        assertEquals(Set.of(1, 4), account.bindings.keySet());

        // On a fresh install (the game's stored data cleared) Facebook signs in to the bound guest.
        AccountLoader.preferences(game, GAME_ID).edit().clear().commit();
        api.channelLogin(User.LOGIN_TYPE_FACEBOOK, loginCallback());
        open(game);
        confirmShownDialog();
        assertEquals(account.id, loggedIn());

        got.clear();
        api.unBind(User.LOGIN_TYPE_FACEBOOK, unbindCallback());
        await(() -> !got.isEmpty());
        assertEquals(List.of("unbound " + account.id + " [1]"), got);
        assertEquals(Set.of(1), account.bindings.keySet());
        // The SDK's current user is updated too, not only the user passed to the callback.
        assertArrayEquals(new int[] {1}, api.getCurrentUser().boundTypes);
    }

    @Test
    public void unbindingAChannelTheServerRefusesFailsWith3002() throws Exception {
        loginAsGuest();
        // Clears older dialogs so that the await below sees only the one this unbind shows.
        ShadowAlertDialog.reset();
        api.unBind(User.LOGIN_TYPE_FACEBOOK, unbindCallback());
        // the server's reason is shown first
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        confirmDialog();
        // The failure reaches the callback only after the player confirms the server's message.
        assertEquals(List.of("failure 3002 this account cannot be unlinked"), got);
    }
}
