/*
 * Drives MainActivity under Robolectric through LaunchedApp and checks the launch order,
 * lifecycle, focus, back key and each call the game and upsell pages can make over the bridge. The
 * two recording shadows keep every URL, key event and pause state each WebView was given, and
 * everything handed to analytics. Calls from the app to a page are read back from the recorded
 * javascript: URLs with messages, calledMethods and parameters. Calls from a page go through
 * LaunchedApp.call, which posts a JSON request, idles the main looper and returns the answer with
 * the same id. Most tests call loadPages first, so both pages have finished loading before any
 * call is made.
 */
package com.calsania.rooplay

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.preference.PreferenceManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.anjlab.android.iab.v3.TestBilling
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Compared against the whole list of URLs the game WebView recorded, so any extra load at launch
 * would fail the start test.
 */
private const val GAME_URL = "file:///android_asset/dist_game/index.html"
private const val UPSELL_URL = "file:///android_asset/dist_upsell/index.html"
/**
 * The unlock product: owning it makes isSubscribed and isUnlocked true, and listing it before
 * launch fills getConfig's productId and price keys.
 */
private const val SKU = "com.calsania.rooplay.unlock"

/**
 * Both shadows replace every WebView and the analytics instance the activity creates, which is
 * what lets recorded() and analytics() read their state.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class, RecordingAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
class MainActivityTest {
    /**
     * A getter, so each use fetches the default preferences store that the activity writes
     * cache.Id and guest.-prefixed keys into; Robolectric gives each test a fresh application, so
     * every test starts with an empty store.
     */
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /**
     * BillingProcessor keeps owned, purchasable and listed products in shared static collections,
     * so without this reset a product owned or listed in one test would stay so in the next.
     */
    @Before
    fun unpaid() = TestBilling.reset()

    /**
     * Reads the shadow of the instance getInstance returns for the activity, which holds the user
     * properties and events the app gave analytics.
     */
    private fun analytics(app: LaunchedApp) = Shadow.extract<RecordingAnalytics>(FirebaseAnalytics.getInstance(app.activity))

    /**
     * True only for an exact match under the app's tag, so a test must spell the whole line,
     * bracketed values included.
     */
    private fun logged(message: String) = ShadowLog.getLogsForTag("[ROO]").any { it.msg == message }

    /**
     * Answers carry no method, so optString gives an empty string for them and only app-to-page
     * calls of that name are kept, each as its parameters array in send order.
     */
    private fun parameters(webView: android.webkit.WebView, method: String) =
        messages(webView).filter { it.optString("method") == method }.map { it.getJSONArray("parameters") }

    @Test
    fun startLoadsTheGameThenTheUpsellBehindIt() {
        // No loadPages here, so the first checks see the activity just after setup, before any
        // page has finished loading.
        val app = LaunchedApp()
        // Right after setup the game WebView has recorded only its page URL and no javascript:
        // call yet.
        assertEquals(listOf(GAME_URL), recorded(app.game).loadedUrls)
        assertEquals(View.GONE, app.upsell.visibility)
        // The fader starts visible and white; it is gone only after the game's load has finished
        // and two seconds of looper time have run.
        assertEquals(View.VISIBLE, app.fader.visibility)
        assertEquals(Color.WHITE, (app.fader.background as ColorDrawable).color)
        // The version id is written at launch; the cache test compares a stored id against it.
        assertEquals("1.0.1", preferences.getString("cache.Id", ""))
        assertEquals("android", analytics(app).userProperties["client_distribution"])
        // The Kidoz SDK is initialised at launch, before either page has loaded.
        assertTrue(logged("kidoz sdk init success"))

        // Finishing the game's load makes the app call init first and setConfig last on that page.
        finishPageLoad(app.game)
        val methods = calledMethods(app.game)
        assertEquals("init", methods.first())
        assertEquals("setConfig", methods.last())
        // setConfig's first parameter is the config object, whose bundleId is the package name.
        assertEquals("com.calsania.rooplay", parameters(app.game, "setConfig").single().getJSONObject(0).getString("bundleId"))

        // Advancing two seconds of looper time hides the fader, and by then the upsell has been
        // told to load.
        idle(Duration.ofSeconds(2))
        assertEquals(View.GONE, app.fader.visibility)
        assertEquals(listOf(UPSELL_URL), recorded(app.upsell).loadedUrls)
        // The upsell is loaded and configured in the background but stays hidden until the game
        // asks for it.
        finishPageLoad(app.upsell)
        assertEquals(listOf("init", "setConfig"), calledMethods(app.upsell))
        assertEquals(View.GONE, app.upsell.visibility)
    }

    @Test
    fun cacheIsClearedOnAFirstLaunchOrNewVersionAndKeptOtherwise() {
        // Each LaunchedApp builds a new activity over the same preferences: the first finds no
        // cache.Id and clears the cache, the second finds the current id and keeps it, and after
        // "0.9.1" is stored the cache is cleared again and the current id written back.
        assertTrue(recorded(LaunchedApp().game).wasClearCacheCalled())
        assertFalse(recorded(LaunchedApp().game).wasClearCacheCalled())
        preferences.edit().putString("cache.Id", "0.9.1").commit()
        assertTrue(recorded(LaunchedApp().game).wasClearCacheCalled())
        assertEquals("1.0.1", preferences.getString("cache.Id", ""))
    }

    @Test
    fun startAndResumeRunOnlyTheVisibleWebViewAndPauseStopsBoth() {
        // After both loads only the visible game runs, and the hidden upsell stays paused.
        val app = LaunchedApp().loadPages()
        assertFalse(recorded(app.game).isPaused)
        assertTrue(recorded(app.upsell).isPaused)
        app.controller.pause()
        assertTrue(recorded(app.game).isPaused)
        // A full stop and restart followed by resume brings back the same split: game running,
        // upsell paused.
        app.controller.stop().restart().resume()
        assertFalse(recorded(app.game).isPaused)
        assertTrue(recorded(app.upsell).isPaused)

        // With the upsell shown, pause stops it and resume runs it while the game stays paused, so
        // resume follows whichever page is visible.
        app.call(app.game, "showSubscriptionUpsell")
        app.controller.pause()
        assertTrue(recorded(app.upsell).isPaused)
        app.controller.resume()
        assertTrue(recorded(app.game).isPaused)
        assertFalse(recorded(app.upsell).isPaused)
    }

    @Test
    fun focusKeepsTheScreenOnImmersivelyAndLosingItLetsItGo() {
        val app = LaunchedApp()
        // Gaining focus sets the keep-screen-on window flag and sticky immersive system UI; losing
        // it clears the screen flag, and immersive mode is not checked after that.
        app.activity.onWindowFocusChanged(true)
        val window = app.activity.window
        assertTrue(window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        @Suppress("DEPRECATION")
        assertTrue(window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY != 0)
        app.activity.onWindowFocusChanged(false)
        assertEquals(0, window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    @Test
    fun activityResultsGoToBillingAndDestroyShutsDown() {
        val app = LaunchedApp().loadPages()
        // The activity passes the result on to billing, as the log line with the same request code
        // shows.
        shadowOf(app.activity).callOnActivityResult(7, Activity.RESULT_OK, null)
        assertTrue(logged("BillingProcessor handleActivityResult requestCode:[7]"))
        // Taking the activity through pause, stop and destroy destroys both WebViews and releases
        // billing.
        app.controller.pause().stop().destroy()
        assertTrue(recorded(app.game).wasDestroyCalled())
        assertTrue(recorded(app.upsell).wasDestroyCalled())
        assertTrue(logged("BillingProcessor release"))
    }

    @Test
    fun backClosesTheUpsellElseEscapesToTheGameElseFinishes() {
        // Before any page has finished loading, back finishes the activity.
        val loading = LaunchedApp()
        loading.activity.onBackPressed()
        assertTrue(loading.activity.isFinishing)

        val app = LaunchedApp().loadPages()
        app.call(app.game, "showSubscriptionUpsell")
        // With the upsell shown, the first back only hides it and shows the game, sending no key
        // to the game.
        app.activity.onBackPressed()
        assertEquals(View.GONE, app.upsell.visibility)
        assertEquals(View.VISIBLE, app.game.visibility)
        assertTrue(recorded(app.game).keyEvents.isEmpty())
        // With the game in front, back reaches the page as an Escape key event instead of closing
        // the activity.
        app.activity.onBackPressed()
        assertEquals(KeyEvent.KEYCODE_ESCAPE, recorded(app.game).keyEvents.single().keyCode)
        assertFalse(app.activity.isFinishing)
    }

    @Test
    fun pageCallsAreAnsweredAndGetConfigSendsStringsWithTheUnlockListing() {
        // Listing the unlock product before launch lets getConfig include its productId and price
        // keys.
        TestBilling.list(SKU)
        val app = LaunchedApp().loadPages()
        val answer = app.call(app.game, "getConfig")
        assertFalse(answer.has("error"))
        val config = answer.getJSONObject("result")
        // Every value is a string, booleans and prices included; config.get returns the stored
        // type, so a Boolean or Double would not equal these strings.
        val expected = mapOf(
            "bundleId" to "com.calsania.rooplay", "isUnlocked" to "false",
            "locale.Language" to "en", "locale.Country" to "US",
            "version.Name" to "1.0", "version.Code" to "1",
            "kidoz.IsEnabled" to "true", "inappbilling.IsEnabled" to "true",
            "productId" to SKU, "priceText" to "€2.99", "priceValue" to "2.99", "isSubscription" to "false"
        )
        for ((key, value) in expected) {
            assertEquals(key, value, config.get(key))
        }
        // An unknown method is answered with no-handler, and isPurchased without its product id
        // with invalid parameter count.
        assertEquals("no-handler", app.call(app.game, "noSuchMethod").getString("error"))
        assertEquals("invalid parameter count", app.call(app.game, "isPurchased").getString("error"))
    }

    @Test
    fun subscribedAndPurchasedComeFromBilling() {
        val app = LaunchedApp().loadPages()
        // With nothing owned both answers are false, and owning the products after launch turns
        // them true, so billing is asked on each call and not read once at start.
        assertFalse(app.call(app.game, "isSubscribed").getBoolean("result"))
        assertFalse(app.call(app.game, "isPurchased", "coins").getBoolean("result"))
        TestBilling.own(SKU)
        TestBilling.own("coins")
        assertTrue(app.call(app.game, "isSubscribed").getBoolean("result"))
        assertTrue(app.call(app.game, "isPurchased", "coins").getBoolean("result"))
    }

    @Test
    fun preferencesAreKeptAcrossLaunchesUnderGuest() {
        val app = LaunchedApp().loadPages()
        // A page preference is stored under its key with a guest. prefix and is read back by a new
        // activity after the first is destroyed.
        app.call(app.game, "setPreference", "level", "3")
        assertEquals("3", app.call(app.game, "getPreference", "level").getString("result"))
        assertEquals("3", preferences.getString("guest.level", null))
        app.controller.pause().stop().destroy()
        val again = LaunchedApp().loadPages()
        assertEquals("3", again.call(again.game, "getPreference", "level").getString("result"))
    }

    @Test
    fun showUrlOpensTheUrlOutsideAndAnswersWhetherItCould() {
        val app = LaunchedApp().loadPages()
        // showUrl answers true once an ACTION_VIEW intent for the URL has been started.
        assertTrue(app.call(app.game, "showUrl", "https://example.com/help").getBoolean("result"))
        val intent = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/help", intent.dataString)
        // From here Robolectric starts only intents that some activity resolves, and none resolves
        // this URL, so the same call answers false.
        shadowOf(app.activity.application).checkActivities(true)
        assertFalse(app.call(app.game, "showUrl", "https://example.com/help").getBoolean("result"))
    }

    @Test
    fun purchaseRunsBillingThenRefreshesTheGameConfig() {
        val app = LaunchedApp().loadPages()
        // Buying a product billing will not sell logs an error, yet the game still gets a second
        // setConfig; once the purchase is allowed it completes and a third follows, so each
        // purchase ends with a config refresh whatever its outcome.
        app.call(app.game, "purchase", "coins")
        assertTrue(logged("on purchase error"))
        assertEquals(2, parameters(app.game, "setConfig").size)
        TestBilling.allowPurchase("coins")
        app.call(app.game, "purchase", "coins")
        assertTrue(logged("on purchase complete isPurchased:[true]"))
        assertEquals(3, parameters(app.game, "setConfig").size)
    }

    @Test
    fun showSubscriptionUpsellSwapsTheUpsellInOnce() {
        val app = LaunchedApp().loadPages()
        // Showing the upsell makes it visible and running, hides and pauses the game, and sends
        // the upsell one more setConfig.
        app.call(app.game, "showSubscriptionUpsell")
        assertEquals(View.VISIBLE, app.upsell.visibility)
        assertFalse(recorded(app.upsell).isPaused)
        assertEquals(View.GONE, app.game.visibility)
        assertTrue(recorded(app.game).isPaused)
        assertEquals(listOf("init", "setConfig", "setConfig"), calledMethods(app.upsell))
        // A second request while the upsell is already shown sends it nothing more.
        app.call(app.game, "showSubscriptionUpsell")
        assertEquals(listOf("init", "setConfig", "setConfig"), calledMethods(app.upsell))
    }

    @Test
    fun kidozPanelIsShownPlacedAndExpandedAndReportsToTheGame() {
        val app = LaunchedApp().loadPages()
        // With these arguments the panel is shown, expanded and placed at the bottom, and each
        // panel event reaches the game as the first parameter of onShowKidozDiscoveryPanel.
        app.call(app.game, "showKidozDiscoveryPanel", true, true, "BOTTOM", "NONE")
        assertEquals(View.VISIBLE, app.panel.visibility)
        assertTrue(app.panel.isPanelViewExpanded)
        assertEquals(Gravity.BOTTOM, (app.panel.layoutParams as FrameLayout.LayoutParams).gravity)
        assertEquals(listOf("onPanelReady", "onPanelViewExpanded"),
            parameters(app.game, "onShowKidozDiscoveryPanel").map { it.getString(0) })
        // The same call with a lower-case position is answered with the exception error.
        val answer = app.call(app.game, "showKidozDiscoveryPanel", true, false, "bottom", "NONE")
        assertEquals("exception", answer.getString("error"))
    }

    @Test
    fun kidozRewardedVideoStatesReachTheGame() {
        val app = LaunchedApp().loadPages()
        // Each video state reaches the game, in this order, as the first parameter of
        // onShowKidozRewardedVideo.
        app.call(app.game, "showKidozRewardedVideo")
        assertEquals(listOf("onOpened", "onRewardedStarted", "onRewardReceived", "onClosed", "onReady"),
            parameters(app.game, "onShowKidozRewardedVideo").map { it.getString(0) })
    }

    @Test
    fun kidozInterstitialLoadsThenShows() {
        val app = LaunchedApp().loadPages()
        // Interstitial states are checked only in the app's log, where the interstitial is ready
        // before it opens and then closes.
        app.call(app.game, "showKidozInterstitial")
        val states = ShadowLog.getLogsForTag("[ROO]").map { it.msg }.filter { it.startsWith("kidoz Interstitial") }
        assertEquals(listOf("kidoz Interstitial onReady", "kidoz Interstitial onOpened", "kidoz Interstitial onClosed"), states)
    }

    @Test
    fun upsellAsksIsSubscribedAndGetConfigAsTheGameDoes() {
        // Owned before launch, the unlock shows up in the upsell's answers just as in the game's.
        TestBilling.own(SKU)
        val app = LaunchedApp().loadPages()
        assertTrue(app.call(app.upsell, "isSubscribed").getBoolean("result"))
        assertEquals("true", app.call(app.upsell, "getConfig").getJSONObject("result").getString("isUnlocked"))
    }

    @Test
    fun doSubscribeOpensTheTrackingUrlElseTheStoreUrl() {
        val app = LaunchedApp().loadPages()
        val resources = app.activity.resources
        // Reads a string resource by its name at run time, so the test follows whatever URLs the
        // app ships.
        fun url(name: String) = resources.getString(resources.getIdentifier(name, "string", app.activity.packageName))
        // With activity checks off every intent starts, and doSubscribe opens the tracking URL.
        app.call(app.upsell, "doSubscribe")
        assertEquals(url("standalone.UpsellUrlTracking"), shadowOf(app.activity).nextStartedActivity.dataString)

        // From here only intents with a resolving activity start; a store activity is registered
        // for the store URL alone, and doSubscribe then opens the store URL.
        shadowOf(app.activity.application).checkActivities(true)
        val store = Intent(Intent.ACTION_VIEW, Uri.parse(url("standalone.UpsellUrlStore")))
        val storeApp = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "Store" } }
        shadowOf(app.activity.packageManager).addResolveInfoForIntent(store, storeApp)
        app.call(app.upsell, "doSubscribe")
        assertEquals(url("standalone.UpsellUrlStore"), shadowOf(app.activity).nextStartedActivity.dataString)
    }

    @Test
    fun doUnlockBuysTheUnlockThenReloadsTheGame() {
        val app = LaunchedApp().loadPages()
        app.call(app.game, "showSubscriptionUpsell")
        // Billing will not sell the unlock yet, so doUnlock logs an error and the upsell stays in
        // front.
        app.call(app.upsell, "doUnlock")
        assertTrue(logged("purchasing error"))
        assertEquals(View.VISIBLE, app.upsell.visibility)

        TestBilling.allowPurchase(SKU)
        // Once the unlock can be bought, doUnlock hides the upsell, shows the game and reloads it
        // exactly once.
        app.call(app.upsell, "doUnlock")
        assertEquals(View.GONE, app.upsell.visibility)
        assertEquals(View.VISIBLE, app.game.visibility)
        assertEquals(1, recorded(app.game).reloadInvocations)
        // A reload records no new URL, so finishPageLoad finishes the game URL again; the app then
        // repeats init and setConfig, now with isUnlocked true.
        finishPageLoad(app.game)
        assertEquals(listOf("init", "setConfig"), calledMethods(app.game).takeLast(2))
        assertEquals("true", parameters(app.game, "setConfig").last().getJSONObject(0).getString("isUnlocked"))
    }

    @Test
    fun toastAndAlertShowTheMessage() {
        val app = LaunchedApp().loadPages()
        // Both calls come from the upsell page and show its text, once as a toast and once as an
        // alert dialog's message.
        app.call(app.upsell, "toast", "Saved")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        app.call(app.upsell, "alert", "Sure?")
        assertEquals("Sure?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun analyticsEventReachesAnalytics() {
        val app = LaunchedApp().loadPages()
        // The event name reaches analytics unchanged.
        app.call(app.upsell, "analyticsEvent", "upsell_viewed")
        assertEquals("upsell_viewed", analytics(app).events.last().first)
    }

    @Test
    fun upsellBackShowsResumesAndRefreshesTheGame() {
        val app = LaunchedApp().loadPages()
        app.call(app.game, "showSubscriptionUpsell")
        // The upsell's back call shows and resumes the game, hides and pauses the upsell, and
        // gives the game one more setConfig after the one from its load.
        app.call(app.upsell, "back")
        assertEquals(View.VISIBLE, app.game.visibility)
        assertFalse(recorded(app.game).isPaused)
        assertEquals(View.GONE, app.upsell.visibility)
        assertTrue(recorded(app.upsell).isPaused)
        assertEquals(2, parameters(app.game, "setConfig").size)
    }

    @Test
    fun aPageCannotReachTheOtherPagesHandlers() {
        val app = LaunchedApp().loadPages()
        // Each page has its own handlers: purchase is unknown to the upsell, and doUnlock is
        // unknown to the game.
        assertEquals("no-handler", app.call(app.upsell, "purchase", SKU).getString("error"))
        assertEquals("no-handler", app.call(app.game, "doUnlock").getString("error"))
    }

    @Test
    fun handlerLogWritesALineAndHandlerSnackbarShowsOverTheMainView() {
        val app = LaunchedApp()
        // HandlerLog writes the text inside the app's log line format.
        app.activity.HandlerLog("hello")
        assertTrue(logged("handler message:[hello]"))
        app.activity.HandlerSnackbar("Saved")
        // Idling lets any work the snackbar posted run before the view tree is searched.
        idle()
        // Walks the view tree depth first and collects every TextView's text, since the snackbar's
        // text sits somewhere under the content view.
        fun texts(view: View): List<CharSequence> = when (view) {
            is TextView -> listOf(view.text)
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        assertTrue(texts(app.activity.findViewById(android.R.id.content)!!).contains("Saved"))
    }
}
