// Stand-in for the Kidoz ad SDK (not served; an ad service, not rebuilt): the SDK's start events.
package com.kidoz.sdk.api.interfaces;

public interface SDKEventListener {
    void onInitSuccess();

    void onInitError(String error);
}
