// Stand-in for Play Billing's store (the billing library is not served): knows no product until a
// caller adds one with addProduct; querySkuDetails answers with the details of the ids it knows.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class BillingClient {
    private static final Map<String, SkuDetails> products = new HashMap<>();

    public static synchronized void addProduct(SkuDetails details) {
        products.put(details.getSku(), details);
    }

    /**
     * Answers before returning, unlike Play Billing's asynchronous query.
     */
    public static synchronized void querySkuDetails(List<String> skus, Consumer<List<SkuDetails>> listener) {
        List<SkuDetails> known = new ArrayList<>();
        for (String sku : skus) {
            if (products.containsKey(sku)) known.add(products.get(sku));
        }
        listener.accept(known);
    }
}
