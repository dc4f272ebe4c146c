/*
 * Builds the message from optional tips, the channel's button label and the display name, then
 * shows it as an Alerter dialog with two buttons.
 */
package com.netease.mpay.oversea.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.ui.ChannelItem;

/**
 * A two-button question about one saved account: the tips, then the account's channel and name.
 */
public class ConfirmDialog {

    public static void show(Activity activity, LoginType channel, String displayName, String tips,
                            String positive, DialogInterface.OnClickListener positiveListener,
                            String negative, DialogInterface.OnClickListener negativeListener) {
        StringBuilder message = new StringBuilder();
        if (!TextUtils.isEmpty(tips)) {
            message.append(tips).append('\n');
        }
        if (channel != null && channel != LoginType.UNKNOWN) {
            // The label is taken from a freshly built channel button.
            message.append(ChannelItem.createChannelButton(activity, channel, false).getText()).append(": ");
        }
        if (!TextUtils.isEmpty(displayName)) {
            message.append(displayName);
        }
        // With tips "Remove?" and name "player1" but no channel, the text is "Remove?\nplayer1".
        // With tips alone, trim drops the trailing newline.
        Alerter.DialogBuilder.dialog(activity, message.toString().trim(), positive, positiveListener,
                negative, negativeListener).show();
    }
}
