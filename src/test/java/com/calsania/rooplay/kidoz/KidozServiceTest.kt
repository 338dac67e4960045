/*
 * Drives KidozService against the Kidoz stubs under Robolectric and reads the results from three
 * places: ShadowLog under the service's prefix, the stub SDK's own KidozSDK tag, and the views
 * added to a parent FrameLayout. JUnit builds a new instance for each test, so each test gets a
 * fresh activity, config and service. The tests pin down three rules: Show, Position and Expand
 * calls do nothing before their Create call, a repeated Create of the panel, flexi view,
 * interstitial or rewarded video has no further effect, and a banner is made again on every
 * Create.
 */
package com.calsania.rooplay.kidoz

import android.app.Activity
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.calsania.rooplay.config.ManualConfigProvider
import com.calsania.rooplay.logging.ConfiguredLoggingService
import com.kidoz.sdk.api.PanelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class KidozServiceTest {
    /**
     * setup() takes the activity through create, start and resume, so a parent can later be set as
     * its content view.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val config = ManualConfigProvider()
    private val logging = ConfiguredLoggingService().apply { IsEnabled = true; Prefix = "kidoz-test" }
    private val kidoz = KidozService(config, logging, activity)

    /**
     * Only the service's own lines, because the stub SDK logs under the separate tag KidozSDK.
     */
    private fun logged() = ShadowLog.getLogsForTag("kidoz-test").map { it.msg }

    @Test
    fun initStartsTheSdkWithThePublisherIdAndToken() {
        config.Set("kidoz.PublisherId", "12")
        config.Set("kidoz.SecurityToken", "abc")
        kidoz.Init()
        // The stub SDK writes this line only while its static logging flag is on, and the values
        // come from the two config keys set above.
        assertEquals("initialize publisherId:[12] securityToken:[abc]", ShadowLog.getLogsForTag("KidozSDK").last().msg)
        assertEquals(listOf("kidoz sdk init success"), logged())
    }

    @Test
    fun nothingHappensBeforeTheCreateCalls() {
        kidoz.ShowContentDiscoveryPanel(true)
        kidoz.PositionContentDiscoveryPanel("TOP", "END")
        kidoz.ExpandContentDiscoveryPanel(true)
        kidoz.ShowFlexiView(true)
        kidoz.ShowInterstitial()
        kidoz.ShowRewardedVideo()
        kidoz.ShowBannerView()
        // None of these may log or throw while no ad object exists.
        assertTrue(logged().isEmpty())
    }

    @Test
    fun thePanelIsCreatedOnceThenShownPlacedAndExpanded() {
        val parent = FrameLayout(activity)
        val states = mutableListOf<String>()
        kidoz.CreateContentDiscoveryPanel(parent) { states += it }
        kidoz.CreateContentDiscoveryPanel(parent) { states += "again $it" }
        // The second call adds no view, and no "again" entry ever reaches the states list, so the
        // first panel and its callback stay in use.
        assertEquals(1, parent.childCount)
        val panel = parent.getChildAt(0) as PanelView
        assertEquals(View.GONE, panel.visibility)
        kidoz.ShowContentDiscoveryPanel(true)
        assertEquals(View.VISIBLE, panel.visibility)
        // The stub turns PANEL_TYPE TOP into Gravity.TOP, so "TOP" must reach the panel
        // configuration; the second argument is not checked here.
        kidoz.PositionContentDiscoveryPanel("TOP", "END")
        assertEquals(Gravity.TOP, (panel.layoutParams as FrameLayout.LayoutParams).gravity)
        // The stub reports expanded on every expandPanelView call, so the single
        // onPanelViewExpanded means the repeat expand never reached the panel. onPanelReady is
        // absent because the parent is never attached to a window.
        kidoz.ExpandContentDiscoveryPanel(true)
        kidoz.ExpandContentDiscoveryPanel(true)
        kidoz.ExpandContentDiscoveryPanel(false)
        assertEquals(listOf("onPanelViewExpanded", "onPanelViewCollapsed"), states)
    }

    @Test
    fun theFlexiViewIsCreatedOnceThenHiddenAndShown() {
        val parent = FrameLayout(activity)
        kidoz.CreateFlexiView(parent)
        kidoz.CreateFlexiView(parent)
        assertEquals(1, parent.childCount)
        // Attaching the parent and idling the main looper delivers onAttachedToWindow to the stub
        // FlexiView, which then reports ready.
        activity.setContentView(parent)
        shadowOf(Looper.getMainLooper()).idle()
        kidoz.ShowFlexiView(true)
        kidoz.ShowFlexiView(false)
        assertEquals(View.GONE, parent.getChildAt(0).visibility)
        kidoz.ShowFlexiView(true)
        // No onViewVisible follows onViewReady, so the view is not auto-shown, and the first
        // ShowFlexiView(true) reaches no listener.
        assertEquals(listOf("kidoz FlexiView onViewReady", "kidoz FlexiView onViewHidden", "kidoz FlexiView onViewVisible"), logged())
    }

    @Test
    fun interstitialAndRewardedVideoAreCreatedOnceAndLoadThenShow() {
        kidoz.CreateInterstitial()
        kidoz.CreateInterstitial()
        kidoz.ShowInterstitial()
        // The second CreateInterstitial adds no second onReady.
        assertEquals(listOf("kidoz Interstitial onReady", "kidoz Interstitial onOpened", "kidoz Interstitial onClosed"), logged())

        val states = mutableListOf<String>()
        kidoz.CreateRewardedVideo { states += it }
        kidoz.CreateRewardedVideo { states += "again $it" }
        kidoz.ShowRewardedVideo()
        // The callback sees no onReady before the show, only one after onClosed, and the reward
        // events fall between opened and closed.
        assertEquals(listOf("onOpened", "onRewardedStarted", "onRewardReceived", "onClosed", "onReady"), states)
    }

    @Test
    fun aBannerIsMadeOnEveryCallAndShownOnceReady() {
        kidoz.CreateBannerView()
        kidoz.ShowBannerView()
        kidoz.CreateBannerView()
        kidoz.ShowBannerView()
        // Each CreateBannerView gives one ready line from the new banner's load, and
        // ShowBannerView logs nothing.
        assertEquals(listOf("kidoz BannerView onBannerReady", "kidoz BannerView onBannerReady"), logged())
    }
}
