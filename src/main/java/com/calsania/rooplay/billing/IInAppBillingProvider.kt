package com.calsania.rooplay.billing

/**
 * BillingService passes true when a purchase or subscription succeeds and false on a billing
 * error.
 */
typealias PurchaseProductCallback = (Boolean) -> Unit

/**
 * GetPurchaseData and GetSubscribeData write listing details into a map that the caller supplies.
 */
interface IInAppBillingProvider {
    fun IsPurchased(sku: String): Boolean
    fun IsSubscribed(sku: String): Boolean
    fun GetPurchaseData(sku: String, map: MutableMap<String, String>)
    fun GetSubscribeData(sku: String, map: MutableMap<String, String>)
    fun Purchase(sku: String, meta: String, callback: PurchaseProductCallback)
    fun Subscribe(sku: String, meta: String, callback: PurchaseProductCallback)
}
