/*
 * Stand-in for the Facebook SDK's receiver of the token-expiry alarm: it drops the current token
 * once it has expired.
 */
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CurrentAccessTokenExpirationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && token.isExpired()) {
            AccessToken.setCurrentAccessToken(null);
        }
    }
}
