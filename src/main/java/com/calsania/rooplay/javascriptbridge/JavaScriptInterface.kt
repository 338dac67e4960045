/*
 * Registers itself with a WebView's JavaScript under a fixed name and replaces window.postMessage
 * so page calls reach this object's postMessage as strings. PostMessage goes the other way and
 * fires a 'message' MessageEvent on the document carrying the text as its data. Deinit removes the
 * registered object.
 */
package com.calsania.rooplay.javascriptbridge

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.calsania.rooplay.logging.ILoggingProvider
import org.json.JSONException
import org.json.JSONObject

class JavaScriptInterface(private val _logging: ILoggingProvider, private val _webView: WebView) {

	private val bridgeName = "__STANDALONE_BRIDGE"
	/**
	 * The old postMessage is kept as window.originalPostMessage, and String() turns objects into
	 * their string form.
	 */
	private val bridgeJavaScript = "javascript:(window.originalPostMessage=window.postMessage,window.postMessage=function(data){${bridgeName}.postMessage(String(data));})"

	@JavascriptInterface
	fun postMessage(message: String) {
		// unused
	}

	fun Init() {
		_webView.addJavascriptInterface(this, bridgeName)

		// Patch window.postMessage so calls are forwarded to the bridge
		_webView.loadUrl(bridgeJavaScript)
	}

	fun Deinit() {
		_webView.removeJavascriptInterface(bridgeName)
	}

	fun PostMessage(message: String) {
		try {
			val data = JSONObject()
			data.put("data", message)
			// JSONObject.toString escapes the message, giving a valid {"data": ...} literal to use
			// as the event init.
			val script = "javascript:(document.dispatchEvent(new MessageEvent('message', ${data.toString()})))"
			_webView.loadUrl(script)
		} catch (e: JSONException) {
			throw RuntimeException(e)
		}
	}
}
