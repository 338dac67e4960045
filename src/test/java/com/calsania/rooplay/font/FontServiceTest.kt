/*
 * assertSame checks identity, so the second GetTypeface for the same path must return the cached
 * object rather than a fresh load.
 */
package com.calsania.rooplay.font

import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FontServiceTest {
    @Test
    fun aTypefaceIsLoadedOnceAndReused() {
        val fonts = FontService(RuntimeEnvironment.getApplication().assets)
        assertSame(fonts.GetTypeface("fonts/DejaVuSans.ttf"), fonts.GetTypeface("fonts/DejaVuSans.ttf"))
    }
}
