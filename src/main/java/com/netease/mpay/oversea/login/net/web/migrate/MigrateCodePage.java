package com.netease.mpay.oversea.login.net.web.migrate;

import android.app.Activity;
import android.net.Uri;

import com.netease.mpay.oversea.net.RequestRunner;
import com.netease.mpay.oversea.storage.model.AccountInfo2;

/**
 * The account server's page that shows a migrate code for the signed-in account, which lets the
 * player take the account to another device.
 */
public class MigrateCodePage {

    /** The page's address on the account server's current host. */
    public static String build(Activity activity, String gameId, String deviceId, AccountInfo2 account) {
        // account must not be null, unlike in VerifyWebHelper. Its user id and token go into the
        // query as they are.
        return Uri.parse(RequestRunner.getHost() + "/api/games/migrate_code").buildUpon()
                .appendQueryParameter("game_id", gameId)
                .appendQueryParameter("device_id", deviceId)
                .appendQueryParameter("user_id", account.userId)
                .appendQueryParameter("token", account.token)
                .build().toString();
    }
}
