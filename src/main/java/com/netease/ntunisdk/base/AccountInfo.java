package com.netease.ntunisdk.base;

/**
 * A friend or rank account that a channel hands to the game; the base only passes it on.
 */
public class AccountInfo {
}
