/*
 * Declares reading a string setting with a default, writing it, and removing it.
 */
package com.calsania.rooplay.preferences

interface IPreferencesProvider {
    fun Get(key: String, defaultValue: String): String
    fun Set(key: String, value: String)
    fun Unset(key: String)
}
