// Stand-in for the Kidoz ad SDK (not served; an ad service, not rebuilt): a plain coloured view;
// a load reports ready and a show makes it visible. No banner is fetched.
package com.kidoz.sdk.api.ui_views.new_kidoz_banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener;

public class KidozBannerView extends View {
    private KidozBannerListener listener;

    public KidozBannerView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x00, 0x89, 0x7b));
        setVisibility(GONE);
    }

    public void setBannerPosition(BANNER_POSITION position) {
    }

    public void setKidozBannerListener(KidozBannerListener bannerListener) {
        listener = bannerListener;
    }

    public void load() {
        if (listener != null) {
            listener.onBannerReady();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
