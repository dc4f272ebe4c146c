package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.AccountRoutes;

/** syncRoleInfo(), generateMigrateCode(), refresh() and logout() for the signed-in player. */
public class SessionJobsTest extends SignedInTestBase {

    private final RefreshCallback refreshCallback = new RefreshCallback() {
        @Override
        public void onSuccess(User u) {
            // The user is kept so a test can compare its token with the server's.
            user = u;
            results.add("refreshed " + u.uid);
        }

        @Override
        public void onFailure() {
            results.add("refresh failed");
        }

        @Override
        public void onLogout() {
            results.add("logout");
        }
    };

    private static HashMap<String, String> role(String roleId, String nickname) {
        // Map.of is immutable, so it is copied into the HashMap the API takes; the keys are
        // role_id, host_name and nickname.
        return new HashMap<>(Map.of("role_id", roleId, "host_name", "Server 1", "nickname", nickname));
    }

    @Test
    public void roleInfoReachesTheServerForTheSignedInPlayerOnly() throws Exception {
        User player = signIn();
        AccountRoutes.User account = AccountRoutes.users.get(player.uid);
        // The wait ends as soon as any role info arrives and then expects role-2, so a sync for a
        // different uid must leave this account unchanged.
        api.syncRoleInfo("another-player", role("role-1", "Knight"));
        api.syncRoleInfo(player.uid, role("role-2", "Mage"));
        await(() -> account.roleInfo != null);
        assertEquals("role-2", account.roleId);
        // The server keeps the role info as a JSON string, so the nickname is read back by parsing
        // it.
        assertEquals("Mage", new JSONObject(account.roleInfo).getString("nickname"));
    }

    @Test
    public void migrateCodePageShowsTheCodeAndEndsInDialogFinish() throws Exception {
        api.generateMigrateCode(loginCallback());
        // Without a session the failure comes at once with code 1006 and an empty message, hence
        // the trailing space.
        assertEquals(List.of("failure 1006 "), results);
        User player = signIn();
        api.generateMigrateCode(loginCallback());
        ActivityController<MpayActivity> page = follow(game);
        await(() -> page.get().getHandler() != null);
        WebView web = page.get().findViewById(R.id.netease_mpay_oversea__webview);
        runPage(web);
        // The page made a code that signs in to this player.
        assertEquals(1, AccountRoutes.users.get(player.uid).bindings.get(12).size());
        // A closeWindow message through the page's bridge ends it, and the callback gets
        // onDialogFinish with no user.
        bridge(web).postMessage("closeWindow", "");
        await(() -> !results.isEmpty());
        assertEquals(List.of("dialog null"), results);
    }

    @Test
    public void refreshLogsInAgainWithTheStoredToken() throws Exception {
        User player = signIn();
        api.refresh(refreshCallback);
        await(() -> !results.isEmpty());
        assertEquals(List.of("refreshed " + player.uid), results);
        // The refreshed user carries the token the server now holds for that player.
        assertEquals(AccountRoutes.users.get(player.uid).token, user.token);
    }

    @Test
    public void refreshWithARefusedTokenLogsOutAndWithoutLoginFails() throws Exception {
        // Without a session, refresh fails synchronously.
        api.refresh(refreshCallback);
        assertEquals(List.of("refresh failed"), results);
        User player = signIn();
        // With a token the server refuses, refresh reports onLogout, not onFailure.
        AccountRoutes.users.get(player.uid).token = "revoked";
        api.refresh(refreshCallback);
        await(() -> !results.isEmpty());
        assertEquals(List.of("logout"), results);
    }

    @Test
    public void logoutSignsOutClearsTheSessionAndAutoLoginDoesNotSignIn() throws Exception {
        // A Facebook sign-in sets the current Facebook access token, and the check that follows
        // proves logout clears it.
        signIn(User.LOGIN_TYPE_FACEBOOK);
        assertNotNull(AccessToken.getCurrentAccessToken());
        api.logout();
        // Work that logout posted to the main looper runs before the checks.
        idle();
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(api.getCurrentUser());
        api.autoLogin(loginCallback());
        ActivityController<MpayActivity> page = follow(game);
        await(() -> page.get().getHandler() != null);
        // No token login of the old session starts.
        assertNull(shadowOf(page.get()).getNextStartedActivityForResult());
        // No success line means autoLogin did not sign the old session back in.
        assertTrue(results.stream().noneMatch(r -> r.startsWith("success")));
    }
}
