package com.calsania.rooplay.config

/**
 * String settings by key; Query falls back to valueDefault for unknown keys.
 */
interface IConfigProvider {
    fun Query(key: String, valueDefault: String): String
}
