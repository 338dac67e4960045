package com.calsania.rooplay

import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import java.time.Duration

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
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val views = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val game = views.getChildAt(0) as WebView
        val upsell = views.getChildAt(2) as WebView
        finishPageLoad(game)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        finishPageLoad(upsell)
        shadowOf(Looper.getMainLooper()).idle()
        for ((name, webView) in listOf("game" to game, "upsell" to upsell)) {
            println("== $name WebView was told:")
            Shadow.extract<RecordingWebView>(webView).loadedUrls.forEach { println("  $it") }
        }
    }
}

/** Does what the WebView does when the page it was last told to load has loaded. */
fun finishPageLoad(webView: WebView) {
    val shadow = Shadow.extract<RecordingWebView>(webView)
    val url = shadow.loadedUrls.last { !it.startsWith("javascript:") }
    shadow.webViewClient.onPageFinished(webView, url)
    shadowOf(Looper.getMainLooper()).idle()
}
