/*
 * Logs in through the twitter login channel tw and checks what it stores. UIN is the Twitter user
 * id, SESSION is a JSON object of OAuth Echo headers also copied to TWITTER_AUTH_INFO, and UEMAIL
 * is built from the user name. A cancelled sign-in reports 10 and leaves no login, and logout ends
 * both tw's login and the Twitter Kit session.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.signin.StandInAnswer;

public class TwitterLoginTest extends TwitterTestBase {

    @Test
    public void loginSetsTheUserIdAndTheOAuthEchoHeadersAsSession() throws Exception {
        initTwitter();
        // The consumer key set on TwitterCore is expected to be the one configured for the
        // channel.
        assertEquals("standin-twitter-key", TwitterCore.getInstance().getAuthConfig().getConsumerKey());
        loginTwitter();
        assertEquals(Integer.valueOf(0), codes.get(0));
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        assertEquals(String.valueOf(session.getUserId()), tw.getPropStr("UIN"));
        JSONObject echo = new JSONObject(tw.getPropStr("SESSION"));
        // The echo points the verifier at the verify_credentials endpoint, and the Authorization
        // header carries the session's token.
        assertTrue(echo.getString("X-Auth-Service-Provider").endsWith("/1.1/account/verify_credentials.json"));
        assertTrue(echo.getString("Authorization").contains("oauth_token=\"" + session.getAuthToken().token + "\""));
        assertEquals(echo.getString("Authorization"), echo.getString("X-Verify-Credentials-Authorization"));
        assertEquals(tw.getPropStr("SESSION"), sdk.getPropStr("TWITTER_AUTH_INFO"));
        // The email is expected to be the user name followed by "@example.com".
        assertEquals(session.getUserName() + "@example.com", sdk.getPropStr("UEMAIL"));
    }

    @Test
    public void aCancelledSignInReportsTen() throws Exception {
        initTwitter();
        // Arms a cancel in place of the success initTwitter set, so loginTwitter gets code 10.
        TwitterAuthClient.nextAnswer = StandInAnswer.CANCEL;
        loginTwitter();
        assertEquals(Integer.valueOf(10), codes.get(0));
        assertFalse(tw.hasLogin());
        assertNull(tw.getPropStr("UIN"));
    }

    @Test
    public void logoutEndsTheTwitterSession() throws Exception {
        initTwitter();
        loginTwitter();
        List<Integer> logouts = new CopyOnWriteArrayList<>();
        sdk.setLogoutListener(logouts::add, 1);
        tw.ntLogout();
        await(() -> !logouts.isEmpty());
        assertEquals(Integer.valueOf(0), logouts.get(0));
        assertFalse(tw.hasLogin());
        // Logout is expected to clear the Twitter Kit active session as well as tw's login state.
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
    }
}
