package com.calsania.rooplay

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Firebase Analytics keeps what it is given to itself: this keeps it where a test can read it.
 * Its package must be instrumented (`instrumentedPackages`) for this to take its place.
 */
@Implements(FirebaseAnalytics::class)
class RecordingAnalytics {
    var collectionEnabled: Boolean? = null
    var currentUserId: String? = null
    val userProperties = mutableMapOf<String, String?>()
    val events = mutableListOf<Pair<String, Bundle?>>()

    @Implementation
    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    @Implementation
    fun setUserId(id: String?) {
        currentUserId = id
    }

    @Implementation
    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    @Implementation
    fun logEvent(name: String, parameters: Bundle?) {
        events += name to parameters
    }
}
