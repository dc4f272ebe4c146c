/*
 * Stand-in for Twitter Kit's TweetComposer: the intent that hands a tweet's text and image to the
 * Twitter app, whose activity result tells the caller how the share went.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {
    static final String TWITTER_PACKAGE = "com.twitter.android";

    private TweetComposer() {
    }

    public static class Builder {
        private String text;
        private Uri imageUri;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Intent createIntent() {
            // Unlike Twitter Kit, this gives no web intent when the Twitter app is missing.
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(TWITTER_PACKAGE).putExtra(Intent.EXTRA_TEXT, text);
            if (imageUri == null) {
                return intent.setType("text/plain");
            }
            return intent.setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, imageUri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
}
