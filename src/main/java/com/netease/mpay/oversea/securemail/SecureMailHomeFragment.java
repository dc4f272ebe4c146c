/*
 * Builds the secure-mail home page. It loads the stored account for the current game id, shows the
 * bound security email if there is one, and lists the flow entries that suit that account in a
 * vertical list. One check, whether accountInfo has a non-empty securityEmail, drives three
 * things: the first entry (modify or setting), whether the unbind entry appears, and the page
 * name. Picking an entry hands its PageItem to the page manager, but the restore entry first
 * passes through a guest confirmation. accountInfo is assigned only in createView, so later reads
 * see whatever that call loaded.
 */
package com.netease.mpay.oversea.securemail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.data.model.LoginType;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.skin.SkinManager;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.trackers.Tracker;
import com.netease.mpay.oversea.ui.ConfirmDialog;
import com.netease.mpay.oversea.ui.page.BasePage;
import com.netease.mpay.oversea.ui.page.PageItem;
import com.netease.mpay.oversea.ui.select.DividerItemDecoration;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SafeClickListener;
import com.netease.mpay.oversea.widget.dialog.DialogBuilder;
import com.netease.mpay.oversea.widget.dialog.DialogCallback;

import java.util.ArrayList;

public class SecureMailHomeFragment extends BasePage {
    private AccountEntryAdapter adapter;
    /**
     * Account snapshot taken when the view is created. It may be null, and a null account is
     * treated the same as one with no bound email.
     */
    private AccountInfo2 accountInfo;
    private RecyclerView recyclerView;

    @Override
    public View createView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
        // The account is read once from the user store for this game id, so store changes after
        // this point appear only when the view is created again.
        AccountLoader accountLoader = new AccountLoader(activity, SdkContext.getInstance().getGameId());
        accountInfo = accountLoader.userStore().load();

        View view = SkinManager.getInstance().inflate(activity, R.layout.netease_mpay_oversea__security_mail_home, container, false);

        ImageView backButton = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_back));
        // Back returns to the previous page first and then records a "return" event against the
        // button's context.
        backButton.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                pageManager.back();
                Tracker.getInstance().trackEvent(backButton.getContext(), "return");
            }
        }.build());

        TextView titleView = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__title_bar_title));
        titleView.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail));

        TextView emailView = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__safe_mail));
        ArrayList<PageItem> pageItems = new ArrayList<>();
        // With a bound email, the address is shown and the first entry starts the modify flow
        // (111). Otherwise the email line is removed with GONE and the first entry starts the
        // setting flow (101).
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.securityEmail)) {
            emailView.setText(activity.getString(R.string.netease_mpay_oversea__safe_mail_current, accountInfo.securityEmail));
            pageItems.add(SecureMailSteps.createModifyStep(activity, loginData, new PageItem.OnItemSelectedListener() {
                @Override
                public void onItemSelected(PageItem pageItem) {
                    proceed(pageItem);
                }
            }));
        } else {
            emailView.setVisibility(View.GONE);
            pageItems.add(SecureMailSteps.createSettingStep(activity, loginData, new PageItem.OnItemSelectedListener() {
                @Override
                public void onItemSelected(PageItem pageItem) {
                    proceed(pageItem);
                }
            }));
        }
        // The restore entry (121) is added for every account, bound or not. It is the only entry
        // routed through checkGuestAndProceed.
        pageItems.add(SecureMailSteps.createRestoreStep(activity, loginData,
                new PageItem.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(final PageItem pageItem) {
                        checkGuestAndProceed(pageItem);
                    }
                }));
        // Unbind (131) is offered only when an email is bound. An unbound account sees two entries
        // (setting, restore) and a bound one sees three (modify, restore, unbind).
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.securityEmail)) {
            pageItems.add(SecureMailSteps.createUnbindStep(activity, loginData, new PageItem.OnItemSelectedListener() {
                @Override
                public void onItemSelected(PageItem pageItem) {
                    proceed(pageItem);
                }
            }));
        }

        recyclerView = view.findViewById(SkinManager.getInstance().mapResourceId(R.id.netease_mpay_oversea__safe_mail_items));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        // One skin-mapped padding value is passed twice to the divider decoration.
        int padding = activity.getResources().getDimensionPixelSize(SkinManager.getInstance().mapResourceId(R.dimen.netease_mpay_oversea__padding_4));
        recyclerView.addItemDecoration(new DividerItemDecoration(1, padding, padding));
        // The adapter receives the entries in the order added above, and that order is the
        // on-screen order.
        adapter = new AccountEntryAdapter(activity, pageItems);
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * A null account and any non-guest account go straight to proceed. A guest opens
     * ConfirmDialog, and the entry opens only from its onConfirm.
     */
    private void checkGuestAndProceed(final PageItem pageItem) {
        // 游客账号需先经过确认流程
        if (accountInfo != null && (LoginType.GUEST == accountInfo.loginType || LoginType.GUEST.getCode() == accountInfo.loginType.getCode())) {
            // The loading dialog is shown before the confirm dialog and dismissed in all three
            // callbacks, so it never outlives a cancel, an error or a confirm.
            LoadingDialog.getInstance().show(activity);
            new ConfirmDialog().show(activity, SdkContext.getInstance().getGameId(), loginData.request,
                    accountInfo, new ConfirmDialog.ConfirmCallback() {
                        @Override
                        public void onCancel() {
                            LoadingDialog.getInstance().dismiss();
                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            LoadingDialog.getInstance().dismiss();
                            // The error dialog is built only while the activity is alive and not
                            // finishing, because showing a dialog on a finishing activity fails.
                            // Its confirm callback is empty, so closing it leaves the user on this
                            // page.
                            if (activity != null && !activity.isFinishing()) {
                                DialogBuilder.create(activity, errorInfo, new DialogCallback() {
                                    @Override
                                    public void onConfirm() {

                                    }
                                }).show();
                            }
                        }

                        @Override
                        public void onConfirm() {
                            LoadingDialog.getInstance().dismiss();
                            proceed(pageItem);
                        }
                    });
        } else {
            proceed(pageItem);
        }
    }

    /**
     * Every entry, guest-confirmed or not, ends here by switching the page manager to the selected
     * item.
     */
    private void proceed(PageItem pageItem) {
        pageManager.switchTo(pageItem);
    }

    @Override
    public String getPageName() {
        // Uses the same email check that chose the entries, so each of the two names corresponds
        // to one of the two entry sets.
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.securityEmail)) {
            return "backup_email_set";
        } else {
            return "backup_email_unset";
        }
    }
}
