/*
 * Contract for sending a user id, user properties and named events with string parameters.
 */
package com.calsania.rooplay.analytics

interface IAnalyticsProvider {
    fun SetUserId(id: String)
    fun SetUserProperty(key: String, value: String)
    fun LogEvent(name: String, parameters: HashMap<String, String>)
}
