// Stand-in for the anjlab in-app billing library's BillingProcessor: billing is not rebuilt. It
// answers unpaid: nothing is owned, there are no listings, and a purchase or subscribe ends in
// onBillingError. The package-private sets below are filled only by code among the tests.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BillingProcessor {
    public static boolean LoggingIsEnabled = false;
    public static String LoggingPrefix = "";

    static final Set<String> owned = new HashSet<>();
    static final Set<String> purchasable = new HashSet<>();
    static final Map<String, SkuDetails> listings = new HashMap<>();

    private static final int ITEM_UNAVAILABLE = 4;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, String merchantId, IBillingHandler handler) {
        this.handler = handler;
        log("initialized");
        handler.onBillingInitialized();
    }

    public boolean isPurchased(String productId) {
        return owned.contains(productId);
    }

    public boolean isSubscribed(String productId) {
        return owned.contains(productId);
    }

    public SkuDetails getPurchaseListingDetails(String productId) {
        return listings.get(productId);
    }

    public SkuDetails getSubscriptionListingDetails(String productId) {
        return listings.get(productId);
    }

    public boolean purchase(Activity activity, String productId, String developerPayload) {
        log("purchase productId:[" + productId + "]");
        if (!purchasable.contains(productId)) {
            handler.onBillingError(ITEM_UNAVAILABLE, null);
            return false;
        }
        owned.add(productId);
        handler.onProductPurchased(productId, new TransactionDetails(new Date()));
        return true;
    }

    public boolean subscribe(Activity activity, String productId, String developerPayload) {
        return purchase(activity, productId, developerPayload);
    }

    /** No purchase flow here starts an activity, so no result is billing's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        log("handleActivityResult requestCode:[" + requestCode + "]");
        return false;
    }

    public void release() {
        log("release");
    }

    private static void log(String message) {
        if (LoggingIsEnabled) {
            Log.d(LoggingPrefix, "BillingProcessor " + message);
        }
    }
}
