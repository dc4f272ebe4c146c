package com.netease.mpay.oversea.login.account.quest;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.data.model.LoginType;

/**
 * The sign-in web page of a channel that signs in on a page (Steam, PSN, inherit): the page the
 * game config gives for the channel, with the same fields a channel login sends (see LoginQuest).
 * The page signs the player in and hands the login answer back through the bridge (userLogin).
 */
public class LoginUrlQuest {

    public static class UrlParams {
        /** Null when the config names no page for the channel. */
        public static String build(Context context, String gameId, String deviceId, String originUserId, String bindUserId,
                                   String bindUserToken, com.netease.mpay.oversea.login.LoginType scene, LoginType loginType) {
            // The page is looked up per channel. An empty or missing entry means this channel has
            // no sign-in page, hence null.
            String page = SdkContext.getUserSettings().getUrl(loginType);
            if (TextUtils.isEmpty(page)) {
                return null;
            }
            // buildUpon keeps any query the configured page already has, and each appended value
            // is URL-encoded.
            Uri.Builder builder = Uri.parse(page).buildUpon()
                    .appendQueryParameter("game_id", gameId)
                    .appendQueryParameter("app_channel", SdkContext.getInstance().getAppChannel())
                    .appendQueryParameter("lang", SdkContext.getInstance().getLanguage().getLanguageRegion())
                    .appendQueryParameter("device_id", deviceId);
            // With no origin user the field is left out rather than sent empty.
            if (!TextUtils.isEmpty(originUserId)) {
                builder.appendQueryParameter("origin_user_id", originUserId);
            }
            // As in LoginQuest, the bind fields go only as a pair.
            if (!TextUtils.isEmpty(bindUserId) && !TextUtils.isEmpty(bindUserToken)) {
                builder.appendQueryParameter("bind_user_id", bindUserId).appendQueryParameter("bind_user_token", bindUserToken);
            }
            // Without a scene, or with a scene that has no action, the page gets no scene field.
            if (scene != null && !TextUtils.isEmpty(scene.action)) {
                builder.appendQueryParameter("scene", scene.action);
            }
            return builder.build().toString();
        }
    }
}
