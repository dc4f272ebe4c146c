/*
 * Shows the last page of the email flow: a tip text chosen by the tab the page was opened for, and
 * one button that closes the flow. The button reads the session stored earlier on the shared
 * EmailLoginParams and, after unwinding the page stack, passes its account id and token to the
 * handler. A session must therefore be set on the params before this page's button is pressed.
 */
package com.netease.mpay.oversea.email;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.login.email.EmailLoginParams;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.widget.SafeClickListener;

public class EmailLoginResultFragment extends BasePage {
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__uc_hydra_email_login_result, container, false);

        TextView title = (TextView) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_title));
        title.setText(pageItem.text);

        TextView tips = (TextView) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__tips));
        // The tab "hydra_email_password_new" gets the reset-success text; any other tab gets the
        // general success text.
        if (pageInfo.tabName.equals("hydra_email_password_new")) {
            tips.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_reset_success));
        } else {
            tips.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_success));
        }

        Button button = (Button) view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__positive_button));
        // Bind requests relabel the button with the confirm text; otherwise the layout's own label
        // stays.
        if (LoginType.isBindType(loginData.request)) {
            button.setText(activity.getString(R.string.netease_mpay_oversea__lvu_confirm));
        }
        button.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                AccountSession session = ((EmailLoginParams) pageInfo).getLoginInfo();
                pageManager.backTo(((EmailLoginParams) pageInfo).getTitle());
                ((EmailLoginParams) pageInfo).getHandler().onSuccess(session.accountId, session.accessToken, null);
            }
        });

        return view;
    }

    @Override
    public String getPageName() {
        return null;
    }
}
