package com.anjlab.android.iab.v3

/** Test code alone makes products owned, purchasable or listed in the billing stand-in. */
object TestBilling {
    fun own(productId: String) {
        BillingProcessor.owned += productId
    }

    fun allowPurchase(productId: String) {
        BillingProcessor.purchasable += productId
    }

    fun list(productId: String) {
        BillingProcessor.listings[productId] =
            SkuDetails(productId, "Unlock", "Everything", false, "EUR", 2.99, 2990000L, "€2.99")
    }

    fun reset() {
        BillingProcessor.owned.clear()
        BillingProcessor.purchasable.clear()
        BillingProcessor.listings.clear()
    }
}
