/*
 * Runs BillingService on a bare activity against the billing library's static product sets, which
 * TestBilling controls. The service's listener methods onBillingError and onProductPurchased are
 * called directly to end a purchase.
 */
package com.calsania.rooplay.billing

import android.app.Activity
import com.anjlab.android.iab.v3.TestBilling
import com.anjlab.android.iab.v3.TransactionDetails
import com.calsania.rooplay.config.ManualConfigProvider
import com.calsania.rooplay.logging.NullLoggingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class BillingServiceTest {
    /**
     * The activity is only built, not created.
     */
    private val billing = BillingService(ManualConfigProvider(), NullLoggingService(), Robolectric.buildActivity(Activity::class.java).get())

    @Before
    fun unpaid() = TestBilling.reset()

    @Test
    fun purchaseAndSubscribeCallBackOnceTrueWhenBoughtFalseOnError() {
        billing.Init()
        val results = mutableListOf<Boolean>()
        // The product is not purchasable, so the reported billing error must give this callback
        // false.
        billing.Purchase("coins", "") { results += it }
        billing.onBillingError(1, null)
        TestBilling.allowPurchase("coins")
        // Once allowed, the purchase event for coins gives true, and Subscribe to an allowed
        // product gives true with no manual event; exactly three results show that no callback ran
        // twice and that the error did not reach the later calls.
        billing.Purchase("coins", "") { results += it }
        billing.onProductPurchased("coins", TransactionDetails(Date()))
        TestBilling.allowPurchase("pass")
        billing.Subscribe("pass", "") { results += it }
        assertEquals(listOf(false, true, true), results)
    }

    @Test
    fun listingDataFillsTheEightKeysAndWithoutAListingLeavesTheMap() {
        billing.Init()
        val data = mutableMapOf("title" to "old")
        // Without a listing the map keeps its old entries and gains none.
        billing.GetPurchaseData("coins", data)
        assertEquals(mapOf("title" to "old"), data)
        TestBilling.list("coins")
        // With a listing all eight keys are written as strings, replacing the old title, and
        // subscription data fills an empty map the same way.
        billing.GetPurchaseData("coins", data)
        val expected = mapOf(
            "productId" to "coins", "title" to "Unlock", "description" to "Everything", "isSubscription" to "false",
            "currency" to "EUR", "priceValue" to "2.99", "priceLong" to "2990000", "priceText" to "€2.99"
        )
        assertEquals(expected, data)
        val subscription = mutableMapOf<String, String>()
        billing.GetSubscribeData("coins", subscription)
        assertEquals(expected, subscription)
    }

    @Test
    fun activityResultsAreNotHandledBeforeInitOrAfterDeinit() {
        // Results are not handled before Init, nor after Deinit.
        assertFalse(billing.HandleOnActivityResult(1, Activity.RESULT_OK, null))
        billing.Init()
        billing.Deinit()
        assertFalse(billing.HandleOnActivityResult(1, Activity.RESULT_OK, null))
    }
}
