package com.netease.mpay.oversea.feedback.request;

import android.content.Context;

import com.netease.mpay.oversea.http.api.ApiRequest;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Sends a player's feedback (POST /api/games/feedback) for the signed-in account on this device.
 */
public class SubmitFeedbackRequest extends ApiRequest<Void> {
    private final String deviceId;
    private final String userId;
    private final String token;
    private final String content;

    public SubmitFeedbackRequest(String deviceId, String userId, String token, String content) {
        super(1, "/api/games/feedback");
        this.deviceId = deviceId;
        this.userId = userId;
        this.token = token;
        this.content = content;
    }

    @Override
    protected ArrayList<RequestParam> buildParams(Context context) {
        ArrayList<RequestParam> params = new ArrayList<>();
        params.add(new StringParam("device_id", deviceId));
        params.add(new StringParam("user_id", userId));
        params.add(new StringParam("token", token));
        params.add(new StringParam("content", content));
        return params;
    }

    @Override
    protected Void parseResponse(Context context, JSONObject response) {
        return null;
    }
}
