package com.netease.ntunisdk.base;

/**
 * A rank query that the game hands to the channel; the base only passes it on.
 */
public class QueryRankInfo {
}
