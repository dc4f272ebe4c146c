/*
 * Base for the pages that a PageFragment hosts. create builds a subclass by reflection and wires
 * it to the activity, a new LoginFlowHandler, the PageManager and the game id. bindItem then
 * copies the login data and page config from a PageItem. The fragment forwards lifecycle, key,
 * touch, activity-result and show/hide calls to the hook methods, which do nothing here.
 * confirmThenRun asks the user to confirm an account before it runs an action.
 */
package com.netease.mpay.oversea.ui.page;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.account.model.AccountBindings;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.ui.LoginFlowHandler;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.util.ContextUtils;
import com.netease.mpay.oversea.widget.ConfirmDialog;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;

public abstract class BasePage {
    public PageInfo pageInfo;
    public PageItem pageItem;
    public TransmissionData.LoginData loginData;
    public LoginFlowHandler flowHandler;
    public PageManager pageManager;
    public String gameId;
    public Activity activity;

    /**
     * className must name a BasePage subclass with an accessible no-arg constructor. If the class
     * is missing, has no such constructor or is not a BasePage, the exception is printed and null
     * is returned. Any failure in the wiring steps below also returns null.
     */
    public static BasePage create(Activity activity, PageManager pageManager, String className) {
        BasePage page = null;
        try {
            page = (BasePage) Class.forName(className).newInstance();
            page.activity = activity;
            page.flowHandler = new LoginFlowHandler(activity);
            page.pageManager = pageManager;
            page.gameId = SdkContext.getInstance().getGameId();
            // applyLocale runs after all fields are set, so a failure here also discards the
            // half-built page.
            ContextUtils.applyLocale(activity);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return page;
    }

    /**
     * Must be called before the page's view is created, because loginData, pageInfo and pageItem
     * stay null until then. It returns this so it can be chained onto create.
     */
    public BasePage bindItem(PageItem item) {
        this.loginData = item.getLoginData();
        this.pageInfo = item.getPageConfig();
        this.pageItem = item;
        return this;
    }

    public abstract String getPageName();

    public void onActivityResult(int reqCode, int resultCode, Intent data) {
    }

    public void onKeyEvent(KeyEvent event) {
    }

    public void onTouchEvent(MotionEvent event) {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    /**
     * accountInfo must be non-null. If the user's saved bindings hold a nickname for this login
     * type, the dialog shows it; otherwise it shows the raw account string. action runs only from
     * the confirm button, and cancel just closes the dialog.
     */
    public final void confirmThenRun(final Runnable action, final AccountInfo2 accountInfo) {

        String chosenAccNickname = null;
        AccountBindings previousBindings = SdkContext.getUserSettings().getBindings(accountInfo.userId);
        if (previousBindings != null) {
            chosenAccNickname = previousBindings.getNickname(accountInfo.loginType);
        }
        ConfirmDialog.show(this.activity, accountInfo.loginType,
                chosenAccNickname != null ? chosenAccNickname : accountInfo.account, null,
                        activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                action.run();
                            }
                        },
                        activity.getString(R.string.netease_mpay_oversea__confirm_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
    }

    public void onDestroyPage() {

    }

    //onShow() 相应每个单独的tab在显示时内部应该执行的动作
    public void onShow() {

    }


    public void onHide() {

    }

    /**
     * Despite the name, the message is shown through a DialogBuilder dialog.
     */
    public void showToast(String msg) {
        DialogBuilder.create(this.activity, msg).show();
    }

    public void onResumePage() {}

    /**
     * PageFragment.onCreateView returns this view as the fragment's view.
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

}
