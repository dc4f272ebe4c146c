/*
 * Shows the last screen of a secure-mail flow. The title comes from pageInfo, and cacheId picks a
 * success message for setting (103), changing (115) or unbinding (133). Its confirm button returns
 * to the security_email page. getPageName maps the same three ids to tracking names.
 */
package com.netease.mpay.oversea.securemail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.widget.SafeClickListener;

public class SecurityResultFragment  extends BasePage {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__security_mail_result, container, false);
        TextView titleTv = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_title));

        titleTv.setText(pageInfo.text);
        TextView tips =  view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__tips));
       // Any other id leaves the layout's default tips text in place.
       switch (pageItem.cacheId){
           case 103: // 设置成功
               tips.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_setting_success));
               break;
           case 115: // 修改成功
               tips.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_edit_success));
               break;
           case 133: // 解绑成功
               tips.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_unbind_success));
               break;
       }
        Button positiveButton =  view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__positive_button));

        // Confirm always goes back to the security_email page, whichever flow ended here, and then
        // records the click.
        positiveButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                pageManager.switchByName("security_email");
                Tracker.getInstance().trackClick(positiveButton.getContext(), "confirm");
            }
        });
        return view;
    }

    @Override
    public String getPageName(){
        // A null pageItem gives null. Ids other than the three success pages give an empty string.
        if (pageItem == null) {
            return null;
        }
        switch (pageItem.cacheId){
            case 103:
                return "set_backup_email_success";
            case 133:
                return "unbind_backup_email_success";
            case 115:
                return "modify_backup_email_success";
            default:
                return "";
        }
    }
}
