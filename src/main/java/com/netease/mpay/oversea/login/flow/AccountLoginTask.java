/*
 * Fetches a user's bindings through UserInfoQuest, then reconciles them with the locally stored
 * account record before returning them. The returned AccountBindings is the same object that
 * applyAccountState changes in place, so the caller sees the filtered account types. The
 * reconciliation narrows account types to enabled, bound ones, picks a display account id,
 * refreshes an email session's verified flag, and rewrites the stored record. The record is
 * written only if the store still holds the same user.
 */
package com.netease.mpay.oversea.login.flow;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.oversea.context.SdkContext;
import com.netease.mpay.oversea.login2.AccountSession;
import com.netease.mpay.oversea.login2.LoginManager;
import com.netease.mpay.oversea.login.LoginType;
import com.netease.mpay.oversea.account.model.AccountBindings;
import com.netease.mpay.oversea.account.quest.UserInfoQuest;
import com.netease.mpay.oversea.net.ApiException2;
import com.netease.mpay.oversea.api.BaseTask;
import com.netease.mpay.oversea.error.ErrorInfo;
import com.netease.mpay.oversea.net.RequestRunner;
import com.netease.mpay.oversea.data.AccountLoader;
import com.netease.mpay.oversea.storage.model.AccountInfo2;
import com.netease.mpay.oversea.data.store.AccountManager;
import com.netease.mpay.oversea.widget.LoadingDialog;

import java.util.ArrayList;

public class AccountLoginTask extends BaseTask<AccountBindings> {
    private String account;
    private String credential;
    private LoginType loginAction;
    private com.netease.mpay.oversea.data.model.LoginType accountType;

    /**
     * needsLoading picks the shared LoadingDialog or the base class's showLoading, so a loader
     * shows at construction either way. A null accountType becomes UNKNOWN so that the contains
     * check in applyAccountState always has a value to test.
     */
    public AccountLoginTask(Activity activity, String sessionId, LoginType loginType, String userId, String credential, com.netease.mpay.oversea.data.model.LoginType accountType, boolean needsLoading, AbstractLoginCallback<AccountBindings> listener) {
        super(activity, sessionId, userId, listener);
        if (needsLoading) {
            LoadingDialog.getInstance().show(activity);
        } else {
            showLoading();
        }
        if (accountType == null) {
            accountType = com.netease.mpay.oversea.data.model.LoginType.UNKNOWN;
        }
        this.accountType = accountType;
        this.account = userId;
        this.credential = credential;
        this.loginAction = loginType;
    }

    @Override
    protected AccountBindings requestData(TaskContext context) throws ApiException2 {
        // The device id is read from the task context at run time. The response is changed by
        // applyAccountState before it is returned.
        AccountBindings r = new RequestRunner<AccountBindings>(activity, sessionKey).execute(new UserInfoQuest(context.fetchDevice().deviceId, account, credential));
        applyAccountState(context, r);
        return r;
    }

    private void applyAccountState(TaskContext context, AccountBindings r) throws ApiException2 {
        AccountInfo2 userInfo = new AccountLoader(activity, sessionKey).userStore().load();
        // With no stored user, a quick-login action returns the bindings unchanged. Any other
        // action fails with an ApiException2 that carries code 10001.
        if (userInfo == null) {
            if (!LoginType.isQuickLoginType(this.loginAction)) {
                throw new ApiException2(new ErrorInfo(10001, null));
            }
            return;
        }
        // When the stored user is not the requested one, the bindings are returned unfiltered and
        // nothing is saved.
        if (!userInfo.userId.equals(account)) {
            return;
        }
        // Filtering happens only when the requested type is absent. For example, with accountType
        // EMAIL, types [GUEST], enabled types [GUEST, FACEBOOK] and only GUEST bound, the result
        // is [GUEST]. If no enabled type is bound, the list becomes [UNKNOWN], so it is never left
        // empty here.
        if (r.accountTypes.isEmpty() || !r.accountTypes.contains(accountType)) {
            // keep only the enabled types the account is bound to
            ArrayList<com.netease.mpay.oversea.data.model.LoginType> filteredAccountTypes = new ArrayList<>();
            for (com.netease.mpay.oversea.data.model.LoginType loginType : SdkContext.getUserSettings().getEnabledTypes()) {
                if (r.hasBinding(loginType)) {
                    filteredAccountTypes.add(loginType);
                }
            }
            if (filteredAccountTypes.isEmpty()) {
                filteredAccountTypes.add(com.netease.mpay.oversea.data.model.LoginType.UNKNOWN);
            }
            r.accountTypes = filteredAccountTypes;
        }

        String accountId = userInfo.account;
        // A guest-only binding shows the first bound account id instead of the stored account,
        // unless guests are hidden.
        if (!SdkContext.getInstance().isHiddenGuest() && r.accountTypes.size() == 1 && r.accountTypes.get(0) == com.netease.mpay.oversea.data.model.LoginType.GUEST) {
            accountId = r.accountIds.get(0);
        }
        if (r.accountTypes.contains(com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL)) {
            AccountManager accountManager = AccountManager.getInstance(activity, sessionKey);
            AccountSession session = accountManager.findSession(userInfo.sessionKey);
            // A successful token login copies emailVerified onto the HYDRA_EMAIL binding and saves
            // the refreshed session. Any exception removes the stored session instead, and the
            // task carries on.
            if (session != null && !TextUtils.isEmpty(session.accessToken)) {
                try {
                    session = LoginManager.getInstance().loginWithToken(activity, sessionKey, session.accessToken);
                    if (session != null) {
                        // refresh
                        r.bindingsByType.get(com.netease.mpay.oversea.data.model.LoginType.HYDRA_EMAIL).emailVerified = session.emailVerified;
                        accountManager.save(session);
                    }
                } catch (Exception e) {
                    // discard
                    accountManager.remove(userInfo.sessionKey);
                }
            }
        }
        // enabled is read before the rebuild and set after it, so the new record keeps the old
        // value whatever the builder copies.
        boolean enabled = userInfo.enabled;
        userInfo = new AccountInfo2.Builder(userInfo.userId, userInfo.token, userInfo.loginToken, accountId, userInfo.loginType, r.bindingsJson, r.accountTypes, userInfo.quickLoginEnabled)
                .securityEmail(r.securityEmail).ageStatus(userInfo.ageStatus).sessionKey(userInfo.sessionKey).minorStatus(userInfo.minorStatus)
                .from(userInfo).build();
        userInfo.enabled = enabled;
        // The nickname is chosen by the stored record's login type, not by the requested
        // accountType.
        userInfo.nickname = r.getNickname(userInfo.loginType);
        // Stored only while the store still holds this user, so a logout since the load stays.
        AccountInfo2 stored = context.storage.userStore().load();
        if (stored != null && stored.userId.equals(userInfo.userId)) {
            context.storage.userStore().save(userInfo);
        }
    }
}
