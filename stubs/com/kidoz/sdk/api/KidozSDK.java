// Stand-in for the Kidoz ad SDK (not served; an ad service, not rebuilt): initialize reports
// success to the listener and, with logging on, logs what it was given. No ads are fetched.
package com.kidoz.sdk.api;

import android.app.Activity;
import android.util.Log;

import com.kidoz.sdk.api.interfaces.SDKEventListener;
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView;

public final class KidozSDK {
    private static boolean loggingEnabled;
    private static SDKEventListener listener;

    private KidozSDK() {
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setSDKListener(SDKEventListener sdkListener) {
        listener = sdkListener;
    }

    public static void initialize(Activity activity, String publisherId, String securityToken) {
        if (loggingEnabled) {
            Log.d("KidozSDK", "initialize publisherId:[" + publisherId + "] securityToken:[" + securityToken + "]");
        }
        if (listener != null) {
            listener.onInitSuccess();
        }
    }

    public static KidozBannerView getKidozBanner(Activity activity) {
        return new KidozBannerView(activity);
    }
}
