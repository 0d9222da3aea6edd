// Stand-in for Play Billing's SkuDetails (the billing library is not served): the details the
// store stand-in knows for one product id.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku, title, price;

    public SkuDetails(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
