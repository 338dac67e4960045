package com.calsania.rooplay

import android.view.KeyEvent
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * Robolectric's WebView, also keeping every URL it was told to load (pages and javascript:),
 * the key events dispatched to it, and whether it was last paused or resumed.
 */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    val loadedUrls = mutableListOf<String>()
    val keyEvents = mutableListOf<KeyEvent>()
    var isPaused = false

    @Implementation
    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
        loadedUrls += url
        super.loadUrl(url, additionalHttpHeaders)
    }

    @Implementation
    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        keyEvents += event
        return true
    }

    @Implementation
    override fun onPause() {
        isPaused = true
        super.onPause()
    }

    @Implementation
    override fun onResume() {
        isPaused = false
        super.onResume()
    }
}
