/* Stand-in for Google Play Billing 3.x (com.android.billingclient.api.SkuDetailsParams). */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class SkuDetailsParams {
    final String type;
    final List<String> skus;

    private SkuDetailsParams(String type, List<String> skus) {
        this.type = type;
        this.skus = skus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String type;
        private List<String> skus;

        public Builder setSkusList(List<String> skusList) {
            skus = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /**
         * Builds without type or SKU list here; the library then throws IllegalArgumentException.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(type, skus);
        }
    }
}
