/*
 * Picks a lasting user id for Firebase Analytics and forwards user ids, user properties and events
 * to it. Init must run first, because the IAnalyticsProvider methods dereference the
 * FirebaseAnalytics instance with !! and throw while it is null, before Init or after Deinit. Init
 * reads the collection switch from config and resolves the id from a config override, stored
 * preferences, the advertising id or a fresh UUID, in that order. It then saves the chosen id to
 * preferences so later launches reuse it.
 */
package com.calsania.rooplay.analytics

import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.calsania.rooplay.config.IConfigProvider
import com.calsania.rooplay.logging.ILoggingProvider
import com.calsania.rooplay.preferences.IPreferencesProvider
import com.calsania.rooplay.service.IService
import java.util.Locale
import java.util.UUID

class FirebaseAnalyticsProvider(
    private val _config: IConfigProvider,
    private val _preferences: IPreferencesProvider,
    private val _logging: ILoggingProvider,
    private val _context: Context
) : IAnalyticsProvider, IService {

    private var _firebaseAnalytics: FirebaseAnalytics? = null
    private var _userId: String? = null
    private var _isEnabled: Boolean = true

    // IService
    override fun Init() {
        // Repeated Init calls are ignored once an instance exists.
        if (_firebaseAnalytics != null) return

        // Any value other than the exact string "true", including a missing key, turns collection
        // off.
        _isEnabled = _config.Query("analytics.IsEnabled", "false") == "true"
        _userId = LoadUserId()

        _firebaseAnalytics = FirebaseAnalytics.getInstance(_context)
        _firebaseAnalytics!!.setAnalyticsCollectionEnabled(_isEnabled)

        if (IsUserIdValid(_userId)) {
            SetUserId(_userId!!)
            SaveUserIdPreferences(_userId!!)
        }

        _logging.d("firebase userId:[$_userId]")
    }
    private fun IsUserIdValid(userId : String?) : Boolean {
        return userId != null && userId.isNotEmpty()
    }
    private fun LoadUserId() : String? {
        // in order of importance; throws if none of them is valid
        val ids = arrayListOf(
            LoadUserIdConfig(),
            LoadUserIdPreferences(),
            LoadUserIdAdvertising(),
            LoadUserIdGenerated()
        )
        // arrayListOf evaluates all four loaders before the search, so the advertising id lookup
        // and UUID generation run even when an earlier candidate wins.
        return ids.first { IsUserIdValid(it) }
    }
    private fun LoadUserIdConfig() : String? {
        // load from user settings
        val id = _config.Query("analytics.UserIdOverride", "")
        if (IsUserIdValid(id)) {
            return id
        }
        return null
    }
    private fun LoadUserIdPreferences() : String? {
        val id = _preferences.Get("analytics.UserId", "")
        if (IsUserIdValid(id)) {
            return id
        }
        return null
    }
    private fun LoadUserIdAdvertising() : String? {
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_context)
            if (adInfo != null) {
                return adInfo.id
            }
        } catch (exception: Exception) {
            _logging.e("$exception")
        }
        return null
    }
    private fun LoadUserIdGenerated() : String? {
        // Lowercasing and dropping non-alphanumeric characters strips the hyphens, so a UUID such
        // as "123E4567-E89B-..." becomes "123e4567e89b..." with 32 characters.
        val id = UUID.randomUUID().toString()
            .toLowerCase(Locale.ROOT)
            .filter { it.isLetterOrDigit() }

        if (IsUserIdValid(id)) {
            return id
        }
        return null
    }
    private fun SaveUserIdPreferences(userId : String) {
        _preferences.Set("analytics.UserId", userId)
    }

    override fun Deinit() {
        if (_firebaseAnalytics == null) return

        // Only the reference is cleared; the collection setting and the user id already sent are
        // left as they were.
        _firebaseAnalytics = null
    }

    // IAnalyticsProvider
    override fun SetUserId(id: String) {
        _firebaseAnalytics!!.setUserId(id)
    }

    override fun SetUserProperty(key: String, value: String) {
        _firebaseAnalytics!!.setUserProperty(key, value)
    }

    override fun LogEvent(name: String, parameters: HashMap<String, String>) {
        _logging.d("firebase analytics provider log event name:[$name]")

        val bundle = Bundle()
        // Every parameter goes into the bundle as a string value.
        parameters.forEach { (key, value) ->
            bundle.putString(key, value)
        }

        _firebaseAnalytics!!.logEvent(name, bundle)
    }
}
