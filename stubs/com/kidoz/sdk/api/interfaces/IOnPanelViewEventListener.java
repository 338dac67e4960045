// Stand-in for the Kidoz ad SDK (not served; an ad service, not rebuilt): the panel's events.
package com.kidoz.sdk.api.interfaces;

public interface IOnPanelViewEventListener {
    void onPanelViewCollapsed();

    void onPanelViewExpanded();

    void onPanelReady();
}
