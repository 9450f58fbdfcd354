package com.tradplus.ads.mobileads;

import android.content.Context;

import com.tradplus.ads.common.LifecycleListener;

import java.util.Map;

/**
 * A network adapter for full-screen ads, made by name through CustomEventInterstitialAdapter.
 */
public abstract class CustomEventInterstitial {

    /**
     * localExtras are the app's own plus com_mopub_ad_unit_id; serverExtras are the waterfall
     * entry's config.
     */
    protected abstract void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                             Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void showInterstitial();

    protected abstract boolean isReadyInterstitial();

    protected abstract void onInvalidate();

    protected abstract LifecycleListener getLifecycleListener();

    public interface CustomEventInterstitialListener {
        void onInterstitialLoaded();

        void onInterstitialFailed(TradPlusErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();

        void onInterstitialRewarded(String label, int amount);
    }
}
