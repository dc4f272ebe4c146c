/* Stand-in for Google Play Billing 3.x (com.android.billingclient.api.BillingFlowParams). */
package com.android.billingclient.api;

public final class BillingFlowParams {
    final String accountId;
    final String profileId;
    final SkuDetails skuDetails;

    private BillingFlowParams(Builder b) {
        accountId = b.accountId;
        profileId = b.profileId;
        skuDetails = b.skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String accountId;
        private String profileId;
        private SkuDetails skuDetails;

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            accountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            profileId = obfuscatedProfileId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /**
         * Builds with no SkuDetails here; the library's build() throws IllegalArgumentException
         * when none is set.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }
}
