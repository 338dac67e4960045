/*
 * Checks under Robolectric that Init registers the bridge on the WebView under the name
 * __STANDALONE_BRIDGE and loads a script that keeps the page's window.postMessage as
 * originalPostMessage and routes each call to the bridge as a string. It also checks that
 * PostMessage dispatches a DOM message event to the page, and that Deinit removes the registered
 * name.
 */
package com.calsania.rooplay.javascriptbridge

import android.webkit.WebView
import com.calsania.rooplay.logging.NullLoggingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JavaScriptInterfaceTest {
    @Test
    fun initAddsTheBridgeAndPatchesPostMessageWhichPostMessageAnswersUntilDeinit() {
        val webView = WebView(RuntimeEnvironment.getApplication())
        val bridge = JavaScriptInterface(NullLoggingService(), webView)
        bridge.Init()
        assertSame(bridge, shadowOf(webView).getJavascriptInterface("__STANDALONE_BRIDGE"))
        assertEquals(
            "javascript:(window.originalPostMessage=window.postMessage,window.postMessage=function(data){__STANDALONE_BRIDGE.postMessage(String(data));})",
            shadowOf(webView).lastLoadedUrl
        )
        bridge.PostMessage("say \"hi\"")
        // The quotes in the message arrive as \" inside a JSON object, so the whole text reaches
        // the page as one data string.
        assertEquals(
            """javascript:(document.dispatchEvent(new MessageEvent('message', {"data":"say \"hi\""})))""",
            shadowOf(webView).lastLoadedUrl
        )
        bridge.Deinit()
        assertNull(shadowOf(webView).getJavascriptInterface("__STANDALONE_BRIDGE"))
    }
}
