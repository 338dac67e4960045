/*
 * Runs two web-content controllers, one for the game and one for the upsell, inside one
 * full-screen activity. A white fader view covers loads and transitions. onCreate builds config,
 * logging, services, the root view and the cache flag, in that order, because each step reads what
 * the one before it made. onPostCreate loads the game, pushes a config JSON to it, fades in, and
 * then loads the upsell behind it. Calls from each page reach the Handler methods registered in
 * InitControllerHandlers, and many of these send a fresh config back through setConfig.
 * _isShowingUpsell decides which controller is shown and running.
 */
package com.calsania.rooplay

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import android.widget.VideoView
import com.calsania.rooplay.analytics.FirebaseAnalyticsProvider
import com.calsania.rooplay.billing.BillingService
import com.calsania.rooplay.config.AndroidResourceConfigProvider
import com.calsania.rooplay.javascriptbridge.ContentController
import com.calsania.rooplay.kidoz.KidozService
import com.calsania.rooplay.logging.ConfiguredLoggingService
import com.calsania.rooplay.preferences.AndroidPreferencesService
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.browse
import org.json.JSONObject
import java.util.Locale

/**
 * Most members dereference the nullable fields with !!, so any method here must run only after
 * onCreate has set them up.
 */
class MainActivity : AppCompatActivity() {

    internal val _logging = ConfiguredLoggingService()
    /**
     * Created first in onCreate, because logging, services, the web views and most handlers query
     * it with !!.
     */
    private var _config: AndroidResourceConfigProvider? = null
    /**
     * The analytics, billing and Kidoz services stay null unless their config flag is exactly
     * "true". Every call to them goes through ?. so a disabled service is simply skipped.
     */
    private var _analytics: FirebaseAnalyticsProvider? = null
    private var _preferences: AndroidPreferencesService? = null
    private var _billing: BillingService? = null
    private var _kidoz: KidozService? = null

    private var _contentGame: ContentController? = null
    private var _contentUpsell: ContentController? = null
    private var _screenFaderView: View? = null

    /**
     * Starts as true. BootstrapCache sets it to false only when the stored cache id matches the
     * current app version id, and LoadContent reads it on every load.
     */
    private var _clearCache: Boolean = true

    /**
     * Decides which controller ResumeControllers runs and which way the back button and the open
     * and close methods act.
     */
    private var _isShowingUpsell = false

    /**
     * Transition refuses to start while this is true, and only Transition's load callback clears
     * it.
     */
    internal var _isTransitioning = false

    /**
     * Fade length in milliseconds, used by both FadeScreenIn and FadeScreenOut.
     */
    private val _fadeTime = 600L
    private val _fadeColour = Color.WHITE

    override fun onCreate(savedInstanceState: Bundle?) {

        // Config and logging are set up before super.onCreate, because logging reads its flags and
        // tag from config.
        BootstrapConfig()
        BootstrapLogging()
        super.onCreate(savedInstanceState)

        // BootstrapCache must follow BootstrapServices, since it reads the stored cache id through
        // _preferences.
        BootstrapServices()
        BootstrapView()
        BootstrapCache()

        // webviews
        _contentGame = CreateContentController()
        _contentUpsell = CreateContentController()
        _screenFaderView = CreateScreenFader()

        // Tie the activity back in to the webview
        val mainView = findViewById(android.R.id.content) as? ViewGroup
        // Child 0 of the content root is the FrameLayout set by BootstrapView. The order of the
        // addView calls sets the stacking: game at the bottom, then the Kidoz views, then upsell,
        // with the fader on top.
        val nativeView = mainView?.getChildAt(0) as ViewGroup
        nativeView.addView(_contentGame!!.webView)
        // The state string from each Kidoz callback is forwarded into the game page, so the page
        // can follow the panel and the rewarded video.
        _kidoz?.CreateContentDiscoveryPanel(nativeView) { state: String ->
            _logging.d("kidoz PanelView $state")
            _contentGame?.Call("onShowKidozDiscoveryPanel", arrayOf(state))
        }
        _kidoz?.CreateInterstitial()
        _kidoz?.CreateRewardedVideo { state: String ->
            _logging.d("kidoz RewardedVideo $state")
            _contentGame?.Call("onShowKidozRewardedVideo", arrayOf(state))
        }
        nativeView.addView(_contentUpsell!!.webView)
        nativeView.addView(_screenFaderView)

        // Handlers are registered before the game is shown and resumed.
        InitControllerHandlers()

        _contentGame?.Show()
        _contentGame?.Resume()

        // The upsell starts paused and hidden, which matches _isShowingUpsell being false.
        _contentUpsell?.Pause()
        _contentUpsell?.Hide()
    }

    override fun getAssets(): AssetManager = this.resources.assets

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            // Immersive sticky full-screen flags are applied again each time focus comes back. The
            // screen is kept on only while the window has focus.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            return
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Marks the first load as a transition, so Transition rejects requests while it runs.
        _isTransitioning = true

        // load routine
        LoadContent(_contentGame!!, GetContentUrl("standalone.UrlGame")) {

            // once the game is loaded we can populate the preloaded content web view
            _contentGame?.Call("setConfig", arrayOf(CollectConfig()))

            // show the game screen by fading out the screen fader
            FadeScreenIn(100L) {
                // load the upsell content behind the game
                LoadContent(_contentUpsell!!, GetContentUrl("standalone.UrlUpsell")) {
                    _contentUpsell?.Call("setConfig", arrayOf(CollectConfig()))
                }

                // keep the upsell paused until it is shown
                _contentUpsell?.Pause()
            }
        }

        // Saves the current version id after the load starts, so the next launch keeps the cache
        // unless the version changes.
        SaveCacheId(LoadCacheIdSystem())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Billing gets the first chance at the result. When it reports true, the activity's
        // default handling is skipped.
        if (_billing?.HandleOnActivityResult(requestCode, resultCode, data) == true)
        {
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back first closes an open upsell. Then, only when ConsumeBackButton is "true", it goes
        // to the game page, which may consume it. Otherwise the default back action runs.
        if (TryCloseUpsell())
        {
            return
        }

        if (_config!!.Query("standalone.ConsumeBackButton", "false") == "true")
        {
            if (_contentGame?.TrySendBackButton() == true)
            {
                return
            }
        }

        super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
        // onStart and onResume both resume, and ResumeControllers picks which controller to run
        // from _isShowingUpsell.
        ResumeControllers()
    }

    override fun onResume() {
        super.onResume()
        ResumeControllers()
    }

    override fun onPause() {
        // Controllers are paused before the superclass call, on both pause and stop.
        PauseControllers()
        super.onPause()
    }

    override fun onStop() {
        PauseControllers()
        super.onStop()
    }

    override fun onDestroy() {
        // Content controllers are deinitialised before the services they call into.
        _contentGame?.Deinit()
        _contentUpsell?.Deinit()
        _kidoz?.Deinit()
        _billing?.Deinit()
        _analytics?.Deinit()
        super.onDestroy()
    }

    /**
     * These names are the calls each page can make. The sets differ: only the game can call
     * purchase or the Kidoz handlers, and only the upsell can call doSubscribe, doUnlock or
     * analyticsEvent.
     */
    private fun InitControllerHandlers()
    {
        // handlers for the game
        _contentGame?.SetHandler("isSubscribed", this::HandlerIsSubscribed)
        _contentGame?.SetHandler("showSubscriptionUpsell", this::HandlerShowSubscriptionUpsell)
        _contentGame?.SetHandler("showKidozDiscoveryPanel", this::HandlerKidozDiscoveryPanelShow)
        _contentGame?.SetHandler("showKidozRewardedVideo", this::HandlerKidozRewardedVideoShow)
        _contentGame?.SetHandler("showKidozInterstitial", this::HandlerKidozInterstitialShow)
        _contentGame?.SetHandler("getConfig", this::HandlerGetConfig)
        _contentGame?.SetHandler("getPreference", this::HandlerGetPreference)
        _contentGame?.SetHandler("setPreference", this::HandlerSetPreference)
        _contentGame?.SetHandler("showUrl", this::HandlerShowUrl)
        _contentGame?.SetHandler("isPurchased", this::HandlerIsPurchased)
        _contentGame?.SetHandler("purchase", this::HandlerPurchase)

        // handlers for the upsell
        _contentUpsell?.SetHandler("isSubscribed", this::HandlerIsSubscribed)
        _contentUpsell?.SetHandler("doSubscribe", this::HandlerDoSubscribe)
        _contentUpsell?.SetHandler("doUnlock", this::HandlerDoUnlock)
        _contentUpsell?.SetHandler("getConfig", this::HandlerGetConfig)
        _contentUpsell?.SetHandler("toast", this::HandlerToast)
        _contentUpsell?.SetHandler("alert", this::HandlerAlert)
        _contentUpsell?.SetHandler("analyticsEvent", this::HandlerAnalyticsEvent)
        _contentUpsell?.SetHandler("back", this::HandlerHideSubscriptionUpsell)

    }

    // ---- ---- ---- ----
    // UI

    internal fun FadeScreenIn(delay: Long, callback: () -> Unit) { FadeScreenTo(0.0f, delay, _fadeTime, callback) }
    private fun FadeScreenOut(delay: Long, callback: () -> Unit) { FadeScreenTo(1.0f, delay, _fadeTime, callback) }

    /**
     * The fader is made visible, then its alpha is animated to the target after the delay. For
     * example, FadeScreenIn(100L) waits 100 ms, fades to alpha 0 over 600 ms, sets the fader to
     * GONE and runs the callback at about 700 ms.
     */
    private fun FadeScreenTo(alpha: Float, delay: Long, duration: Long, callback: () -> Unit)
    {
        _screenFaderView!!.visibility = View.VISIBLE
        _screenFaderView!!
            .animate()
            .alpha(alpha)
            .setStartDelay(delay)
            .setDuration(duration)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)

                    // A small threshold rather than an exact zero test. Only a fade to transparent
                    // hides the fader; a fade to opaque leaves it VISIBLE.
                    if (alpha <= 0.0001) {
                        _screenFaderView!!.visibility = View.GONE
                    }

                    callback()
                }
            })
            .start()
    }

    // ---- ---- ---- ----
    // content

    internal fun GetContentUrl(configKey: String) = _config!!.Query(configKey, "about:blank")

    internal fun LoadContent(contentController: ContentController, url: String, callback: () -> Unit)
    {
        // The cache is cleared when the version changed or when ClearCacheOverride is "true".
        val clearOverride = _config!!.Query("standalone.ClearCacheOverride", "false") == "true"
        contentController.Load(url, _clearCache || clearOverride, callback)
    }

    // ---- ---- ---- ----
    // configuration

    private fun BootstrapConfig()
    {
        _config = AndroidResourceConfigProvider(this.applicationContext)
    }

    private fun BootstrapLogging()
    {
        // Only the exact string "true" turns logging on.
        _logging.IsEnabled = _config!!.Query("logging.IsEnabled", "false") == "true"
        _logging.Prefix = _config!!.Query("logging.Tag", "[ROO]")
        _logging.Init()
    }

    private fun BootstrapServices()
    {
        _preferences = AndroidPreferencesService(this.applicationContext)
        _preferences!!.Init()

        if (_config!!.Query("analytics.IsEnabled", "false") == "true")
        {
            _analytics = FirebaseAnalyticsProvider(_config!!, _preferences!!, _logging, this.applicationContext)
        }
        // The user properties are set only when analytics was created. They use fixed values,
        // except client_distribution, which comes from config.
        _analytics?.Init()
        _analytics?.SetUserProperty("user_agent_browser", "")
        _analytics?.SetUserProperty("user_agent_version", "0")
        _analytics?.SetUserProperty("client_distribution", _config!!.Query("standalone.Distribution", "unknown"))

        if (_config!!.Query("inappbilling.IsEnabled", "false") == "true")
        {
            _billing = BillingService(_config!!, _logging, this)
        }
        _billing?.Init()

        if (_config!!.Query("kidoz.IsEnabled", "false") == "true")
        {
            _kidoz = KidozService(_config!!, _logging, this)
        }
        _kidoz?.Init()
    }

    private fun BootstrapView()
    {
        val mainView = FrameLayout(this)
        mainView.id = 0
        mainView.backgroundColor = Color.WHITE
        mainView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )
        setContentView(mainView)
    }

    private fun BootstrapCache()
    {
        val systemId = LoadCacheIdSystem()
        val preferencesId = LoadCacheIdPreferences()

        // Example: stored "1.2.4" against current "1.2.5" clears the cache. A first run with
        // nothing stored, or a missing versionName, also clears it.
        _clearCache = systemId.isEmpty()
                || preferencesId.isEmpty()
                || (systemId != preferencesId)
    }

    private fun LoadCacheIdSystem(): String
    {
        // Builds the id as versionName, a dot, then versionCode; for example "1.2" and 5 give
        // "1.2.5". A null versionName returns an empty id.
        val package_info = packageManager.getPackageInfo(packageName, 0)
        val version_name = package_info.versionName ?: return ""
        val version_code = package_info.versionCode
        return "$version_name.$version_code"
    }

    private fun LoadCacheIdPreferences(): String
    {
        return _preferences!!.Get("cache.Id", "")
    }

    private fun SaveCacheId(id: String)
    {
        // Empty ids are never stored, so the previous stored id stays in place.
        if(id.isEmpty())
        {
            return
        }

        _preferences!!.Set("cache.Id", id)
    }

    // ---- ---- ---- ----
    // controllers

    private fun PauseControllers()
    {
        _contentGame?.Pause()
        _contentUpsell?.Pause()
    }

    private fun ResumeControllers()
    {
        // Only the controller on screen is resumed, and the other is paused.
        if (_isShowingUpsell)
        {
            _contentGame?.Pause()
            _contentUpsell?.Resume()
        }
        else
        {
            _contentGame?.Resume()
            _contentUpsell?.Pause()
        }
    }

    // ---- ---- ---- ----
    // container

    private fun TryOpenUpsell(): Boolean
    {
        // Returns false when the upsell is already open, so repeat calls do nothing. Opening sends
        // a fresh config, so the upsell sees the current purchase state.
        if (_isShowingUpsell)
        {
            return false
        }

        _isShowingUpsell = true
        _contentUpsell?.Show()
        _contentUpsell?.Resume()
        _contentUpsell?.Call("setConfig", arrayOf(CollectConfig()))

        _contentGame?.Pause()
        _contentGame?.Hide()

        return true
    }

    internal fun TryCloseUpsell(): Boolean
    {
        if (!_isShowingUpsell)
        {
            return false
        }

        // Mirrors TryOpenUpsell: the game is shown and gets a fresh config, so it can reflect
        // purchases made in the upsell.
        _contentGame?.Show()
        _contentGame?.Resume()
        _contentGame?.Call("setConfig", arrayOf(CollectConfig()))

        _contentUpsell?.Pause()
        _contentUpsell?.Hide()

        _isShowingUpsell = false

        return true
    }

    // ---- ---- ---- ----
    // view controllers

    private fun CreateScreenFader(): View
    {
        val screenFader = View(this)
        screenFader.backgroundColor = _fadeColour
        screenFader.visibility = View.VISIBLE
        screenFader.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return screenFader
    }

    private fun CreateVideoView(): VideoView
    {
        val videoView = VideoView(this)
        videoView.backgroundColor = Color.TRANSPARENT
        videoView.visibility = View.VISIBLE
        videoView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )
        return videoView
    }

    private fun CreateContentController(): ContentController
    {
        val webView = WebView(this)

        // Any value other than "Software" keeps the WebView's default layer type.
        val viewLayerType = _config!!.Query("standalone.ViewLayerType", "Hardware")
        if (viewLayerType == "Software")
        {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        webView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            Gravity.CENTER
        )

        // The controller gets a Handler on the main looper, so work it posts through that handler
        // runs on the UI thread.
        val contentController = ContentController(
            _logging,
            "__STANDALONE_BRIDGE",
            webView,
            Handler(Looper.getMainLooper())
        )

        contentController.Init()

        return contentController
    }

    // ---- ---- ---- ----
    // helpers

    private fun GetLocale(): Locale {
        // From API 24 the first entry of the locale list is used; older versions use the single
        // deprecated locale.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            resources.configuration.locale
        }
    }

    internal fun CollectConfig(): JSONObject
    {
        // Billing fills purchaseData for the unlock SKU. When billing is disabled the map stays
        // empty, and only the fixed keys are sent.
        val skuUnlock = _config!!.Query("standalone.SkuUnlock", "")
        val purchaseData: MutableMap<String, String> = HashMap<String, String>()
        _billing?.GetPurchaseData(skuUnlock, purchaseData)

        // game config
        val locale = GetLocale()

        // build config
        var version_name = ""
        var version_code = ""
        // If the package lookup fails, the version fields stay as empty strings and the error is
        // logged.
        try {
            val package_info = packageManager.getPackageInfo(packageName, 0)
            version_name = package_info.versionName ?: ""
            version_code = package_info.versionCode.toString()
        } catch (exception: Exception) {
            _logging.e(exception.message)
        }

        val data = JSONObject()
        data.put("bundleId", packageName)
        // Every value is a string, so isUnlocked is sent as "true" or "false".
        data.put("isUnlocked", HandlerIsPurchased(skuUnlock).toString())
        data.put("locale.Language", locale.language)
        data.put("locale.Country", locale.country)
        data.put("version.Name", version_name)
        data.put("version.Code", version_code)
        data.put("kidoz.IsEnabled", _config!!.Query("kidoz.IsEnabled", "false"))
        data.put("inappbilling.IsEnabled", _config!!.Query("inappbilling.IsEnabled", "false"))

        // purchases
        for ((key, value) in purchaseData)
        {
            data.put(key, value)
        }

        return data
    }

    /**
     * Fades to white, loads the URL into the game behind the fader, clears the flag and fades back
     * in. It returns false while another transition, or the first load, is still running.
     */
    private fun Transition(url: String): Boolean
    {
        if (_isTransitioning)
        {
            _logging.e("transition already in progress")
            return false
        }

        _isTransitioning = true
        FadeScreenOut(0L) {
            // load the new content behind the fader, then reveal it
            LoadContent(_contentGame!!, url) {
                _isTransitioning = false
                FadeScreenIn(0L) {}
            }
        }

        return true
    }

    // ---- ---- ---- ----
    // handlers

    fun HandlerLog(message: String)
    {
        _logging.d("handler message:[" + message + "]")
    }

    fun HandlerAlert(message: String)
    {
        alert(message).show()
    }

    fun HandlerSnackbar(message: String)
    {
        val mainView = findViewById(android.R.id.content) as? ViewGroup
        val nativeView = mainView?.getChildAt(0)!!
        // The Snackbar duration is 1000 milliseconds.
        Snackbar.make(nativeView, message, 1000).show()
    }

    fun HandlerIsSubscribed(): Boolean
    {
        // Being subscribed means the configured unlock SKU is purchased.
        return HandlerIsPurchased(_config!!.Query("standalone.SkuUnlock", ""))
    }

    fun HandlerIsPurchased(productId: String): Boolean
    {
        // UnlockOverride set to "true" makes every product count as purchased. With billing
        // disabled and no override, the result is false.
        val overrideUnlock = _config!!.Query("standalone.UnlockOverride", "false") == "true"
        if (overrideUnlock)
        {
            return true
        }

        return _billing?.IsPurchased(productId) == true
    }

    fun HandlerDoSubscribe()
    {
        val packageUrl = _config!!.Query("standalone.UpsellUrlTracking", "")
        val marketUrl = _config!!.Query("standalone.UpsellUrlStore", "")

        // Tries the tracking URL first and falls back to the store URL only when browse reports
        // failure.
        if (browse(packageUrl)) { return }
        browse(marketUrl)
    }

    /**
     * Returns null at once, because the purchase result arrives later in the callback.
     */
    fun HandlerDoUnlock(): Boolean?
    {
        val unlockSku = _config!!.Query("standalone.SkuUnlock", "")
        _billing?.Purchase(unlockSku, "") { isSuccess ->

            // purchase complete, not necessarily successful
            _logging.d("on purchase complete isSuccess:[$isSuccess]")

            val isPurchased = _billing!!.IsPurchased(unlockSku)
            // The purchase counts as done if either the result or the billing state says so. For
            // example, isSuccess false but already owned still closes the upsell and reloads the
            // game without clearing the cache.
            if (!isSuccess && !isPurchased)
            {
                _logging.e("purchasing error")
            }
            else
            {
                // go back to the game so it can update
                TryCloseUpsell()
                _contentGame!!.Reload(false) {
                    _contentGame?.Call("setConfig", arrayOf(CollectConfig()))
                }
            }
        }

        return null
    }

    fun HandlerPurchase(sku: String)
    {
        // Config is pushed to the game after every purchase attempt, whether it succeeded or
        // failed.
        _billing?.Purchase(sku, "") { isSuccess ->

            val isPurchased = _billing!!.IsPurchased(sku)
            if (!isSuccess && !isPurchased)
            {
                _logging.e("on purchase error")
            }
            else
            {
                _logging.d("on purchase complete isPurchased:[" + isPurchased + "]")
            }

            // refresh the game's config so it sees the purchase state
            _contentGame?.Call("setConfig", arrayOf(CollectConfig()))
        }
    }

    fun HandlerShowSubscriptionUpsell()
    {
        TryOpenUpsell()
    }

    fun HandlerHideSubscriptionUpsell()
    {
        TryCloseUpsell()
    }

    fun HandlerGetConfig(): JSONObject?
    {
        return CollectConfig()
    }

    fun HandlerKidozDiscoveryPanelShow(isShowing: Boolean, isExpanded: Boolean, vertical: String, horizontal: String)
    {
        // Visibility is applied first, then position, then expansion.
        _kidoz?.ShowContentDiscoveryPanel(isShowing)
        _kidoz?.PositionContentDiscoveryPanel(vertical, horizontal)
        _kidoz?.ExpandContentDiscoveryPanel(isExpanded)
    }

    fun HandlerKidozRewardedVideoShow()
    {
        _kidoz?.ShowRewardedVideo()
    }

    fun HandlerKidozInterstitialShow()
    {
        _kidoz?.ShowInterstitial()
    }

    fun HandlerGetPreference(key: String): String
    {
        // Page keys get the prefix "guest.", so "score" is stored as "guest.score" and stays apart
        // from native keys such as cache.Id. A missing key returns an empty string.
        return _preferences!!.Get("guest.$key", "")
    }

    fun HandlerSetPreference(key: String, value: String)
    {
        _preferences!!.Set("guest.$key", value)
    }

    fun HandlerShowUrl(url: String): Boolean
    {
        return browse(url)
    }

    fun HandlerAnalyticsEvent(name: String)
    {
        // The event is logged with an empty parameter map, and nothing is logged when analytics is
        // disabled.
        val data = HashMap<String, String>()
        _analytics?.LogEvent(name, data)
    }

    fun HandlerToast(message: String)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

}
