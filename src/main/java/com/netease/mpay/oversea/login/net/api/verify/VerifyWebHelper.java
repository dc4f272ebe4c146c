package com.netease.mpay.oversea.login.net.api.verify;

import android.app.Activity;
import android.net.Uri;

import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.net.RequestRunner;
import com.netease.mpay.oversea.storage.model.AccountInfo;
import com.netease.mpay.oversea.storage.model.AccountInfo2;

/**
 * The account server's page that checks the signed-in player after a login (the config's
 * verify_status), with the device and account it is for.
 */
public class VerifyWebHelper {

    /** The page's address on the account server's current host. */
    public static String getVerifyText(Activity activity, String gameId) {
        // The stores are read on each call, so the page gets whatever device and account are
        // stored at that moment.
        AccountLoader loader = new AccountLoader(activity, gameId);
        AccountInfo device = loader.deviceStore().load();
        AccountInfo2 account = loader.userStore().load();
        // A device or account not stored yet is sent as an empty field rather than left out.
        return Uri.parse(RequestRunner.getHost() + "/api/games/verify").buildUpon()
                .appendQueryParameter("game_id", gameId)
                .appendQueryParameter("device_id", device == null ? "" : device.deviceId)
                .appendQueryParameter("user_id", account == null ? "" : account.userId)
                .appendQueryParameter("token", account == null ? "" : account.token)
                .build().toString();
    }
}
