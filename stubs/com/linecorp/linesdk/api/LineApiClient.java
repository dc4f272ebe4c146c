/*
 * Stand-in for the LINE SDK's LineApiClient: answers from the session LineLoginApi keeps for the
 * channel.
 */
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

public class LineApiClient {
    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    /**
     * With no session this gives null data rather than an error response, unlike the LINE SDK.
     */
    public LineApiResponse<LineProfile> getProfile() {
        LineLoginResult session = LineLoginApi.session(channelId);
        return new LineApiResponse<>(session == null ? null : session.getLineProfile());
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        LineLoginResult session = LineLoginApi.session(channelId);
        return new LineApiResponse<>(session == null ? null : session.getLineCredential().getAccessToken());
    }
}
