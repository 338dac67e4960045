/*
 * Looks up a config key as the name of an Android string resource in the app's own package,
 * returning the caller's default when none exists.
 */
package com.calsania.rooplay.config

import android.content.Context

class AndroidResourceConfigProvider(private val _context: Context) : IConfigProvider {
  override fun Query(key: String, valueDefault: String): String {
    val packageName: String = _context.getPackageName()
    val resId: Int = _context.getResources().getIdentifier(key, "string", packageName)
    if (resId == 0) {
      return valueDefault
    }
    return _context.getString(resId)
  }
}
