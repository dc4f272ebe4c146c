/*
 * Syncs role info off the UI thread: run hashes the role info, loads the stored device, and posts
 * the device, user, token, role id and role info through RequestRunner. It then reports either the
 * answered role id or the error's code and message to the UploadCallback, both with the same hash.
 */
package com.netease.mpay.oversea.request;

import android.app.Activity;
import android.content.Context;

import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.data.codec.ByteCodec;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.http.api.ApiRequest;
import com.netease.mpay.oversea.http.request.RequestParam;
import com.netease.mpay.oversea.http.request.StringParam;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.net.RequestRunner;
import com.netease.mpay.oversea.request.response.RoleInfoResponse;
import com.netease.mpay.oversea.storage.model.AccountInfo;
import com.netease.mpay.oversea.storage.model.AccountInfo2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A background thread that sends a user's role info to the account server
 * (POST /api/games/role_info) and reports on that thread, with the MD5 hash of the role info.
 */
public class RoleInfoUploader extends Thread {

    /**
     * Both methods run on the uploader thread, so a caller that touches views must switch threads
     * itself.
     */
    public interface UploadCallback {
        void onUploadSuccess(RoleInfoResponse response, String hash);

        void onUploadFailure(int errorCode, String message, String hash);
    }

    private final Activity activity;
    private final String gameId;
    private final AccountInfo2 account;
    private final String roleId;
    private final String roleInfo;
    private final UploadCallback callback;

    public RoleInfoUploader(Activity activity, String gameId, AccountInfo2 account, String roleId, String roleInfo, UploadCallback callback) {
        this.activity = activity;
        this.gameId = gameId;
        this.account = account;
        this.roleId = roleId;
        this.roleInfo = roleInfo;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The hash is taken before the request so that success and failure both carry it; roleInfo
        // must not be null, or getBytes throws before any callback runs.
        String hash = ByteCodec.toHex(ByteCodec.digest(roleInfo.getBytes(StandardCharsets.UTF_8)));
        AccountInfo device = new AccountLoader(activity, gameId).deviceStore().load();
        // With no stored device the id is null and the request is still sent.
        final String deviceId = device == null ? null : device.deviceId;
        // Only ApiException2 is caught, so a non-200 answer (thrown as ErrorException) and a
        // network failure both reach onUploadFailure.
        try {
            RoleInfoResponse response = new RequestRunner<RoleInfoResponse>(activity, gameId).execute(new ApiRequest<RoleInfoResponse>(1, "/api/games/role_info") {
                @Override
                protected ArrayList<RequestParam> buildParams(Context context) {
                    ArrayList<RequestParam> params = new ArrayList<>();
                    params.add(new StringParam("device_id", deviceId));
                    params.add(new StringParam("user_id", account.userId));
                    params.add(new StringParam("token", account.token));
                    params.add(new StringParam("role_id", roleId));
                    params.add(new StringParam("role_info", roleInfo));
                    return params;
                }

                @Override
                protected RoleInfoResponse parseResponse(Context context, JSONObject response) throws JSONException {
                    return new RoleInfoResponse(response.getString("role_id"));
                }
            });
            callback.onUploadSuccess(response, hash);
        } catch (ApiException2 e) {
            ErrorInfo error = e.getErrorInfo();
            // Reports the error's own code; RequestRunner builds each exception with the same code
            // as its reason, so the two match, including NETWORK_ERROR for a failed exchange.
            callback.onUploadFailure(error.code, error.message, hash);
        }
    }
}
