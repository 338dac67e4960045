/*
 * Wraps the Kidoz ad SDK for one Activity. Init reads the publisher id and security token from
 * config and starts the SDK. Each Create method builds one ad unit and attaches its listeners, and
 * the matching Show methods then drive that unit. Units live in nullable fields, so calls made
 * before the matching Create do nothing except where enum parsing throws. Interstitial, rewarded
 * video and banner display themselves from their ready callbacks. Panel and rewarded events reach
 * the caller as event-name strings, and the other events only go to logging.
 */
package com.calsania.rooplay.kidoz

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.kidoz.sdk.api.FlexiView
import com.kidoz.sdk.api.KidozInterstitial
import com.kidoz.sdk.api.KidozSDK
import com.kidoz.sdk.api.PanelView
import com.kidoz.sdk.api.interfaces.FlexiViewListener
import com.kidoz.sdk.api.interfaces.IOnPanelViewEventListener
import com.kidoz.sdk.api.interfaces.SDKEventListener
import com.kidoz.sdk.api.ui_views.flexi_view.FLEXI_POSITION
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial
import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.BANNER_POSITION
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView
import com.kidoz.sdk.api.ui_views.panel_view.HANDLE_POSITION
import com.kidoz.sdk.api.ui_views.panel_view.PANEL_TYPE
import com.calsania.rooplay.config.IConfigProvider
import com.calsania.rooplay.logging.ILoggingProvider
import com.calsania.rooplay.service.IService

class KidozService(private val _config: IConfigProvider, private val _logging: ILoggingProvider, private val _activity: Activity): IService {
    /**
     * Each field stays null until its Create method runs; the panel, flexi view, interstitial and
     * rewarded video Create methods return early once it is set.
     */
    private var _contentDiscoveryPanel: PanelView? = null
    private var _flexiView: FlexiView? = null
    private var _interstitial: KidozInterstitial? = null
    private var _rewardedVideo: KidozInterstitial? = null
    private var _bannerView: KidozBannerView? = null

    override fun Init() {
        val publisherId = _config.Query("kidoz.PublisherId", "")
        val securityToken = _config.Query("kidoz.SecurityToken", "")

        KidozSDK.setLoggingEnabled( true )

        // The listener is registered before initialize so that the init outcome is delivered to
        // logging.
        KidozSDK.setSDKListener( object:SDKEventListener {
            override fun onInitSuccess() {
                _logging.d("kidoz sdk init success")
            }

            override fun onInitError(error: String) {
                _logging.e(error)
            }
        })

        KidozSDK.initialize(_activity, publisherId, securityToken)
    }

    override fun Deinit() {
    }

    fun CreateContentDiscoveryPanel(viewGroup: ViewGroup, callback:(type: String) -> Unit) {
        // A repeat call is ignored even with a different viewGroup or callback, so the first
        // callback keeps receiving events.
        if(_contentDiscoveryPanel != null) return

        _contentDiscoveryPanel = PanelView(_activity)
        _contentDiscoveryPanel?.setOnPanelViewEventListener(object:IOnPanelViewEventListener{
            override fun onPanelViewCollapsed() {
                callback.invoke("onPanelViewCollapsed")
            }

            override fun onPanelViewExpanded() {
                callback.invoke("onPanelViewExpanded")
            }

            override fun onPanelReady() {
                callback.invoke("onPanelReady")
            }
        })

        viewGroup.addView(_contentDiscoveryPanel)

        // After attaching, the panel is hidden, docked at the bottom with no handle and collapsed,
        // so the caller must call ShowContentDiscoveryPanel(true) to display it.
        ShowContentDiscoveryPanel(false)
        PositionContentDiscoveryPanel("BOTTOM", "NONE")
        ExpandContentDiscoveryPanel(false)
    }

    fun ShowContentDiscoveryPanel(isShowing: Boolean) {
        val visibility = if(isShowing) View.VISIBLE else View.GONE

        // With no panel the condition is true but the safe call assigns nothing; otherwise
        // visibility is written only when it differs, and GONE removes the panel from layout.
        if(_contentDiscoveryPanel == null || _contentDiscoveryPanel?.visibility != visibility)
            _contentDiscoveryPanel?.visibility = visibility
    }

    fun PositionContentDiscoveryPanel(vertical: String, horizontal: String){
        // valueOf throws IllegalArgumentException for an unknown name, and it runs before the
        // null-safe call, so a bad name throws even when no panel exists; "BOTTOM" and "NONE" are
        // the values Create uses.
        val type = PANEL_TYPE.valueOf(vertical)
        val position = HANDLE_POSITION.valueOf(horizontal)

        _contentDiscoveryPanel?.setPanelConfiguration(type, position)
    }

    fun ExpandContentDiscoveryPanel(isExpanded: Boolean) {
        // With no panel, null never equals isExpanded, so execution falls through and the safe
        // calls do nothing.
        if(_contentDiscoveryPanel?.isPanelViewExpanded == isExpanded) return

        if(isExpanded)
            _contentDiscoveryPanel?.expandPanelView()
        else
            _contentDiscoveryPanel?.collapsePanelView()
    }

    fun CreateFlexiView(viewGroup: ViewGroup) {
        if(_flexiView != null) return

        _flexiView = FlexiView(_activity)
        _flexiView?.setOnFlexiViewEventListener(object:FlexiViewListener(){
            override fun onViewReady() {
                super.onViewReady()
                _logging.d("kidoz FlexiView onViewReady")
            }

            override fun onViewHidden() {
                super.onViewHidden()
                _logging.d("kidoz FlexiView onViewHidden")
            }

            override fun onViewVisible() {
                super.onViewVisible()
                _logging.d("kidoz FlexiView onViewVisible")

            }
        })

        viewGroup.addView(_flexiView)

        //setup view
        _flexiView?.autoShow = false
        // autoShow is off, so the view appears only through ShowFlexiView.
        _flexiView?.setFlexiViewInitialPosition( FLEXI_POSITION.TOP_END )
    }

    fun ShowFlexiView(isShowing: Boolean) {
        // isShown is true only when the view and all its ancestors are visible and attached, so a
        // hidden parent makes a show request go through to showFlexiView.
        if(_flexiView?.isShown == isShowing) return

        if(isShowing)
            _flexiView?.showFlexiView()
        else
            _flexiView?.hideFlexiView()
    }

    fun CreateInterstitial() {
        if(_interstitial != null) return

        _interstitial = KidozInterstitial(_activity, KidozInterstitial.AD_TYPE.INTERSTITIAL)
        _interstitial?.setOnInterstitialEventListener(object:BaseInterstitial.IOnInterstitialEventListener{
            override fun onNoOffers() {
                _logging.d("kidoz Interstitial onNoOffers")
            }

            override fun onClosed() {
                _logging.d("kidoz Interstitial onClosed")
            }

            override fun onOpened() {
                _logging.d("kidoz Interstitial onOpened")
            }

            override fun onReady() {
                _logging.d("kidoz Interstitial onReady")

                // Showing on ready means a ShowInterstitial call that only started a load still
                // ends in display.
                _interstitial?.show()
            }

            override fun onLoadFailed() {
                _logging.e("kidoz Interstitial onLoadFailed")
            }
        })
    }

    fun ShowInterstitial() {
        // A loaded ad is shown at once; otherwise loadAd starts a fetch and onReady shows it.
        // Before CreateInterstitial both branches do nothing.
        if(_interstitial?.isLoaded == true)
            _interstitial?.show()
        else
            _interstitial?.loadAd()
    }

    fun CreateRewardedVideo(callback:(type: String) -> Unit) {
        if(_rewardedVideo != null) return

        _rewardedVideo = KidozInterstitial(_activity, KidozInterstitial.AD_TYPE.REWARDED_VIDEO)
        _rewardedVideo?.setOnInterstitialEventListener(object:BaseInterstitial.IOnInterstitialEventListener{
            override fun onNoOffers() {
                callback.invoke("onNoOffers")
            }

            override fun onClosed() {
                callback.invoke("onClosed")
            }

            override fun onOpened() {
                callback.invoke("onOpened")
            }

            override fun onReady() {
                // show is called before the callback, so the caller hears onReady after display
                // was already requested.
                _rewardedVideo?.show()

                callback.invoke("onReady")
            }

            override fun onLoadFailed() {
                callback.invoke("onLoadFailed")
            }
        })
        // Reward events share the caller's callback and are told apart only by their strings.
        _rewardedVideo?.setOnInterstitialRewardedEventListener(object:BaseInterstitial.IOnInterstitialRewardedEventListener{
            override fun onRewardReceived() {
                callback.invoke("onRewardReceived")
            }

            override fun onRewardedStarted() {
                callback.invoke("onRewardedStarted")
            }
        })
    }

    fun ShowRewardedVideo() {
        if(_rewardedVideo?.isLoaded == true)
            _rewardedVideo?.show()
        else
            _rewardedVideo?.loadAd()
    }

    fun CreateBannerView() {
        // Unlike the other Create methods this one has no guard, so each call fetches a banner
        // again and replaces the field and listener.
        _bannerView = KidozSDK.getKidozBanner(_activity)
        _bannerView?.setBannerPosition(BANNER_POSITION.BOTTOM_CENTER)
        _bannerView?.setKidozBannerListener( object: KidozBannerListener {
            override fun onBannerViewAdded() {
                _logging.d("kidoz BannerView onBannerViewAdded")
            }

            override fun onBannerReady() {
                _logging.d("kidoz BannerView onBannerReady")

                // The banner displays as soon as it is ready, completing the load started by
                // ShowBannerView.
                _bannerView?.show()
            }

            override fun onBannerError(errorMsg: String) {
                _logging.d("kidoz BannerView onBannerError errorMsg:[" + errorMsg + "]")
            }

            override fun onBannerClose() {
                _logging.d("kidoz BannerView onBannerClose")
            }
        })
    }

    fun ShowBannerView() {
        // This only starts a load; the banner becomes visible in onBannerReady, and nothing
        // happens before CreateBannerView.
        _bannerView?.load()
    }
}
