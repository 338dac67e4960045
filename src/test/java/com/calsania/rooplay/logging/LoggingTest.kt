/*
 * Checks that ConfiguredLoggingService writes v, i, d, w and e to android.util.Log at the matching
 * level under its Prefix tag only while IsEnabled is set, and drops null and empty messages. It
 * also checks that NullLoggingService writes nothing.
 */
package com.calsania.rooplay.logging

import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggingTest {
    private fun all(logging: ILoggingProvider, message: String?) {
        logging.v(message)
        logging.i(message)
        logging.d(message)
        logging.w(message)
        logging.e(message)
    }

    @Test
    fun configuredLoggingWritesEachLevelUnderItsPrefixWhileOnAndNullLoggingNothing() {
        val logging = ConfiguredLoggingService()
        logging.Prefix = "[T]"
        all(logging, "off")
        logging.IsEnabled = true
        all(logging, "on")
        all(logging, null)
        all(logging, "")
        assertEquals(
            listOf(Log.VERBOSE, Log.INFO, Log.DEBUG, Log.WARN, Log.ERROR).map { it to "on" },
            ShadowLog.getLogsForTag("[T]").map { it.type to it.msg }
        )
        // Clearing ShadowLog here means the empty check sees only what NullLoggingService wrote.
        ShadowLog.reset()
        all(NullLoggingService(), "nothing")
        assertTrue(ShadowLog.getLogs().isEmpty())
    }
}
