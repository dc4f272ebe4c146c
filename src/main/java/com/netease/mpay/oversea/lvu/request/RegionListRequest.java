/*
 * Fetches the selectable regions as a background task: the constructor takes the game id from
 * SdkContext, and requestData loads the device, sends its id through RequestRunner and turns the
 * regions array into LoginEntry objects inside the RegionListResult it returns.
 */
package com.netease.mpay.oversea.lvu.request;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.api.BaseTask;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.http.api.ApiRequest;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.lvu.LoginEntry;
import com.netease.mpay.oversea.lvu.model.RegionListResult;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.net.RequestRunner;
import com.netease.mpay.oversea.net.TaskCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the region list (GET /api/games/regions -> regions[{name, iso_code}]) in the game's
 * language.
 */
public class RegionListRequest extends BaseTask<RegionListResult> {

    public RegionListRequest(Activity activity, TaskCallback<RegionListResult> callback) {
        // No user id is passed, and the game id comes from the SDK context rather than from the
        // caller.
        super(activity, SdkContext.getInstance().getGameId(), null, callback);
    }

    @Override
    protected RegionListResult requestData(TaskContext taskContext) throws ApiException2 {
        // Read once here and captured as final for the anonymous request below.
        final String deviceId = taskContext.fetchDevice().deviceId;
        return new RequestRunner<RegionListResult>(activity, sessionKey).execute(new ApiRequest<RegionListResult>(0, "/api/games/regions") {
            @Override
            protected ArrayList<RequestParam> buildParams(Context context) {
                ArrayList<RequestParam> params = new ArrayList<>();
                params.add(new StringParam("device_id", deviceId));
                return params;
            }

            @Override
            protected RegionListResult parseResponse(Context context, JSONObject response) throws JSONException {
                RegionListResult result = new RegionListResult();
                // A missing regions array throws JSONException; an empty one gives an empty list.
                JSONArray regions = response.getJSONArray("regions");
                for (int i = 0; i < regions.length(); i++) {
                    JSONObject region = regions.getJSONObject(i);
                    // Regions keep the server's order; an entry lacking name or iso_code fails the
                    // whole parse rather than being skipped.
                    result.regions.add(new LoginEntry(region.getString("name"), region.getString("iso_code")));
                }
                return result;
            }
        });
    }
}
