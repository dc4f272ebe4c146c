/*
 * Page whose whole view is the skinned loading layout, inflated against the container but returned
 * unattached to it. Its page name is null, so it has nothing to report under a page name.
 */
package com.netease.mpay.oversea.bind.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.ui.page.BasePage;

public class LoadingFragment extends BasePage {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__loading_layout, container, false);
    }

    @Override
    public String getPageName() {
        return null;
    }
}
