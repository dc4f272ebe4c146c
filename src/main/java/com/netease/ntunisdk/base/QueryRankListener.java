/*
 * Gets rank query results as accounts, and whether a rank or achievement update succeeded.
 */
package com.netease.ntunisdk.base;

import java.util.List;

/**
 * Rank and achievement results.
 */
public interface QueryRankListener {
    void onQueryRankFinished(List<AccountInfo> accounts);
    void onUpdateRankFinished(boolean success);
    void onUpdateAchievement(boolean success);
}
