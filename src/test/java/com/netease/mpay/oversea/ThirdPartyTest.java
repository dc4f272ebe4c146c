/*
 * Checks the third-party credential calls isThirdPartyAuthValid, getThirdPartyCredentials,
 * getThirdPartyCredentialsInfo and loginThirdApi. Both callbacks append a line to the shared
 * results list, so each test compares that list with the expected order of answers. signInOnScreen
 * handles login types whose sign-in starts another activity. It waits until the page starts that
 * activity for a result, then either runs LineGameLoginActivity for real or answers the request
 * directly with RESULT_OK. loginThirdApi starts the same activity from the game activity, and
 * runLineGamePage drives it there too.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.netease.mpay.oversea.thirdapi.LineGameLoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Set;

import standin.server.AccountRoutes;

/** The third-party credentials of the signed-in player's bound channels. */
public class ThirdPartyTest extends SignedInTestBase {

    /**
     * Records the result code and the valid flag as one line.
     */
    private final CheckApiAuthCallback checkCallback = (code, valid) -> results.add("valid " + code + " " + valid);

    private final SyncApiAuthCallback syncCallback = new SyncApiAuthCallback() {
        @Override
        public void onSuccess(String uid, String token, Set<String> scopes) {
            // Records only whether the token is non-empty, so the token text itself never has to
            // match.
            results.add("credentials " + uid + " " + !token.isEmpty());
        }

        @Override
        public void onFailure(int code) {
            results.add("no credentials " + code);
        }
    };

    /** The screen the page started last (a sign-in SDK's own, or the SDK's LINE Game page). */
    private static Intent startedScreen(Activity page) {
        // The one-element array lets the lambda keep the matched request, and the test polls until
        // the page has started an activity for a result.
        ShadowActivity.IntentForResult[] screen = new ShadowActivity.IntentForResult[1];
        await(() -> (screen[0] = shadowOf(page).getNextStartedActivityForResult()) != null);
        return screen[0].intent;
    }

    /** Runs the SDK's LINE Game page and hands its result back to the page that started it. */
    private static void runLineGamePage(Activity from) {
        Intent intent = startedScreen(from);
        // Builds the activity from the same intent and runs it through setup; the test then waits
        // until it finishes by itself.
        ActivityController<LineGameLoginActivity> line = Robolectric.buildActivity(LineGameLoginActivity.class, intent).setup();
        await(() -> line.get().isFinishing());
        // Hands the activity's result code and data back to the starting activity, as
        // onActivityResult would. The idle call then runs the work this queues on the main looper.
        shadowOf(from).receiveResult(intent, shadowOf(line.get()).getResultCode(), shadowOf(line.get()).getResultIntent());
        idle();
    }

    /** channelLogin(type) for a sign-in that shows a screen: the player signs in there. */
    private User signInOnScreen(int loginType) throws Exception {
        results.clear();
        api.channelLogin(loginType, loginCallback());
        ActivityController<MpayActivity> page = follow(game);
        confirmDialog();
        // Only LOGIN_TYPE_LINE_GAME runs a real activity; any other type's screen is answered
        // right away.
        if (loginType == User.LOGIN_TYPE_LINE_GAME) {
            runLineGamePage(page.get());
        } else {
            Intent screen = startedScreen(page.get());
            // Answers with RESULT_OK and uses the request intent itself as the result data.
            shadowOf(page.get()).receiveResult(screen, Activity.RESULT_OK, screen);
        }
        return signedIn(page);
    }

    @Test
    public void credentialsNeedASignedInPlayerWithThatChannelBoundAndChecked() throws Exception {
        api.isThirdPartyAuthValid(User.LOGIN_TYPE_HUAWEI, checkCallback);
        api.getThirdPartyCredentials(User.LOGIN_TYPE_HUAWEI, syncCallback);
        api.loginThirdApi(User.LOGIN_TYPE_LINE_GAME, syncCallback);
        // Before anyone signs in, the check reports 301 with false, and both credential calls fail
        // with 201.
        assertEquals(List.of("valid 301 false", "no credentials 201", "no credentials 201"), results);
        signIn();
        api.isThirdPartyAuthValid(User.LOGIN_TYPE_HUAWEI, checkCallback);
        api.getThirdPartyCredentials(User.LOGIN_TYPE_HUAWEI, syncCallback);
        // getThirdPartyCredentialsInfo returns its JSON text directly instead of through a
        // callback.
        assertEquals("{\"id\":\"0\"}", api.getThirdPartyCredentialsInfo(User.LOGIN_TYPE_LINE_GAME));
        // The guest channel is bound but has no credentials to check or hand out.
        api.isThirdPartyAuthValid(User.LOGIN_TYPE_GUEST, checkCallback);
        api.getThirdPartyCredentials(User.LOGIN_TYPE_GUEST, syncCallback);
        api.loginThirdApi(User.LOGIN_TYPE_GUEST, syncCallback);
        // After the guest sign-in, the answers for LOGIN_TYPE_HUAWEI change to 302 and 202.
        // LOGIN_TYPE_GUEST gives 304, then 205 from both credential calls.
        assertEquals(List.of("valid 302 false", "no credentials 202", "valid 304 false", "no credentials 205",
                "no credentials 205"), results);
    }

    @Test
    public void huaweiCredentialsComeFromItsSilentSignIn() throws Exception {
        signInOnScreen(User.LOGIN_TYPE_HUAWEI);
        // A true return only means the request started; the answer comes back asynchronously,
        // which is why the test waits for it.
        assertTrue(api.isThirdPartyAuthValid(User.LOGIN_TYPE_HUAWEI, checkCallback));
        await(() -> !results.isEmpty());
        assertEquals(List.of("valid 300 true"), results);
        results.clear();
        assertTrue(api.getThirdPartyCredentials(User.LOGIN_TYPE_HUAWEI, syncCallback));
        await(() -> !results.isEmpty());
        // Only the start of the reported uid is checked.
        assertTrue(results.toString(), results.get(0).startsWith("credentials MDFAM"));
    }

    @Test
    public void lineGameAccountAndSignInComeFromTheLineGameSdk() throws Exception {
        // initLineGame has to succeed before the LINE_GAME sign-in can run.
        assertTrue(MpayOverseaApi.initLineGame(game));
        User player = signInOnScreen(User.LOGIN_TYPE_LINE_GAME);
        // Reads the first LINE_GAME binding that the server keeps for this player.
        String lineId = AccountRoutes.users.get(player.uid).bindings.get(User.LOGIN_TYPE_LINE_GAME).get(0);
        String info = api.getThirdPartyCredentialsInfo(User.LOGIN_TYPE_LINE_GAME);
        // The id in the info JSON must appear inside the bound id on the server.
        assertTrue(info + " " + lineId, lineId.contains(new JSONObject(info).getString("id")));
        assertTrue(api.loginThirdApi(User.LOGIN_TYPE_LINE_GAME, syncCallback));
        // loginThirdApi starts the activity from the game activity, not from an SDK page, so the
        // result is handed back to game.
        runLineGamePage(game);
        await(() -> !results.isEmpty());
        // The uid in the credentials equals the id from getThirdPartyCredentialsInfo, and the
        // token is non-empty.
        assertEquals(List.of("credentials " + new JSONObject(info).getString("id") + " true"), results);
    }
}
