/*
 * Checks Query on both config providers: a known key gives its value, an unknown key the caller's
 * default.
 */
package com.calsania.rooplay.config

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigProvidersTest {
    @Test
    fun resourceConfigAnswersAShippedKeyElseTheDefault() {
        val config = AndroidResourceConfigProvider(RuntimeEnvironment.getApplication())
        // The game URL is shipped as a resource under standalone.UrlGame.
        assertEquals("file:///android_asset/dist_game/index.html", config.Query("standalone.UrlGame", "about:blank"))
        assertEquals("about:blank", config.Query("standalone.NoSuchKey", "about:blank"))
    }

    @Test
    fun manualConfigAnswersASetValueElseTheDefault() {
        val config = ManualConfigProvider()
        config.Set("key", "value")
        assertEquals("value", config.Query("key", "default"))
        // Unset and setting null both remove the value, so Query falls back to the default.
        config.Unset("key")
        assertEquals("default", config.Query("key", "default"))
        config.Set("key", "value")
        config.Set("key", null)
        assertEquals("default", config.Query("key", "default"))
    }
}
