/*
 * Receives the results of the friend features: applying for a friend, the friend lists (all, in
 * game, invitable), the player's own account, the invite and inviter lists, and the
 * onIsDarenUpdated notice flag.
 */
package com.netease.ntunisdk.base;

import java.util.List;

/**
 * Friend query results.
 */
public interface QueryFriendListener {
    void onApplyFriendFinished(boolean success);
    void onQueryFriendListFinished(List<AccountInfo> accounts);
    void onQueryFriendListInGameFinished(List<AccountInfo> accounts);
    void onQueryAvailablesInviteesFinished(List<AccountInfo> accounts);
    void onQueryMyAccountFinished(AccountInfo account);
    void onIsDarenUpdated(boolean hasNotice);
    void onInviteFriendListFinished(List<String> friendList);
    void onInviterListFinished(List<AccountInfo> inviterList);
}
