/*
 * Gets the store's product details as a list of SkuDetailsInfo.
 */
package com.netease.ntunisdk.base;

import java.util.List;

/**
 * Store product details.
 */
public interface OnQuerySkuDetailsListener {
    void querySkuDetailsFinished(List<SkuDetailsInfo> skuDetails);
}
