/*
 * Gets the id of each quest reported as completed.
 */
package com.netease.ntunisdk.base;

/**
 * Quest results.
 */
public interface OnQuestListener {
    void onQuestCompleted(String questId);
}
