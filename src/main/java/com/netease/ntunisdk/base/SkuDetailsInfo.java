/*
 * Holds one store product's details as seven immutable strings, set once by the constructor and
 * read back only through toString, for logging.
 */
package com.netease.ntunisdk.base;

/**
 * A store product's details, as a channel's store reports them.
 */
public class SkuDetailsInfo {
    private final String sku;
    private final String type;
    private final String price;
    /**
     * The amount is kept as text, just as the store reported it; nothing here parses or checks it.
     */
    private final String priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;

    public SkuDetailsInfo(String sku, String type, String price, String priceAmountMicros,
            String priceCurrencyCode, String title, String description) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.title = title;
        this.description = description;
    }

    @Override
    public String toString() {
        // Null fields come out as the text "null", e.g. "sku=null", so a partial product still
        // prints.
        return "SkuDetailsInfo{sku=" + sku + ", type=" + type + ", price=" + price
                + ", priceAmountMicros=" + priceAmountMicros + ", priceCurrencyCode=" + priceCurrencyCode
                + ", title=" + title + ", description=" + description + "}";
    }
}
