/*
 * Hosts a single DMM sign-in as a transparent activity. login starts it for a result, and onCreate
 * either returns a token the DMM SDK still keeps or runs the SDK's login. Every outcome ends in
 * finishWithToken or finishWithError, which set the result intent and finish. The static getters
 * read the token or error message back out of that intent.
 */
package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.dmm.android.sdk.olgid.DmmOlgId;
import com.dmm.android.sdk.olgid.DmmOlgIdLoginListener;
import com.netease.mpay.oversea.MpayOverseaApplication;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login.ChannelSupport;

/**
 * Invisible activity that runs one DMM OLG-ID login and finishes with RESULT_OK and the token, or
 * RESULT_CANCELED and a message. DmmThirdApi reads the result in onActivityResult.
 */
public class DMMLoginActivity extends Activity {
    public static final int REQUEST_CODE = 106;
    /**
     * These are intent extra keys; the two result keys are read back only through getLoginToken
     * and getErrorMsg.
     */
    private static final String EXTRA_USE_STORED_SESSION = "use_stored_session";
    private static final String RESULT_TOKEN = "token";
    private static final String RESULT_ERROR_MSG = "error_msg";

    /**
     * With useStoredSession the token of a DMM session that is still kept is returned without a
     * new login.
     */
    public static void login(Activity activity, boolean useStoredSession) {
        Intent intent = new Intent(activity, DMMLoginActivity.class);
        intent.putExtra(EXTRA_USE_STORED_SESSION, useStoredSession);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static String getLoginToken(Intent data) {
        // Returns null when no result intent came back or it holds no token, as on every
        // RESULT_CANCELED path.
        return data == null ? null : data.getStringExtra(RESULT_TOKEN);
    }

    public static String getErrorMsg(Intent data) {
        return data == null ? null : data.getStringExtra(RESULT_ERROR_MSG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // A colour of 0 is fully transparent, so only the loading layout shows over the
            // calling screen.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        setContentView(R.layout.netease_mpay_oversea__loading_layout);

        if (!ChannelSupport.isDmmAvailable(this)) {
            finishWithError("DMM is not available");
            return;
        }
        DmmOlgId dmm = DmmOlgId.getInstance();
        String storedToken = dmm.getAccessToken();
        // The stored token is used only when the caller asked for it and it is non-empty;
        // otherwise a fresh login runs.
        if (getIntent().getBooleanExtra(EXTRA_USE_STORED_SESSION, false) && !TextUtils.isEmpty(storedToken)) {
            finishWithToken(storedToken);
            return;
        }
        // Initialises the SDK with the app's DMM keys when the host's Application did not.
        MpayOverseaApplication.onCreate(getApplicationContext());
        dmm.login(this, new DmmOlgIdLoginListener() {
            @Override
            public void onSuccess(String accessToken) {
                finishWithToken(accessToken);
            }

            @Override
            public void onCancel() {
                // A cancel is reported like an error, with the message "cancel", so callers can
                // tell the two apart only by that text.
                finishWithError("cancel");
            }

            @Override
            public void onError(String message) {
                finishWithError(message);
            }
        });
    }

    private void finishWithToken(String token) {
        Intent data = new Intent();
        data.putExtra(RESULT_TOKEN, token);
        // The result must be set before finish for the calling activity to receive it in
        // onActivityResult.
        setResult(RESULT_OK, data);
        finish();
    }

    private void finishWithError(String message) {
        Intent data = new Intent();
        data.putExtra(RESULT_ERROR_MSG, message);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
