/*
 * Checks product queries through the ntQuerySkuDetails listener and through the querySkuDetails
 * extend function; both are answered from the store's sku list.
 */
package com.netease.ntunisdk.base;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleplayPricesTest extends GoogleplayTestBase {

    @Test
    public void skuDetailsComeFromTheStore() throws Exception {
        init();
        List<String> got = new CopyOnWriteArrayList<>();
        sdk.setQuerySkuDetailsListener(list -> list.forEach(d -> got.add(d.toString())), 1);
        // "unknown" is not a store sku; only the gem60 entry is checked.
        sdk.ntQuerySkuDetails("inapp", Arrays.asList("gem60", "unknown"));
        await(() -> got.stream().anyMatch(d -> d.contains("Gem pack")));
        assertEquals("SkuDetailsInfo{sku=gem60, type=inapp, price=USD 0.99, priceAmountMicros=990000, "
                + "priceCurrencyCode=USD, title=Gem pack, description=Gem pack}",
                got.stream().filter(d -> d.contains("Gem pack")).findFirst().get());
    }

    @Test
    public void extendFuncQueryAnswersWithTheStoresProducts() throws Exception {
        init();
        sdk.handleOnResume();
        // The extend function takes its skus as one text value separated by ";".
        sdk.ntExtendFunc("{\"methodId\":\"querySkuDetails\",\"itemType\":\"inapp\",\"skus\":\"gem60;unknown\"}");
        await(() -> extend.stream().anyMatch(e -> e.contains("priceAmountMicros")));
        String answer = extend.stream().filter(e -> e.contains("priceAmountMicros")).findFirst().get();
        JSONArray products = new JSONArray(new JSONObject(answer).getString("result"));
        // Only gem60 comes back, because the store does not sell "unknown".
        assertEquals(1, products.length());
        assertEquals("gem60", products.getJSONObject(0).getString("productId"));
        // The price in micros is read as a string: 990000 for 0.99 USD.
        assertEquals("990000", products.getJSONObject(0).getString("priceAmountMicros"));
        assertEquals("USD", products.getJSONObject(0).getString("priceCurrencyCode"));
    }
}
