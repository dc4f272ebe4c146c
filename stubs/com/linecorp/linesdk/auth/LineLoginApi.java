/*
 * Stand-in for the LINE SDK's LineLoginApi (and its login screen). The login intent already holds
 * the answer (the device's LINE user, the same one each time, and a token naming it, or a cancel);
 * the host returns it as the result data, and reading the result keeps the session for the
 * channel, which LineApiClient answers from. A test sets nextAnswer to CANCEL or FAIL to make the
 * next login answer so.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

import java.util.HashMap;
import java.util.Map;

import standin.signin.StandInAnswer;

public class LineLoginApi {
    private static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";

    public static StandInAnswer nextAnswer = StandInAnswer.SUCCESS;

    /**
     * Sessions live only in memory; the LINE SDK stores the token so that it outlasts a restart.
     */
    private static final Map<String, LineLoginResult> SESSIONS = new HashMap<>();
    /** The device's LINE user: the same one logs in again. */
    private static String deviceUserId;

    public static synchronized LineLoginResult session(String channelId) {
        return SESSIONS.get(channelId);
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        if (channelId == null || channelId.isEmpty()) {
            throw new IllegalArgumentException("channel id is empty");
        }
        StandInAnswer answer;
        synchronized (LineLoginApi.class) {
            answer = nextAnswer;
            nextAnswer = StandInAnswer.SUCCESS;
            if (deviceUserId == null) {
                deviceUserId = StandInAnswer.newId("U");
            }
        }
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("channel_id", channelId);
        intent.putExtra("response_code", answer == StandInAnswer.SUCCESS ? LineApiResponseCode.SUCCESS.name()
                : answer == StandInAnswer.CANCEL ? LineApiResponseCode.CANCEL.name() : LineApiResponseCode.INTERNAL_ERROR.name());
        if (answer == StandInAnswer.SUCCESS) {
            intent.putExtra("user_id", deviceUserId);
            intent.putExtra("access_token", StandInAnswer.newToken("line." + deviceUserId));
        }
        return intent;
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        String answer = data == null ? null : data.getStringExtra("response_code");
        // A null intent counts as a cancel here; the LINE SDK returns an internal error instead.
        if (answer == null) {
            // The screen was left without an answer.
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
        }
        LineApiResponseCode code = LineApiResponseCode.valueOf(answer);
        if (code != LineApiResponseCode.SUCCESS) {
            return new LineLoginResult(code, null, null);
        }
        LineLoginResult result = new LineLoginResult(code, new LineProfile(data.getStringExtra("user_id")),
                new LineCredential(new LineAccessToken(data.getStringExtra("access_token"))));
        synchronized (LineLoginApi.class) {
            SESSIONS.put(data.getStringExtra("channel_id"), result);
        }
        return result;
    }
}
