/*
 * Checks, using the Robolectric application's storage, that Get returns the caller's default for a
 * key never set or since unset, and returns the stored string after Set.
 */
package com.calsania.rooplay.preferences

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AndroidPreferencesServiceTest {
    @Test
    fun setThenGetAndUnsetThenTheDefault() {
        val preferences = AndroidPreferencesService(RuntimeEnvironment.getApplication())
        assertEquals("none", preferences.Get("level", "none"))
        preferences.Set("level", "3")
        assertEquals("3", preferences.Get("level", "none"))
        preferences.Unset("level")
        assertEquals("none", preferences.Get("level", "none"))
    }
}
