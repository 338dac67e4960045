/*
 * Wraps the anjlab BillingProcessor to check ownership of Play products and subscriptions, copy
 * their listing details into string maps, and start purchases from the given Activity. Init
 * creates the processor with this class as its billing handler, and the other methods dereference
 * it with !!, so they throw before Init or after Deinit. A purchase stores its callback in one
 * slot, which the handler methods invoke and clear. Results arrive only if the host Activity
 * forwards onActivityResult through HandleOnActivityResult.
 */
package com.calsania.rooplay.billing

import android.app.Activity
import android.content.Intent
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.SkuDetails
import com.anjlab.android.iab.v3.TransactionDetails
import com.calsania.rooplay.config.IConfigProvider
import com.calsania.rooplay.logging.ILoggingProvider
import com.calsania.rooplay.service.IService

class BillingService(
    private val _config: IConfigProvider,
    private val _logging: ILoggingProvider,
    private val _activity: Activity
) : IInAppBillingProvider, IService, BillingProcessor.IBillingHandler {

    private var _billingProcessor: BillingProcessor? = null
    /**
     * Holds one pending callback only; starting a second purchase before the first completes
     * replaces it, so only the latest caller gets the result.
     */
    private var _callbackOnProductPurchased : ((Boolean) -> Unit)?  = null

    // IService
    override fun Init() {
        _logging.d("anjlab billing provider init")

        // The guard comes after the log call, so repeated Init calls still log but never build a
        // second processor.
        if (_billingProcessor != null) return
        // The static logging settings are assigned before the processor is constructed.
        BillingProcessor.LoggingIsEnabled = (_config.Query("logging.IsEnabled", "false") == "true")
        BillingProcessor.LoggingPrefix = _config.Query("logging.Tag", "[ROO]")

        _billingProcessor = BillingProcessor(
            _activity.applicationContext,
            _config.Query("inappbilling.LicenseKey", ""),
            null,
            this
        )
    }
    override fun Deinit() {
        if (_billingProcessor == null) return
        // The processor is released before the reference is dropped; a later Init then builds a
        // fresh one.
        _billingProcessor!!.release()
        _billingProcessor = null
    }

    // IInAppBillingProvider
    override fun IsPurchased(sku: String): Boolean {
        return _billingProcessor!!.isPurchased(sku)
    }
    override fun IsSubscribed(sku: String): Boolean {
        return _billingProcessor!!.isSubscribed(sku)
    }
    override fun GetPurchaseData(sku: String, map: MutableMap<String, String>) {
        val skuDetails = _billingProcessor!!.getPurchaseListingDetails(sku)
        // When no listing details come back, the map is left untouched.
        if (skuDetails != null) {
            PopulateData(skuDetails, map)
        }
    }
    override fun GetSubscribeData(sku: String, map: MutableMap<String, String>) {
        val skuDetails = _billingProcessor!!.getSubscriptionListingDetails(sku)
        if (skuDetails != null) {
            PopulateData(skuDetails, map)
        }
    }
    private fun PopulateData(skuDetails: SkuDetails, data: MutableMap<String, String>) {
        // Existing entries under these eight keys are overwritten; non-string fields go through
        // string templates, so the subscription flag becomes "true" or "false".
        data["productId"] = skuDetails.productId
        data["title"] = skuDetails.title
        data["description"] = skuDetails.description
        data["isSubscription"] = "${skuDetails.isSubscription}"
        data["currency"] = skuDetails.currency
        data["priceValue"] = "${skuDetails.priceValue.toDouble()}"
        data["priceLong"] = "${skuDetails.priceLong}"
        data["priceText"] = skuDetails.priceText
    }
    override fun Purchase(sku: String, meta: String, callback: (Boolean) -> Unit) {
        _callbackOnProductPurchased = callback
        _logging.d("BillingService Purchase productId:[$sku] developerPayload:[$meta]")
        _billingProcessor!!.purchase(_activity, sku, meta)
    }
    override fun Subscribe(sku: String, meta: String, callback: (Boolean) -> Unit) {
        _callbackOnProductPurchased = callback
        _logging.d("BillingService Subscribe productId:[$sku] developerPayload:[$meta]")
        _billingProcessor!!.subscribe(_activity, sku, meta)
    }

    // IBillingHandler
    override fun onProductPurchased(productId: String, details: TransactionDetails?) {
        _logging.d("BillingService onProductPurchased productId:[$productId] purchaseTime:[${details!!.GetPurchaseTime()}]")
        // Clearing after invoking means each callback fires at most once, with true here or false
        // from onBillingError.
        _callbackOnProductPurchased?.invoke(true)
        _callbackOnProductPurchased = null
    }
    override fun onPurchaseHistoryRestored() {
        _logging.d("BillingService onPurchaseHistoryRestored")
    }
    override fun onBillingError(errorCode: Int, error: Throwable?) {
        _logging.d("BillingService onBillingError errorCode:[$errorCode]")
        _callbackOnProductPurchased?.invoke(false)
        _callbackOnProductPurchased = null
    }
    override fun onBillingInitialized() {
        _logging.d("BillingService onBillingInitialized")
    }

    // Activity
    fun HandleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) : Boolean {
        // Returns false without handling the result when Init has not run or Deinit has cleared
        // the processor.
        return _billingProcessor?.handleActivityResult(requestCode, resultCode, data) ?: false
    }
}
