package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.server.AccountRoutes;

/** openFeedback() and uploadEmail(): the player's feedback reaches the account server. */
public class FeedbackTest extends SignedInTestBase {

    /**
     * Each outcome is a single line, so a test can compare the whole list: a repeated or extra
     * callback would break the equality checks.
     */
    private final FeedbackCallback feedbackCallback = new FeedbackCallback() {
        @Override
        public void onSuccess() {
            results.add("feedback sent");
        }

        @Override
        public void onFailure() {
            results.add("feedback failed");
        }
    };

    private ActivityController<MpayActivity> openFeedback() {
        api.openFeedback(feedbackCallback);
        ActivityController<MpayActivity> page = follow(game);
        // Waiting until the page has its handler means the input and buttons exist before submit
        // types into them.
        await(() -> page.get().getHandler() != null);
        return page;
    }

    private static void submit(MpayActivity page, String text) {
        ((EditText) page.findViewById(R.id.netease_mpay_oversea__input)).setText(text);
        // The click first advances the looper past the SDK's double-click guard, so submit works
        // even right after the page opened.
        click(page.findViewById(R.id.netease_mpay_oversea__submit));
    }

    @Test
    public void feedbackPageSendsThePlayersEmail() throws Exception {
        User player = signIn();
        ActivityController<MpayActivity> page = openFeedback();
        submit(page.get(), "player@example.com");
        // The server's answer posts back to the main looper, so the test polls instead of
        // asserting right after the click.
        await(() -> !results.isEmpty());
        assertEquals(List.of("feedback sent"), results);
        assertEquals(player.uid, AccountRoutes.feedback.get(0).getString("user_id"));
        assertEquals("player@example.com", AccountRoutes.feedback.get(0).getString("content"));
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void feedbackPageKeepsAWrongEmailAndSkippingFails() throws Exception {
        // With no session the failure arrives synchronously, and results holds it without any
        // wait.
        api.openFeedback(feedbackCallback);
        assertEquals(List.of("feedback failed"), results);
        // signIn clears results, so the single failure line checked later comes from skip, not
        // from the first call.
        signIn();
        ActivityController<MpayActivity> page = openFeedback();
        submit(page.get(), "not an e-mail");
        // A text that is not an e-mail leaves the page open and makes no callback.
        assertFalse(page.get().isFinishing());
        click(page.get().findViewById(R.id.netease_mpay_oversea__skip));
        assertEquals(List.of("feedback failed"), results);
        assertTrue(page.get().isFinishing() && AccountRoutes.feedback.isEmpty());
    }

    @Test
    public void uploadEmailSendsForTheSignedInPlayer() throws Exception {
        // uploadEmail returns its code directly, and the server already holds the entry when it
        // returns, because the check after SUCCESS does not wait.
        assertEquals(MpayFeedbackResult.ERR_REQUIRE_LOGIN, api.uploadEmail("player@example.com", null).code);
        User player = signIn();
        assertEquals(MpayFeedbackResult.ERR_INVALID_PARAMS, api.uploadEmail("", null).code);
        assertEquals(MpayFeedbackResult.SUCCESS, api.uploadEmail("player@example.com", null).code);
        assertEquals(player.uid, AccountRoutes.feedback.get(0).getString("user_id"));
        // The token stored on the client no longer matches the server's, so the same valid address
        // now gets ERR_LOGIN_FAILED.
        AccountRoutes.users.get(player.uid).token = "revoked";
        assertEquals(MpayFeedbackResult.ERR_LOGIN_FAILED, api.uploadEmail("player@example.com", null).code);
    }
}
