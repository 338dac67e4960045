// Stand-in for the Kidoz ad SDK (not served; an ad service, not rebuilt): the flexi view's events,
// each empty until overridden.
package com.kidoz.sdk.api.interfaces;

public class FlexiViewListener {
    public void onViewReady() {
    }

    public void onViewHidden() {
    }

    public void onViewVisible() {
    }
}
