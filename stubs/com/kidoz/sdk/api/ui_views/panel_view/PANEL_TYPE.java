// Stand-in for the Kidoz ad SDK (not served; an ad service, not rebuilt): the edge a panel sits on.
package com.kidoz.sdk.api.ui_views.panel_view;

public enum PANEL_TYPE {
    BOTTOM,
    TOP
}
