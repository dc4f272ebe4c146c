/*
 * Shares through Twitter in three ways and checks the result the share listener puts in shared.
 * Without the Twitter app, the in-app ComposerActivity posts text and image to the REST routes.
 * With the app installed, a bitmap goes out as a FileProvider content uri and a 306 share opens a
 * profile link; both are started for result and finish through handleOnActivityResult. Without
 * init, a share is expected to fail.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

public class TwitterShareTest extends TwitterTestBase {

    @Test
    public void withoutTheTwitterAppTheInAppComposerPostsTextAndImage() throws Exception {
        initTwitter();
        // The image path must name a file that exists, so a few bytes are written to the app's
        // external files dir.
        File image = new File(host.getExternalFilesDir(null), "shot.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        ShareInfo info = new ShareInfo();
        info.setText("hello");
        info.setLink("https://game.example/");
        info.setImage(image.getPath());
        tw.ntShare(info);
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        // Robolectric only records the started intent, so the test builds ComposerActivity from
        // that intent and runs it.
        Robolectric.buildActivity(ComposerActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        await(() -> !shared.isEmpty());
        assertTrue(shared.get(0));
        JSONObject tweet = twitter.tweets().get(0);
        // The tweet text is the share text, a space and the link.
        assertEquals("hello https://game.example/", tweet.getString("text"));
        assertEquals(1, tweet.getJSONArray("media_ids").length());
    }

    @Test
    public void aBitmapGoesToTheTwitterAppThroughTheFileProvider() throws Exception {
        // A package "com.twitter.android" with version 9.0 makes the share go to the Twitter app
        // instead of the composer.
        installTwitterApp("9.0");
        initTwitter();
        ShareInfo info = new ShareInfo();
        info.setText("hi");
        info.setShareBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        tw.ntShare(info);
        await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sent = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("com.twitter.android", sent.intent.getPackage());
        Uri uri = sent.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The bitmap is expected to be saved as sdk-twitter-save.png under tw_images and handed
        // out through the file provider.
        assertEquals("content://com.netease.mpay.oversea.tw.fileprovider/tw_images/sdk-twitter-save.png", uri.toString());
        // The share completes only when the Twitter app's result comes back through the SDK's
        // activity result hook.
        sdk.handleOnActivityResult(sent.requestCode, Activity.RESULT_OK, new Intent());
        await(() -> !shared.isEmpty());
        assertTrue(shared.get(0));
    }

    @Test
    public void shareChannel306OpensTheProfileInTheTwitterApp() throws Exception {
        installTwitterApp("9.0");
        initTwitter();
        ShareInfo info = new ShareInfo();
        info.setShareChannel(306);
        info.setToUser("12345");
        // Called on the top-level SDK, which is expected to pass the share on to the twitter login
        // channel.
        sdk.ntShare(info);
        await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult sent = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("twitter://user?user_id=12345", sent.intent.getDataString());
        // Even a cancelled result counts as success when opening a profile.
        sdk.handleOnActivityResult(sent.requestCode, Activity.RESULT_CANCELED, null);
        await(() -> !shared.isEmpty());
        assertTrue(shared.get(0));
    }

    @Test
    public void aShareBeforeInitFails() throws Exception {
        ShareInfo info = new ShareInfo();
        info.setShareChannel(306);
        info.setToUser("12345");
        sdk.ntShare(info);
        await(() -> !shared.isEmpty());
        assertFalse(shared.get(0));
    }
}
