// Stand-in for the Kidoz ad SDK (not served; an ad service, not rebuilt): where a panel's handle sits.
package com.kidoz.sdk.api.ui_views.panel_view;

public enum HANDLE_POSITION {
    NONE,
    START,
    CENTER,
    END
}
