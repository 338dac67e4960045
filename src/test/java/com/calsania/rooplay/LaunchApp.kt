package com.calsania.rooplay

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * The start (README): MainActivity under Robolectric as Android starts it, each page load
 * finished as the WebView finishes it, printing the app's log and what each WebView was told.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class LaunchApp {
    @Test
    fun launch() {
        ShadowLog.stream = System.out
        val app = LaunchedApp().loadPages()
        for ((name, webView) in listOf("game" to app.game, "upsell" to app.upsell)) {
            println("== $name WebView was told:")
            recorded(webView).loadedUrls.forEach { println("  $it") }
        }
    }
}
