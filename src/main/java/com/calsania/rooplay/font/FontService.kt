/*
 * Loads typefaces from app assets and caches each one by its asset path, so later GetTypeface
 * calls for that path reuse the first Typeface instead of reading the asset again.
 */
package com.calsania.rooplay.font

import android.content.res.AssetManager
import android.graphics.Typeface

class FontService {
  private val _map: HashMap<String, Typeface>
  private val _assetManager: AssetManager

  constructor(assetManager: AssetManager) {
    _map = HashMap()
    _assetManager = assetManager
  }

  fun GetTypeface(assetPath: String): Typeface {
    var typeface: Typeface? = _map.get(assetPath)
    if (typeface == null) {
      typeface = Typeface.createFromAsset(_assetManager, assetPath)
      _map.put(assetPath, typeface)
    }

    return typeface
  }
}
