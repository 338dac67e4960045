/*
 * Puts a plain WebView under ContentController, built and initialised in a field so each test
 * starts with the bridge interface added. Results are checked through Robolectric's own WebView
 * shadow. Its log goes to NullLoggingService, and its work is posted to the main looper.
 */
package com.calsania.rooplay.javascriptbridge

import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.calsania.rooplay.logging.NullLoggingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContentControllerTest {
    private val webView = WebView(RuntimeEnvironment.getApplication())
    private val controller = ContentController(NullLoggingService(), "__STANDALONE_BRIDGE", webView, Handler(Looper.getMainLooper()))
        .also { it.Init() }

    @Test
    @Suppress("DEPRECATION")
    fun onlyPackagedDistPagesMayNavigate() {
        // false lets the WebView load the URL and true stops it: another page in the game's
        // packaged folder may load, but other asset folders and web addresses may not.
        val client = shadowOf(webView).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(webView, "file:///android_asset/dist_game/next.html"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///android_asset/other/index.html"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/"))
    }

    @Test
    fun showAndHideSetTheVisibility() {
        controller.Hide()
        assertEquals(View.GONE, webView.visibility)
        controller.Show()
        assertEquals(View.VISIBLE, webView.visibility)
    }

    @Test
    fun resumeRunsOnlyAPausedWebView() {
        // Resume right after Load does not call the WebView's onResume; it does so only after
        // Pause has run.
        controller.Load("file:///android_asset/dist_game/index.html", false) {}
        controller.Resume()
        assertFalse(shadowOf(webView).wasOnResumeCalled())
        controller.Pause()
        assertTrue(shadowOf(webView).wasOnPauseCalled())
        controller.Resume()
        assertTrue(shadowOf(webView).wasOnResumeCalled())
    }

    @Test
    fun deinitRestoresPostMessageRemovesTheBridgeAndDestroysTheWebView() {
        assertNotNull(shadowOf(webView).getJavascriptInterface("__STANDALONE_BRIDGE"))
        controller.Deinit()
        // Deinit leaves the page's original postMessage restored as its last load, removes the
        // bridge interface and destroys the WebView.
        assertEquals("javascript:(window.postMessage=window.originalPostMessage)", shadowOf(webView).lastLoadedUrl)
        assertNull(shadowOf(webView).getJavascriptInterface("__STANDALONE_BRIDGE"))
        assertTrue(shadowOf(webView).wasDestroyCalled())
    }
}
