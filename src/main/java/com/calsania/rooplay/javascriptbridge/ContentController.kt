/*
 * Drives a WebView that shows bundled web content and exchanges string messages with its script
 * through a JavaScriptBridge object. Init must run once before Load or Reload: it registers the
 * bridge as a JavaScript interface, routes the bridge's outgoing messages to PostMessage, installs
 * clients that log events and dismiss script dialogs, and sets WebView options. Load and Reload
 * disable and reset the bridge and send an "init" call; when a page finishes, onPageFinished
 * patches window.postMessage, enables the bridge and posts the caller's onReady to the handler.
 * Outgoing messages reach the page as DOM message events, and Pause, Resume and Deinit manage the
 * WebView's lifecycle.
 */
package com.calsania.rooplay.javascriptbridge

import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.KEYCODE_ESCAPE
import android.view.View.GONE
import android.view.View.VISIBLE
import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.graphics.Bitmap
import android.os.Build
import com.calsania.rooplay.logging.ILoggingProvider
import org.json.JSONException
import org.json.JSONObject
import kotlin.reflect.KCallable

class ContentController {
  private val _logging: ILoggingProvider
  private val _bridgeName: String
  private val _webView: WebView
  private val _handler: Handler
  /**
   * Set on the first Init so later Init calls return early; Deinit does not clear it.
   */
  private var _isInitialized: Boolean = false
  /**
   * Set by Init and Pause, cleared by Load, Reload and Resume; Resume only acts while it is true.
   */
  private var _isPaused: Boolean = false
  /**
   * Becomes true once InitJavaScriptBridge has run for a loaded page, and TrySendBackButton
   * refuses until then; this class never sets it back to false.
   */
  private var _isBridgeActive: Boolean = false
  /**
   * Last URL passed to Load; Reload does not use it and reloads whatever page the WebView holds.
   */
  private var _url: String = ""
  /**
   * Exposed to page scripts under _bridgeName; Init points its SendDelegate at PostMessage.
   */
  private val _bridge: JavaScriptBridge
  /**
   * Callback for the latest Load or Reload, posted to the handler after every page finish; a no-op
   * until one is given.
   */
  private var _onReady: () -> Unit = {}
  /**
   * One JSON object shared by every PostMessage; its "data" field is overwritten on each post,
   * which runs on the handler.
   */
  private val _payloadJsonObject: JSONObject

  constructor(logging: ILoggingProvider, bridgeName: String, webView: WebView, handler: Handler) {
    _logging = logging
    _bridgeName = bridgeName
    _webView = webView
    _handler = handler
    _bridge = JavaScriptBridge("react", _handler)
    _payloadJsonObject = JSONObject()
  }

  public val webView: WebView
    get() {
      return _webView
    }

  public val url: String
    get() {
      return _url
    }

  @get:JvmName("getIsInitialized")
  public val isInitialized: Boolean
    get() {
      return _isInitialized
    }

  fun Init() {
    // Repeated calls are no-ops, so clients and settings are installed once per controller.
    if (_isInitialized) {
      return
    }

    _isInitialized = true
    // Starting paused lets a Resume before any Load still call the WebView's onResume.
    _isPaused = true
    _webView.setBackgroundColor(0xffffff)
    _webView.setVerticalScrollBarEnabled(false)
    _webView.setHorizontalScrollBarEnabled(false)

    // Added before any page loads, so the first loaded page already has the bridge object.
    InitJavaScriptInterface()

    // Anything the bridge sends goes to PostMessage, which hands it to the page on the handler.
    _bridge.SendDelegate = {PostMessage(it)}

    _webView.setWebViewClient(
      object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
          _logging.d("onPageStarted url:[" + url + "]")
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
          _logging.d("shouldOverrideUrlLoading url:[" + url + "]")
          val root: String = "file:///android_asset/dist_"
          if (!url.startsWith(root)) {
            _logging.e("path violation detected root:[" + root + "] url:[" + url + "]")
            return true
          }

          return false
        }

        override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent): Boolean {
          return false
        }

        override fun onReceivedHttpError(
          view: WebView,
          request: WebResourceRequest,
          errorResponse: WebResourceResponse
        ) {
          _logging.e("onReceivedHttpError")
        }

        override fun onReceivedError(
          view: WebView,
          errorCode: Int,
          description: String,
          failingUrl: String
        ) {
          _logging.e(
            "onReceivedError errorCode:[" +
              errorCode +
              "] description:[" +
              description +
              "] url:[" +
              failingUrl +
              "]"
          )
        }

        override fun onReceivedError(
          view: WebView,
          request: WebResourceRequest,
          error: WebResourceError
        ) {
          // WebResourceError's code and description getters need API 23 (M), so older devices log
          // only the URL.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            _logging.e(
              "onReceivedError errorCode:[" +
                error.getErrorCode() +
                "] description:[" +
                error.getDescription() +
                "] url:[" +
                request.getUrl() +
                "]"
            )
          } else {
            _logging.e("onReceivedError url:[" + request.getUrl() + "]")
          }
        }

        override fun onLoadResource(view: WebView, url: String) {}

        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
          _logging.d("shouldInterceptRequest url:[" + url + "]")
          // Returning null lets the WebView fetch every resource itself; this override only logs.
          return null
        }

        override fun onPageFinished(view: WebView, url: String) {
          _logging.d("onPageFinished url:[" + url + "]")
          // The loaded page gets the bridge, then what was queued while it loaded, "init" first.
          InitJavaScriptBridge()
          _bridge.IsEnabled = true
          // onReady runs later on the handler rather than inside the WebView callback.
          _handler.post({_onReady()})
        }

        override fun onReceivedLoginRequest(
          view: WebView,
          realm: String,
          account: String?,
          args: String
        ) {}

        override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
          _logging.d("onScaleChanged newScale:[" + newScale + "]")
        }

        override fun onUnhandledKeyEvent(view: WebView, event: KeyEvent) {}

        override fun onPageCommitVisible(view: WebView, url: String) {}
      }
    )

    _webView.setWebChromeClient(
      object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {}

        override fun onReceivedTitle(view: WebView, title: String) {}

        override fun onJsAlert(
          view: WebView,
          url: String,
          message: String,
          result: JsResult
        ): Boolean {
          _logging.d("onJsAlert message:[" + message + "]")
          // Cancelling and returning true means no dialog is shown; the script sees a cancelled
          // result, such as false from confirm or null from prompt, and the handlers below do the
          // same.
          result.cancel()
          return true
        }

        override fun onJsConfirm(
          view: WebView,
          url: String,
          message: String,
          result: JsResult
        ): Boolean {
          _logging.d("onJsConfirm message:[" + message + "]")
          result.cancel()
          return true
        }

        override fun onJsPrompt(
          view: WebView,
          url: String,
          message: String,
          defaultValue: String,
          result: JsPromptResult
        ): Boolean {
          _logging.d("onJsPrompt message:[" + message + "]")
          result.cancel()
          return true
        }

        override fun onJsBeforeUnload(
          view: WebView,
          url: String,
          message: String,
          result: JsResult
        ): Boolean {
          _logging.d("onJsBeforeUnload message:[" + message + "]")
          result.cancel()
          return true
        }

        override fun onConsoleMessage(
          message: String?,
          lineNumber: Int,
          sourceID: String?
        ) {
          _logging.d("onConsoleMessage message:[" + message + "}]")
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean { return true }

        // Returning false refuses new windows, matching setSupportMultipleWindows(false) below.
        override fun onCreateWindow(
          view: WebView,
          isDialog: Boolean,
          isUserGesture: Boolean,
          resultMsg: Message
        ): Boolean { return false }

        override fun onCloseWindow(window: WebView) {
          super.onCloseWindow(window)
        }
      }
    )

    val cacheDirPath: String = _webView.getContext().getCacheDir().getAbsolutePath()
    val ws: WebSettings = _webView.getSettings()
    ws.setAllowContentAccess(true)
    ws.setAllowFileAccessFromFileURLs(true)
    ws.setAllowFileAccess(true)
    ws.setAllowUniversalAccessFromFileURLs(false)
    ws.setAppCacheEnabled(true)
    // The app cache lives in the app's cache directory read above.
    ws.setAppCachePath(cacheDirPath)
    ws.setBlockNetworkImage(false)
    ws.setBlockNetworkLoads(false)
    ws.setBuiltInZoomControls(false)
    // LOAD_CACHE_ELSE_NETWORK serves cached copies even when expired, so Load and Reload take
    // clearCache to force fresh content.
    ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
    ws.setDatabaseEnabled(true)
    ws.setDisplayZoomControls(false)
    ws.setDomStorageEnabled(true)
    ws.setGeolocationEnabled(false)
    ws.setJavaScriptCanOpenWindowsAutomatically(false)
    // Needed for the bridge script and the javascript: URLs this class injects.
    ws.setJavaScriptEnabled(true)
    ws.setLoadsImagesAutomatically(true)
    ws.setLoadWithOverviewMode(false)
    ws.setMediaPlaybackRequiresUserGesture(false)
    ws.setSupportMultipleWindows(false)
    ws.setSupportZoom(false)
    ws.setUseWideViewPort(true)
  }

  fun SetHandler(method: String, handler: KCallable<*>) {
    // Registration is delegated to the bridge; how the handler is invoked is decided by
    // JavaScriptBridge.
    _bridge.SetHandler(method, handler)
  }

  public fun Show() {
    _webView.setVisibility(VISIBLE)
  }

  public fun Hide() {
    _webView.setVisibility(GONE)
  }

  fun Load(url: String, clearCache: Boolean, onReady: () -> Unit) {
    _logging.d("loading content url:[" + url + "] clearCache:[" + clearCache + "]")

    if (clearCache) {
      // Passing true also removes the disk cache, not only memory.
      _webView.clearCache(true)
    }

    _url = url
    _onReady = onReady

    // The bridge is reset and disabled before navigating; onPageFinished enables it again once the
    // new page has the bridge script.
    ResetBridge()

    // Loading counts as resuming, so a later Resume returns early until Pause runs.
    _isPaused = false

    val map: HashMap<String, String> = HashMap()
    map.put("Accept", "text/html")

    _webView.clearHistory()
    _webView.loadUrl(_url, map)
  }

  fun Reload(clearCache: Boolean, onReady: () -> Unit) {
    _logging.d("reload content url:[" + url + "] clearCache:[" + clearCache + "]")

    if (clearCache) {
      _webView.clearCache(true)
    }

    _onReady = onReady

    ResetBridge()

    _isPaused = false

    // Reloads the WebView's current page, which may differ from _url if the page navigated.
    _webView.reload()
  }

  fun Call(method: String, parameters: Array<Any>) {
    // Fire-and-forget: the callback given here only logs the result or error.
    _bridge.SendCallRequest(
      method,
      parameters,
      {
        result: Any?,
        error: String?
        ->
        _logging.d("=> call method:[" + method + "] result:[" + result + "] error:[" + error + "]")
      }
    )
  }

  fun Deinit() {
    // Pausing and restoring postMessage happen before destroy(), after which the WebView can no
    // longer be used.
    Pause()

    DeinitJavaScriptBridge()

    _webView.destroy()
  }

  public fun PauseGlobal() {
    // pauseTimers affects every WebView in the process, not just this one.
    _webView.pauseTimers()
  }

  public fun ResumeGlobal() {
    _webView.resumeTimers()
  }

  public fun Pause() {
    _logging.d("ContentController Pause")
    _webView.dispatchWindowFocusChanged(false)
    _webView.setSoundEffectsEnabled(false)
    _webView.onPause()
    _isPaused = true
  }

  public fun Resume() {
    _logging.d("ContentController Resume")

    // Only a prior Pause or Init makes this act, so a second Resume in a row does nothing.
    if (!_isPaused) {
      return
    }

    _webView.onResume()
    _webView.setSoundEffectsEnabled(true)
    _webView.dispatchWindowFocusChanged(true)
    _webView.postInvalidate()
    _isPaused = false
  }

  public fun TrySendBackButton(): Boolean {
    // Returns false before the bridge script exists, leaving the caller to handle back itself.
    if (!_isBridgeActive) {
      return false
    }

    // The web content handles "back" as an Escape key press
    val ke: KeyEvent = KeyEvent(ACTION_DOWN, KEYCODE_ESCAPE)
    _webView.dispatchKeyEvent(ke)
    return true
  }

  private fun InitJavaScriptInterface() {
    // Page script reaches the bridge through a global named _bridgeName.
    _webView.addJavascriptInterface(_bridge, _bridgeName)
  }

  fun InitJavaScriptBridge() {
    // Redirects window.postMessage to the native bridge interface, keeping the original
    val initialization: String =
      "javascript:(window.originalPostMessage=window.postMessage,window.postMessage=function(data){${_bridgeName}.postMessage(String(data));})"

    // Loading a javascript: URL runs the script in the current page without navigating away.
    _webView.loadUrl(initialization)
    _isBridgeActive = true
  }

  private fun PostMessage(message: String) {
    _handler.post(
      Runnable {
        try {
          // Wrapping the message in JSON escapes quotes so it can be spliced into the script; for
          // example, the message hi becomes {"data":"hi"} and the page receives a MessageEvent
          // whose data is hi.
          _payloadJsonObject.put("data", message)

          val evaluate: String =
            "javascript:(document.dispatchEvent(new MessageEvent('message',${_payloadJsonObject.toString()})))"

          _webView.loadUrl(evaluate)
        } catch (exception: JSONException) {
          _logging.e(exception.message)
        }
      }
    )
  }

  private fun DeinitJavaScriptBridge() {
    // Restores the postMessage saved by InitJavaScriptBridge before the interface is removed.
    _webView.loadUrl("javascript:(window.postMessage=window.originalPostMessage)")

    _webView.removeJavascriptInterface(_bridgeName)
  }

  private fun ResetBridge() {
    _bridge.IsEnabled = false
    _bridge.Reset()
    // Sent on every Load and Reload while the bridge is disabled; Call only logs its result.
    Call("init", arrayOf())
  }
}
