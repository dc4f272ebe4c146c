/*
 * Looks up the public id of the account that owns a given credential by requesting
 * /accounts/{authType}/{authId} with no body. The reply is parsed by PublicIdResult.
 */
package com.netease.mpay.oversea.account.api;

import android.app.Activity;

import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.http.request.HttpClient;

import org.json.JSONException;

public class PublicIdRequest extends ApiRequest<PublicIdResult> {
    public PublicIdRequest(String apiBase, String apiKey, String authId, String authType) {
        // Both parts are joined unchanged; for example type google and id 7 give
        // /accounts/google/7.
        super(apiBase, apiKey, "/accounts/" + authType + "/" + authId);
    }

    @Override
    public PublicIdResult parseResponse(Activity activity, HttpClient.HttpResponse response) throws
            ApiException2, JSONException {
        return PublicIdResult.parsePublicId(new String(response.body));
    }

    @Override
    public int getMethod() {
        return 0;
    }
}
