// Stand-in for the Kidoz ad SDK (not served; an ad service, not rebuilt): where a banner sits.
package com.kidoz.sdk.api.ui_views.new_kidoz_banner;

public enum BANNER_POSITION {
    TOP_CENTER,
    BOTTOM_CENTER
}
