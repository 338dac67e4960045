// Stand-in for the Kidoz ad SDK (not served; an ad service, not rebuilt): an interstitial or a
// rewarded video; BaseInterstitial holds what it does.
package com.kidoz.sdk.api;

import android.app.Activity;

import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial;

public class KidozInterstitial extends BaseInterstitial {
    public enum AD_TYPE {
        INTERSTITIAL,
        REWARDED_VIDEO
    }

    public KidozInterstitial(Activity activity, AD_TYPE adType) {
        super(adType == AD_TYPE.REWARDED_VIDEO);
    }
}
