/*
 * Declares five logging calls, one per priority, each taking a nullable message.
 */
package com.calsania.rooplay.logging

interface ILoggingProvider {
    fun v(message: String?)
    fun i(message: String?)
    fun d(message: String?)
    fun w(message: String?)
    fun e(message: String?)
}
