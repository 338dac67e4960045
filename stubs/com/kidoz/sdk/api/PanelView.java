// Stand-in for the Kidoz ad SDK (not served; an ad service, not rebuilt): a plain coloured view,
// placed at the top or bottom of its FrameLayout, full height when expanded. It reports ready once
// it is attached to a window, and expanded or collapsed when asked.
package com.kidoz.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kidoz.sdk.api.interfaces.IOnPanelViewEventListener;
import com.kidoz.sdk.api.ui_views.panel_view.HANDLE_POSITION;
import com.kidoz.sdk.api.ui_views.panel_view.PANEL_TYPE;

public class PanelView extends View {
    private static final int COLLAPSED_HEIGHT = 120;

    private IOnPanelViewEventListener listener;
    private boolean isReady;
    private boolean isExpanded;
    private int gravity = Gravity.BOTTOM;

    public PanelView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xff, 0x98, 0x00));
    }

    public void setOnPanelViewEventListener(IOnPanelViewEventListener panelListener) {
        listener = panelListener;
    }

    public void setPanelConfiguration(PANEL_TYPE type, HANDLE_POSITION handlePosition) {
        gravity = type == PANEL_TYPE.TOP ? Gravity.TOP : Gravity.BOTTOM;
        place();
    }

    public boolean isPanelViewExpanded() {
        return isExpanded;
    }

    public void expandPanelView() {
        isExpanded = true;
        place();
        if (listener != null) {
            listener.onPanelViewExpanded();
        }
    }

    public void collapsePanelView() {
        isExpanded = false;
        place();
        if (listener != null) {
            listener.onPanelViewCollapsed();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isReady && listener != null) {
            isReady = true;
            listener.onPanelReady();
        }
    }

    private void place() {
        int height = isExpanded ? ViewGroup.LayoutParams.MATCH_PARENT : COLLAPSED_HEIGHT;
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity));
    }
}
