/*
 * Starts FirebaseAnalyticsProvider with a ManualConfigProvider, the app's preferences service and
 * the recording analytics shadow, then reads back what reached analytics. Every start() builds a
 * new provider and runs Init. Starting several times in one test shows how the user id stored by
 * one start is used by the next.
 */
package com.calsania.rooplay.analytics

import com.calsania.rooplay.config.ManualConfigProvider
import com.calsania.rooplay.logging.NullLoggingService
import com.calsania.rooplay.preferences.AndroidPreferencesService
import com.calsania.rooplay.RecordingAnalytics
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

/** The advertising id comes from Google Play services, which Robolectric has not: no case here reaches it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
class FirebaseAnalyticsProviderTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Enabled from the start; tests change this same object between starts.
     */
    private val config = ManualConfigProvider().apply { Set("analytics.IsEnabled", "true") }
    private val preferences = AndroidPreferencesService(context)
    /**
     * A getter, so each read follows the shadow of the current analytics instance.
     */
    private val analytics get() = Shadow.extract<RecordingAnalytics>(FirebaseAnalytics.getInstance(context))

    private fun start() = FirebaseAnalyticsProvider(config, preferences, NullLoggingService(), context).also { it.Init() }

    @Test
    fun userIdIsTheOverrideElseTheStoredElseAGeneratedOneAndIsStored() {
        // The first start finds no stored id, so one is made as 32 lowercase hex characters and
        // stored under analytics.UserId; the second start reuses it.
        start()
        val generated = analytics.currentUserId!!
        assertTrue(generated, generated.matches(Regex("[0-9a-f]{32}")))
        assertEquals(generated, preferences.Get("analytics.UserId", ""))
        start()
        assertEquals(generated, analytics.currentUserId)
        // An override in config wins over the stored id and replaces it in preferences.
        config.Set("analytics.UserIdOverride", "tester")
        start()
        assertEquals("tester", analytics.currentUserId)
        assertEquals("tester", preferences.Get("analytics.UserId", ""))
    }

    @Test
    fun collectionFollowsConfigAndPropertiesAndEventsReachAnalytics() {
        // Collection follows analytics.IsEnabled, read again at each start; with it off, user
        // properties and events are still passed to analytics, the event's string map arriving as
        // a Bundle.
        assertEquals(true, start().let { analytics.collectionEnabled })
        config.Set("analytics.IsEnabled", "false")
        val provider = start()
        assertEquals(false, analytics.collectionEnabled)
        provider.SetUserProperty("tier", "gold")
        assertEquals("gold", analytics.userProperties["tier"])
        provider.LogEvent("play", hashMapOf("level" to "2"))
        assertEquals("play", analytics.events.last().first)
        assertEquals("2", analytics.events.last().second!!.getString("level"))
    }
}
