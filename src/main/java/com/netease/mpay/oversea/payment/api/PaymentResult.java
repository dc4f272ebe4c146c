package com.netease.mpay.oversea.payment.api;

import com.netease.mpay.oversea.http.api.ApiResponseBase;

/**
 * The order the account server made: its id and the page where the player pays it.
 */
public class PaymentResult extends ApiResponseBase {
    public final String orderId;
    /**
     * Read from pay_url.
     */
    public final String payUrl;

    public PaymentResult(String orderId, String payUrl) {
        this.orderId = orderId;
        this.payUrl = payUrl;
    }
}
