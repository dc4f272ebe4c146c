/*
 * A plain serializable holder whose setters do no checks, so any field is null, zero or false
 * until it is set. Seven fields have getters. The package name, state, time, acknowledged flag and
 * auto-renewing flag only have setters, so they can be read back only through toString and the
 * serialized form.
 */
package com.netease.ntunisdk.util;

import java.io.Serializable;

/**
 * A Google Play purchase as SdkGoogleplay keeps it: the fields it copies from the billing
 * library's purchase, saved with Java serialization until the order is consumed. The developer
 * payload is the order id the purchase flow was started with, the account id the game account.
 */
public class Purchase implements Serializable {
    /**
     * Fixed so that purchases saved earlier still deserialize; changing it makes reading them fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String developerPayload;
    private String accountId;
    private String orderId;
    /**
     * The purchase's JSON as the billing library gave it, kept beside its signature.
     */
    private String originalJson;
    private String packageName;
    /**
     * The billing library's state code, stored as a plain int.
     */
    private int purchaseState;
    private long purchaseTime;
    private String signature;
    private String sku;
    private String token;
    private boolean acknowledged;
    private boolean autoRenewing;

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    @Override
    public String toString() {
        // Prints the token but leaves out the original JSON and the signature.
        return "Purchase{sku=" + sku + ", orderId=" + orderId + ", payload=" + developerPayload
                + ", accountId=" + accountId + ", package=" + packageName + ", state=" + purchaseState
                + ", time=" + purchaseTime + ", acknowledged=" + acknowledged + ", autoRenewing=" + autoRenewing
                + ", token=" + token + "}";
    }
}
