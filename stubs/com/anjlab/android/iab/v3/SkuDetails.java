// Stand-in for the anjlab in-app billing library's listing of a product.
package com.anjlab.android.iab.v3;

public class SkuDetails {
    public final String productId;
    public final String title;
    public final String description;
    public final boolean isSubscription;
    public final String currency;
    public final Double priceValue;
    public final long priceLong;
    public final String priceText;

    /**
     * Takes each field as a plain value, unlike the library, whose SkuDetails parses them from the
     * store's JSON listing.
     */
    public SkuDetails(String productId, String title, String description, boolean isSubscription,
                      String currency, Double priceValue, long priceLong, String priceText) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.isSubscription = isSubscription;
        this.currency = currency;
        this.priceValue = priceValue;
        this.priceLong = priceLong;
        this.priceText = priceText;
    }
}
