package com.netease.mpay.oversea.net;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.context.SdkSettings;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.http.api.ApiRequest;
import com.netease.mpay.oversea.http.request.HttpClient;
import com.netease.mpay.oversea.http.request.HttpConstants;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.login.ErrorException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an account-server request to the current host (the speed test's best host when there is
 * one, else the host the game set) with the game's common params, and parses the JSON answer.
 * A status other than 200 carries {"code", "reason", "login_types"} and is thrown as an
 * ErrorException; a failed exchange or an answer that is not JSON is a network error (10004).
 */
public class RequestRunner<T> {
    private final Context context;
    private final String gameId;

    public RequestRunner(Context context, String gameId) {
        this.context = context;
        this.gameId = gameId;
    }

    /** The account server's current host. */
    public static String getHost() {
        SdkSettings settings = SdkContext.getSettings();
        // A null or empty bestHost falls back to the host the game set.
        return TextUtils.isEmpty(settings.bestHost) ? settings.host : settings.bestHost;
    }

    public T execute(ApiRequest<T> request) throws ApiException2 {
        String host = getHost();
        // These go with every request, so each request adds only its own fields.
        ArrayList<RequestParam> common = new ArrayList<>();
        common.add(new StringParam("game_id", gameId));
        common.add(new StringParam("app_channel", SdkContext.getInstance().getAppChannel()));
        common.add(new StringParam("lang", SdkContext.getInstance().getLanguage().getLanguageRegion()));
        try {
            HttpClient.HttpResponse response = HttpClient.send(request.method, host + request.path, null, common,
                    request.params(context), HttpConstants.CONNECT_TIMEOUT, HttpConstants.READ_TIMEOUT);
            // The body is parsed before the status is checked, so an error answer that is not JSON
            // also counts as a network error.
            JSONObject json = new JSONObject(new String(response.body, StandardCharsets.UTF_8));
            if (response.httpCode != 200) {
                // An error answer without a code gets 10001, the code mapErrorCode gives to
                // unknown SDK codes.
                int code = json.optInt("code", 10001);
                ErrorInfo error = new ErrorInfo(code, json.optString("reason", null));
                // login_types is optional. A non-integer entry makes getInt throw, and the whole
                // answer then becomes a network error.
                JSONArray types = json.optJSONArray("login_types");
                for (int i = 0; types != null && i < types.length(); i++) {
                    error.loginTypes.add(types.getInt(i));
                }
                // ErrorException is not caught by the catch below, so it leaves execute as thrown.
                throw new ErrorException(code, error);
            }
            return request.parse(context, json);
        } catch (HttpClient.HttpException | JSONException e) {
            // Callers see only NETWORK_ERROR, with no message and no cause.
            throw new ApiException2(new ErrorInfo(ErrorInfo.NETWORK_ERROR, null));
        }
    }
}
