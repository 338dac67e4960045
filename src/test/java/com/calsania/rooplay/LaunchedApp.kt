package com.calsania.rooplay

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.calsania.rooplay.javascriptbridge.JavaScriptBridge
import com.kidoz.sdk.api.PanelView
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import java.time.Duration

/** MainActivity started as Android starts it, with its views as the app lays them out. */
class LaunchedApp {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity = controller.get()
    val views = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
    val game = views.getChildAt(0) as WebView
    val panel = views.getChildAt(1) as PanelView
    val upsell = views.getChildAt(2) as WebView
    val fader: View = views.getChildAt(3)
    private var lastId = 100

    /** Finishes the game's load, lets the fader run, then finishes the upsell's load. */
    fun loadPages(): LaunchedApp {
        finishPageLoad(game)
        idle(Duration.ofSeconds(2))
        finishPageLoad(upsell)
        return this
    }

    /** Sends a call as the page's patched window.postMessage does and returns its answer. */
    fun call(webView: WebView, method: String, vararg parameters: Any?): JSONObject {
        val id = ++lastId
        val request = JSONObject().put("id", id).put("method", method)
            .put("parameters", JSONArray(parameters)).put("hasResult", true)
        (recorded(webView).getJavascriptInterface("__STANDALONE_BRIDGE") as JavaScriptBridge)
            .postMessage(request.toString())
        idle()
        return messages(webView).last { !it.has("method") && it.getInt("id") == id }
    }
}

fun recorded(webView: WebView): RecordingWebView = Shadow.extract(webView)

fun idle(duration: Duration = Duration.ZERO) {
    shadowOf(Looper.getMainLooper()).idleFor(duration)
}

/** Does what the WebView does when the page it was last told to load has loaded. */
fun finishPageLoad(webView: WebView) {
    val url = recorded(webView).loadedUrls.last { !it.startsWith("javascript:") }
    recorded(webView).webViewClient.onPageFinished(webView, url)
    idle()
}

/** The messages the page was sent as MessageEvents, each `react` + JSON, as JSON. */
fun messages(webView: WebView): List<JSONObject> {
    val prefix = "javascript:(document.dispatchEvent(new MessageEvent('message',"
    return recorded(webView).loadedUrls.filter { it.startsWith(prefix) }.map {
        val data = JSONObject(it.removePrefix(prefix).removeSuffix(")))")).getString("data")
        check(data.startsWith("react")) { data }
        JSONObject(data.removePrefix("react"))
    }
}

/** The methods the app called on the page, in order. */
fun calledMethods(webView: WebView): List<String> =
    messages(webView).filter { it.has("method") }.map { it.getString("method") }
