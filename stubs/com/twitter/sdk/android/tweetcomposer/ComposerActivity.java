/*
 * Stand-in for Twitter Kit's in-app ComposerActivity. It shows the image (through Picasso, as the
 * kit does) and posts the tweet at once as the session's user: the image through media/upload,
 * then statuses/update. Then it broadcasts UPLOAD_SUCCESS or UPLOAD_FAILURE, as the kit's upload
 * service does, and closes.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import org.json.JSONObject;

import java.io.InputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class ComposerActivity extends Activity {
    public static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    public static final String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
    static final String EXTRA_TEXT = "EXTRA_TEXT";
    static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";
    static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    static final String EXTRA_USER_NAME = "EXTRA_USER_NAME";
    static final String EXTRA_TOKEN = "EXTRA_TOKEN";
    static final String EXTRA_SECRET = "EXTRA_SECRET";
    private static final String TAG = "TweetComposer";

    interface UploadService {
        @FormUrlEncoded
        @POST("1.1/media/upload.json")
        Call<ResponseBody> upload(@Field("media_data") String mediaData);

        @FormUrlEncoded
        @POST("1.1/statuses/update.json")
        Call<ResponseBody> update(@Field("status") String status, @Field("media_ids") String mediaIds);
    }

    private static class UploadClient extends TwitterApiClient {
        UploadClient(TwitterSession session) {
            super(session);
        }

        UploadService uploadService() {
            return getService(UploadService.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        final Uri imageUri = intent.getParcelableExtra(EXTRA_IMAGE_URI);
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        if (imageUri != null) {
            Picasso.with(this).load(imageUri).into(imageView);
        }
        TwitterSession session = new TwitterSession(new TwitterAuthToken(intent.getStringExtra(EXTRA_TOKEN),
                intent.getStringExtra(EXTRA_SECRET)), intent.getLongExtra(EXTRA_USER_ID, 0),
                intent.getStringExtra(EXTRA_USER_NAME));
        final UploadService service = new UploadClient(session).uploadService();
        new Thread(() -> {
            boolean posted = post(service, intent.getStringExtra(EXTRA_TEXT), imageUri);
            sendBroadcast(new Intent(posted ? UPLOAD_SUCCESS : UPLOAD_FAILURE).setPackage(getPackageName()));
            runOnUiThread(this::finish);
        }).start();
    }

    private boolean post(UploadService service, String text, Uri imageUri) {
        try {
            String mediaIds = null;
            if (imageUri != null) {
                byte[] image;
                try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                    image = in.readAllBytes();
                }
                Response<ResponseBody> uploaded = service.upload(Base64.encodeToString(image, Base64.NO_WRAP)).execute();
                if (!uploaded.isSuccessful()) {
                    return false;
                }
                mediaIds = new JSONObject(uploaded.body().string()).getString("media_id_string");
            }
            return service.update(text, mediaIds).execute().isSuccessful();
        } catch (Exception e) {
            Log.w(TAG, "tweet not posted: " + e);
            return false;
        }
    }

    public static class Builder {
        private final Intent intent;

        /**
         * Twitter Kit's builder throws IllegalArgumentException for a null context; this one makes
         * no such check.
         */
        public Builder(Context context) {
            intent = new Intent(context, ComposerActivity.class);
        }

        public Builder text(String text) {
            intent.putExtra(EXTRA_TEXT, text);
            return this;
        }

        public Builder image(Uri imageUri) {
            intent.putExtra(EXTRA_IMAGE_URI, imageUri);
            return this;
        }

        /**
         * Twitter Kit refuses a null session here with IllegalArgumentException; here the getter
         * calls on it throw a NullPointerException instead.
         */
        public Builder session(TwitterSession session) {
            intent.putExtra(EXTRA_USER_ID, session.getUserId()).putExtra(EXTRA_USER_NAME, session.getUserName())
                    .putExtra(EXTRA_TOKEN, session.getAuthToken().token).putExtra(EXTRA_SECRET, session.getAuthToken().secret);
            return this;
        }

        /**
         * Hands back the intent even when no session was set, where Twitter Kit's createIntent
         * throws IllegalStateException.
         */
        public Intent createIntent() {
            return intent;
        }
    }
}
