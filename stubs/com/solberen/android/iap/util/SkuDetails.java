/* Stand-in for the Google Play in-app billing helper's SkuDetails: one product the store knows. */
package com.solberen.android.iap.util;

public class SkuDetails {
    private final String sku, price, currency;

    SkuDetails(String sku, String price, String currency) {
        this.sku = sku;
        this.price = price;
        this.currency = currency;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
