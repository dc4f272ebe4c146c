/*
 * Shows the closing confirmation of an e-mail flow and returns the stored session to the caller.
 * The tip text depends on the tab name in the page's params. The confirm button reads the
 * AccountSession held in EmailLoginParams, unwinds the stack to the flow's title and reports
 * success with the session's account id and access token.
 */
package com.netease.mpay.oversea.account.email;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.login.email.EmailLoginParams;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.widget.SafeClickListener;

public class EmailLoginResultFragment extends BasePage {
    private SkinManager resources;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        resources = SkinManager.getInstance();
        View view = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__hydra_email_login_result, container, false);

        TextView text = (TextView) view.findViewById(resources.mapResourceId(R.id.netease_mpay_oversea__tips));
        // arriving from the new-password page means a password reset finished
        if (pageInfo.tabName.equals("hydra_email_password_new"))
            text.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_reset_success));
        else
            text.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_success));

        Button confirm = (Button) view.findViewById(resources.mapResourceId(R.id.netease_mpay_oversea__positive_button));
        confirm.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // The session is the one copied from the previous page's params when this page was
                // built. newResultPage takes it from preParams.getLoginInfo(), so it has to be set
                // before this page exists. The session is read before backTo runs.
                AccountSession lastLoginInfo = ((EmailLoginParams) pageInfo).getLoginInfo();
                pageManager.backTo(((EmailLoginParams) pageInfo).getTitle());
                ((EmailLoginParams) pageInfo).getHandler().onSuccess(lastLoginInfo.accountId, lastLoginInfo.accessToken, null);
            }
        });
        return view;
    }

    @Override
    public String getPageName() {
        // This page reports no page name.
        return null;
    }
}
