/*
 * Sends messages at five Android log priorities to Log.println, with Prefix as the tag, and drops
 * them all while IsEnabled is false.
 */
package com.calsania.rooplay.logging

import android.util.Log
import com.calsania.rooplay.service.IService

class ConfiguredLoggingService: ILoggingProvider, IService {
    /**
     * Starts false, so nothing is logged until a caller sets it to true.
     */
    var IsEnabled = false
    var Prefix = ""

    override fun v(message: String?) {
        this.Log(Log.VERBOSE, message)
    }

    override fun i(message: String?) {
        this.Log(Log.INFO, message)
    }

    override fun d(message: String?) {
        this.Log(Log.DEBUG, message)
    }

    override fun w(message: String?) {
        this.Log(Log.WARN, message)
    }

    override fun e(message: String?) {
        this.Log(Log.ERROR, message)
    }

    private fun Log(priority: Int, message: String?) {
        if (!this.IsEnabled) {
            return
        }

        // Null or empty messages are skipped even when logging is enabled.
        if (message == null || message.isEmpty()) {
            return
        }

        android.util.Log.println(priority, this.Prefix, message)
    }


    override fun Init() {
    }

    override fun Deinit() {
    }
}
