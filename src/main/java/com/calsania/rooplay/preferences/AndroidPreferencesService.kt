/*
 * Keeps string settings in the app's default SharedPreferences, reading with a fallback and
 * writing or removing one key per editor. Each call fetches the preferences from the Context
 * again, and Init and Deinit do nothing.
 */
package com.calsania.rooplay.preferences

import android.content.Context
import android.preference.PreferenceManager
import com.calsania.rooplay.service.IService

class AndroidPreferencesService(private val _context: Context) : IPreferencesProvider, IService {
    override fun Get(key: String, defaultValue: String): String {
        val result = PreferenceManager.getDefaultSharedPreferences(this._context).getString(key, defaultValue)
        // Returns defaultValue if getString gives back null.
        return result ?: defaultValue
    }

    override fun Set(key: String, value: String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this._context)
        val editor = preferences.edit()
        editor.putString(key, value)
        // apply updates memory at once but writes to disk in the background.
        editor.apply()
    }

    override fun Unset(key: String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this._context);
        val editor = preferences.edit();
        editor.remove(key);
        editor.apply()
    }

    override fun Init() {
    }

    override fun Deinit() {
    }
}
