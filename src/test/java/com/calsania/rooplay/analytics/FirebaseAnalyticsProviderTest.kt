package com.calsania.rooplay.analytics

import com.calsania.rooplay.config.ManualConfigProvider
import com.calsania.rooplay.logging.NullLoggingService
import com.calsania.rooplay.preferences.AndroidPreferencesService
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The advertising id comes from Google Play services, which Robolectric has not: no case here reaches it. */
@RunWith(RobolectricTestRunner::class)
class FirebaseAnalyticsProviderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val config = ManualConfigProvider().apply { Set("analytics.IsEnabled", "true") }
    private val preferences = AndroidPreferencesService(context)
    private val analytics get() = FirebaseAnalytics.getInstance(context)

    private fun start() = FirebaseAnalyticsProvider(config, preferences, NullLoggingService(), context).also { it.Init() }

    @Test
    fun userIdIsTheOverrideElseTheStoredElseAGeneratedOneAndIsStored() {
        start()
        val generated = analytics.userId
        assertTrue(generated, generated.matches(Regex("[0-9a-f]{32}")))
        assertEquals(generated, preferences.Get("analytics.UserId", ""))
        start()
        assertEquals(generated, analytics.userId)
        config.Set("analytics.UserIdOverride", "tester")
        start()
        assertEquals("tester", analytics.userId)
        assertEquals("tester", preferences.Get("analytics.UserId", ""))
    }

    @Test
    fun collectionFollowsConfigAndPropertiesAndEventsReachAnalytics() {
        assertTrue(start().let { analytics.analyticsCollectionEnabled })
        config.Set("analytics.IsEnabled", "false")
        val provider = start()
        assertFalse(analytics.analyticsCollectionEnabled)
        provider.SetUserProperty("tier", "gold")
        assertEquals("gold", analytics.userProperties["tier"])
        provider.LogEvent("play", hashMapOf("level" to "2"))
        assertEquals("play", analytics.events.last().first)
        assertEquals("2", analytics.events.last().second.getString("level"))
    }
}
