// Stand-in for the Kidoz ad SDK (not served; an ad service, not rebuilt): a load reports ready,
// a show of a loaded ad reports opened then closed (a rewarded video also started and reward
// received). Nothing is fetched or drawn.
package com.kidoz.sdk.api.ui_views.interstitial;

public class BaseInterstitial {
    public interface IOnInterstitialEventListener {
        void onNoOffers();

        void onClosed();

        void onOpened();

        void onReady();

        void onLoadFailed();
    }

    public interface IOnInterstitialRewardedEventListener {
        void onRewardReceived();

        void onRewardedStarted();
    }

    private final boolean isRewarded;
    private IOnInterstitialEventListener listener;
    private IOnInterstitialRewardedEventListener rewardedListener;
    private boolean isLoaded;

    protected BaseInterstitial(boolean isRewarded) {
        this.isRewarded = isRewarded;
    }

    public void setOnInterstitialEventListener(IOnInterstitialEventListener eventListener) {
        listener = eventListener;
    }

    public void setOnInterstitialRewardedEventListener(IOnInterstitialRewardedEventListener eventListener) {
        rewardedListener = eventListener;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public void loadAd() {
        isLoaded = true;
        if (listener != null) {
            listener.onReady();
        }
    }

    public void show() {
        if (!isLoaded) {
            return;
        }
        isLoaded = false;
        if (listener != null) {
            listener.onOpened();
        }
        if (isRewarded && rewardedListener != null) {
            rewardedListener.onRewardedStarted();
            rewardedListener.onRewardReceived();
        }
        if (listener != null) {
            listener.onClosed();
        }
    }
}
