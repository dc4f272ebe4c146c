package com.netease.ntunisdk.base;

/**
 * Order results: the checked order, and the order to deliver after consumption.
 */
public interface OnOrderCheckListener {
    void orderCheckDone(OrderInfo orderInfo);
    void orderConsumeDone(OrderInfo orderInfo);
}
