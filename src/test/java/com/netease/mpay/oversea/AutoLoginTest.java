/*
 * Covers autoLogin, shouldAutoLogin and the local reads getCurrentUser and getLastLoginType,
 * mostly after a signIn has stored an account. Before each test the device reports low memory, so
 * the SDK opens a permission page first; answerPermission walks that page and hands back the
 * system's answer. Login outcomes arrive as strings in results, and shouldAutoLogin's answers are
 * collected into a list. Tests change the server's user in AccountRoutes to force a refused token
 * or a minor block, and rewrite the stored account through AccountLoader to reach the email path.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.ui.LoginPresenter;
import com.netease.mpay.oversea.ui.PermissionRequestPage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.server.AccountRoutes;

/** autoLogin(): the stored account signs in by its token; without one the game is told so. */
public class AutoLoginTest extends MpayTestBase {

    /** A device short of memory, so the SDK asks for the storage permission first. */
    @Before
    public void lowMemory() {
        // An empty MemoryInfo reports zero total memory, which the SDK treats as short of memory.
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(new ActivityManager.MemoryInfo());
    }

    /** Follows the permission page the SDK opened (launch 20): the player reads why, the system asks. */
    private ActivityController<MpayActivity> answerPermission(boolean grant) {
        // follow(game) takes the permission page the SDK started, and the dialog explains the
        // reason before the system asks.
        ActivityController<MpayActivity> page = follow(game);
        confirmDialog();
        // The system's reply is delivered by hand with request code 101, granted or denied
        // according to grant, and idle() lets the page act on it.
        page.get().onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
        return page;
    }

    @Test
    public void theStoredAccountSignsInByToken() throws Exception {
        User first = signIn();
        api.autoLogin(loginCallback());
        // autoLogin opens one page from the game, and that page opens another; both are followed
        // before the result arrives.
        ActivityController<MpayActivity> page = follow(game);
        follow(page.get());
        await(() -> !results.isEmpty());
        assertEquals(List.of("success " + first.uid), results);
        // The game gets the same token the first sign-in stored.
        assertEquals(first.token, user.token);
    }

    @Test
    public void shouldAutoLoginWithAStoredAccount() throws Exception {
        signIn();
        List<Boolean> answers = new ArrayList<>();
        api.shouldAutoLogin(answers::add);
        // Low memory (as under the test runner): the storage permission is asked for first.
        ActivityController<MpayActivity> permission = answerPermission(true);
        assertTrue(permission.get().getHandler() instanceof PermissionRequestPage);
        assertTrue(permission.get().isFinishing());
        // With a stored account and the permission granted, shouldAutoLogin answers true once and
        // the page finishes.
        assertEquals(List.of(true), answers);
    }

    @Test
    public void aPermissionGrantedOnRetryAnswersOnce() throws Exception {
        signIn();
        api.enablePermissionRetry(true);
        List<Boolean> answers = new ArrayList<>();
        api.shouldAutoLogin(answers::add);
        ActivityController<MpayActivity> page = follow(game);
        confirmDialog();
        // With retry enabled and the rationale flag set, the denial leads to a retry dialog
        // instead of an answer.
        shadowOf(page.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        page.get().onRequestPermissionsResult(101, storage, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // The player retries; the system prompt pauses the page, and it resumes after the grant.
        confirmDialog();
        // Pausing before the grant and resuming after it reproduces the system prompt; the answer
        // must still arrive once, not once for each resume.
        page.pause();
        page.get().onRequestPermissionsResult(101, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        page.resume();
        await(() -> !answers.isEmpty());
        idle();
        assertEquals(List.of(true), answers);
    }

    @Test
    public void withoutAStoredAccountAutoLoginFails() throws Exception {
        api.autoLogin(loginCallback());
        ActivityController<MpayActivity> page = follow(game);
        confirmDialog();
        await(() -> !results.isEmpty());
        // With no stored account, autoLogin fails with code 1006 and an empty message, and the
        // page finishes.
        assertEquals(List.of("failure 1006 "), results);
        assertTrue(page.get().isFinishing());
        // The permission's outcome does not change the answer.
        List<Boolean> answers = new ArrayList<>();
        api.shouldAutoLogin(answers::add);
        // A denied permission still yields false, the same answer as for the missing account.
        answerPermission(false);
        assertEquals(List.of(false), answers);
    }

    @Test
    public void localReadsGiveTheStoredAccount() throws Exception {
        assertNull(api.getCurrentUser());
        assertEquals(User.LOGIN_TYPE_UNKNOWN, api.getLastLoginType());
        User first = signIn();
        User current = api.getCurrentUser();
        assertEquals(List.of(first.uid, first.token, first.deviceId), List.of(current.uid, current.token, current.deviceId));
        // A guest's only bound type is guest.
        assertArrayEquals(new int[]{User.LOGIN_TYPE_GUEST}, current.boundTypes);
        assertEquals(User.LOGIN_TYPE_GUEST, api.getLastLoginType());
        // A minor refused play blocks logins: no last login type is reported then.
        AccountRoutes.users.get(first.uid).minorStatus = 102;
        api.autoLogin(loginCallback());
        follow(follow(game).get());
        await(() -> !results.isEmpty());
        assertEquals(User.LOGIN_TYPE_UNKNOWN, api.getLastLoginType());
    }

    @Test
    public void aRefusedTokenSignsInAgainThroughTheAccountsChannel() throws Exception {
        User first = signIn();
        // Changing the token on the server makes the stored one refused; the SDK then opens the
        // channel page for the account's login type, guest, and the game receives the renewed
        // token.
        AccountRoutes.users.get(first.uid).token = "renewed";
        api.autoLogin(loginCallback());
        ActivityController<MpayActivity> token = follow(follow(game).get());
        ActivityController<MpayActivity> guest = followWhenStarted(token.get());
        await(() -> !results.isEmpty());
        assertEquals(List.of("success " + first.uid), results);
        assertEquals("renewed", user.token);
        assertEquals(User.LOGIN_TYPE_GUEST, guest.get().getIntent().getIntExtra(MpayActivity.CHANNEL_LOGIN_TYPE, 0));
    }

    @Test
    public void anEmailAccountWithoutTokenOpensTheEmailLogin() throws Exception {
        signIn();
        AccountLoader loader = new AccountLoader(game, GAME_ID);
        AccountInfo2 stored = loader.userStore().load();
        // An empty token with login type HYDRA_EMAIL sends autoLogin to the email channel's
        // LoginPresenter instead of signing in by token, so no result arrives yet.
        stored.loginType = LoginType.HYDRA_EMAIL;
        stored.token = "";
        loader.userStore().save(stored);
        api.autoLogin(loginCallback());
        ActivityController<MpayActivity> email = follow(follow(game).get());
        assertEquals(User.LOGIN_TYPE_HYDRA_EMAIL, email.get().getIntent().getIntExtra(MpayActivity.CHANNEL_LOGIN_TYPE, 0));
        assertTrue(email.get().getHandler() instanceof LoginPresenter);
        assertTrue(results.isEmpty());
    }
}
