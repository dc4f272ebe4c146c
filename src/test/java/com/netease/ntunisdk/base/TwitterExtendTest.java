/*
 * Runs Twitter REST calls through ntExtendFunc on the twitter login channel and reads each answer
 * with reply, which waits for the extend callback string carrying the methodId. twitter holds the
 * users, tweets and follow graph that the calls query. initTwitter clears the active session and
 * arms a successful sign-in, so each call here signs in first.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import standin.signin.StandInAnswer;

public class TwitterExtendTest extends TwitterTestBase {

    @Test
    public void postStatusUpdateAnswersWithTheTweet() throws Exception {
        initTwitter();
        sdk.ntExtendFunc("{\"methodId\":\"postStatusUpdate\",\"status\":\"gg\"}");
        JSONObject reply = reply("postStatusUpdate");
        assertEquals("gg", reply.getString("text"));
        assertEquals(twitter.tweets().get(0).getString("id_str"), reply.getString("id_str"));
        // The session read here is the one made during this call, since initTwitter cleared the
        // previous one.
        long user = TwitterCore.getInstance().getSessionManager().getActiveSession().getUserId();
        assertEquals(user, reply.getJSONObject("user").getLong("id"));
    }

    @Test
    public void friendAndFollowerIdsComeFromTheFollowGraph() throws Exception {
        initTwitter();
        twitter.addUser(7, "alice");
        // follow(7, 8) and follow(9, 7) give alice the friend 8 and the follower 9; stringify_ids
        // turns the follower ids into strings, as "[\"9\"]" shows.
        twitter.follow(7, 8);
        twitter.follow(9, 7);
        sdk.ntExtendFunc("{\"methodId\":\"getFriendIds\",\"screen_name\":\"alice\"}");
        sdk.ntExtendFunc("{\"methodId\":\"getFollowerIds\",\"screen_name\":\"alice\",\"stringify_ids\":true}");
        assertEquals("[8]", reply("getFriendIds").getJSONArray("ids").toString());
        assertEquals("[\"9\"]", reply("getFollowerIds").getJSONArray("ids").toString());
    }

    @Test
    public void userLookupAnswersTheUsersAsResult() throws Exception {
        initTwitter();
        twitter.addUser(7, "alice");
        twitter.addUser(8, "bob");
        sdk.ntExtendFunc("{\"methodId\":\"getUserLookup\",\"ids\":\"7,8\"}");
        JSONArray users = reply("getUserLookup").getJSONArray("result");
        assertEquals(2, users.length());
        assertTrue(users.toString().contains("\"screen_name\":\"bob\""));
    }

    @Test
    public void aCancelledSignInOrARefusedCallAnswersAnError() throws Exception {
        initTwitter();
        // With the sign-in cancelled there is no session, so the call answers with this error text
        // instead of ids.
        TwitterAuthClient.nextAnswer = StandInAnswer.CANCEL;
        sdk.ntExtendFunc("{\"methodId\":\"getFriendIds\"}");
        assertEquals("twitter authorize error, no active session", reply("getFriendIds").getString("error"));
        // An unknown screen name is expected to come back as an error carrying the HTTP 404
        // status.
        sdk.ntExtendFunc("{\"methodId\":\"getUserLookup\",\"screen_name\":\"nobody\"}");
        assertTrue(reply("getUserLookup").getString("error").contains("404"));
    }
}
