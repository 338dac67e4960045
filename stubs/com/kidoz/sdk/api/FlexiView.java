// Stand-in for the Kidoz ad SDK (not served; an ad service, not rebuilt): a plain coloured view
// that reports ready once attached to a window (showing itself then if autoShow is on), and
// visible or hidden when shown or hidden.
package com.kidoz.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.kidoz.sdk.api.interfaces.FlexiViewListener;
import com.kidoz.sdk.api.ui_views.flexi_view.FLEXI_POSITION;

public class FlexiView extends View {
    private FlexiViewListener listener = new FlexiViewListener();
    private boolean autoShow = true;
    private boolean isReady;

    public FlexiView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x8e, 0x24, 0xaa));
    }

    public void setOnFlexiViewEventListener(FlexiViewListener flexiListener) {
        listener = flexiListener;
    }

    public boolean getAutoShow() {
        return autoShow;
    }

    public void setAutoShow(boolean isAutoShow) {
        autoShow = isAutoShow;
    }

    public void setFlexiViewInitialPosition(FLEXI_POSITION position) {
    }

    public void showFlexiView() {
        setVisibility(VISIBLE);
        listener.onViewVisible();
    }

    public void hideFlexiView() {
        setVisibility(GONE);
        listener.onViewHidden();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isReady) {
            return;
        }
        isReady = true;
        listener.onViewReady();
        if (autoShow) {
            showFlexiView();
        }
    }
}
