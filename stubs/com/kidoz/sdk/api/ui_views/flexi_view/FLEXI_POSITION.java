// Stand-in for the Kidoz ad SDK (not served; an ad service, not rebuilt): where a flexi view starts.
package com.kidoz.sdk.api.ui_views.flexi_view;

public enum FLEXI_POSITION {
    TOP_START,
    TOP_END,
    BOTTOM_START,
    BOTTOM_END
}
