/*
 * Holds config values set in code in an in-memory map; setting a key to null removes it, so Query
 * then returns the caller's default.
 */
package com.calsania.rooplay.config

class ManualConfigProvider : IConfigProvider {
  private val _map: HashMap<String, String>

  init {
    _map = HashMap()
  }

  public fun Set(key: String, value: String?) {
    if (value == null) {
      Unset(key)
      return
    }
    _map.put(key, value)
  }

  public fun Unset(key: String) {
    _map.remove(key)
  }

  override fun Query(key: String, valueDefault: String): String {
    if (!_map.containsKey(key)) {
      return valueDefault
    }
    return _map.get(key) ?: valueDefault
  }
}
