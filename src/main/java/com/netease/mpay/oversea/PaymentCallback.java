package com.netease.mpay.oversea;

/**
 * The game's callback for pay(): 2001 the order could not be made, 2002 the payment page reported
 * the order paid, 2003 another flow runs or the payment page was left, 2004 an error or a login
 * problem.
 */
public interface PaymentCallback {
    /**
     * code is one of 2001 to 2004.
     */
    void onPaymentFinish(int code);
}
