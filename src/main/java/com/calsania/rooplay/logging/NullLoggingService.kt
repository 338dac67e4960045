/*
 * Implements every logging call with an empty body, so all messages are discarded.
 */
package com.calsania.rooplay.logging

class NullLoggingService: ILoggingProvider {
    override fun v(message: String?) { }

    override fun i(message: String?) { }

    override fun d(message: String?) { }

    override fun w(message: String?) { }

    override fun e(message: String?) { }
}
