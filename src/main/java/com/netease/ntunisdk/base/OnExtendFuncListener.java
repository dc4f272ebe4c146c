package com.netease.ntunisdk.base;

/**
 * Extend function results, as JSON strings with a "methodId".
 */
public interface OnExtendFuncListener {
    void onExtendFuncCall(String json);
}
