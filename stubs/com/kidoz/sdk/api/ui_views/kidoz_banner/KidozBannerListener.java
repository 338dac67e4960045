// Stand-in for the Kidoz ad SDK (not served; an ad service, not rebuilt): the banner's events.
package com.kidoz.sdk.api.ui_views.kidoz_banner;

public interface KidozBannerListener {
    void onBannerViewAdded();

    void onBannerReady();

    void onBannerError(String errorMsg);

    void onBannerClose();
}
