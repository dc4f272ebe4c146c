/*
 * The "new game" tab of the user center shows a tip and a button. Pressing the button launches a
 * separate guest-login screen whose result goes to the callback of this page's login data. It then
 * finishes the current activity, so the user center does not stay behind the new screen.
 */
package com.netease.mpay.oversea.usercenter.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.oversea.ActivityLauncher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.widget.SafeClickListener;

/**
 * The user center's "new game" tab: starts the game again on a new guest account. The guest
 * login runs in its own screen and reports to the game's callback; the user center closes.
 */
public class NewGamePage extends BasePage {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__new_game, container, false);
        TextView tips = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__tips));
        tips.setText(activity.getString(R.string.netease_mpay_oversea__login_new_guest_tips));
        view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__positive_button)).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                // The launch code is the guest type, while the login data marks the action as
                // START_NEW_GAME. This page's loginData callback is passed on, so the game hears
                // the outcome.
                ActivityLauncher.launchWithLoginType(activity, LoginType.GUEST.getCode(),
                        new TransmissionData.LoginData(com.netease.mpay.oversea.login.LoginType.START_NEW_GAME, loginData.getCallback()));
                // Called right after the launch, so the activity hosting the user center closes
                // and only the guest screen remains.
                flowHandler.finishActivity();
            }
        }.build());
        return view;
    }

    @Override
    public String getPageName() {
        // A fixed name, unlike DefaultPage, which takes its name from the page's key.
        return "new_game";
    }
}
