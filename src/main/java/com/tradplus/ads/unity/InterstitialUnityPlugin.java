/*
 * Wraps one TradPlusInterstitialExt for an ad unit and forwards its events to UnityEvent. The
 * first request creates the ad, registers this object for the all-loaded status and loads the ad's
 * config. When the config allows loading, the can-load callback attaches this object as the ad
 * listener and, unless auto-load was requested, loads once. Later requests call load directly,
 * show runs on the UI thread, and isReady, confirmUWSAd and destroy do something only once the ad
 * exists.
 */
package com.tradplus.ads.unity;

import android.app.Activity;
import android.util.Log;

import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.TradPlusInterstitial;
import com.tradplus.ads.mobileads.TradPlusInterstitialExt;
import com.tradplus.ads.network.CanLoadListener;
import com.tradplus.ads.network.OnAllInterstatitialLoadedStatusListener;

public class InterstitialUnityPlugin extends TradplusUnityPlugin implements TradPlusInterstitial.InterstitialAdListener , OnAllInterstatitialLoadedStatusListener {
    private TradPlusInterstitialExt interstitialAd;

    public InterstitialUnityPlugin(String adUnitId) {
        super(adUnitId);
    }

    public void confirmUWSAd() {
        if (interstitialAd != null)
            interstitialAd.confirmUWSAd();
    }

    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    /**
     * False until the first request has created the ad.
     */
    public boolean isReady() {
        if (interstitialAd == null) {
            return false;
        } else {
            return interstitialAd.isReady();
        }
    }

    @Override
    public void onInterstitialClicked(TradPlusInterstitial tradPlusInterstitial) {
        UnityEvent.InterstitialClicked.Emit(tradPlusInterstitial.getAdUnitId());
    }

    @Override
    public void onInterstitialDismissed(TradPlusInterstitial tradPlusInterstitial) {
        UnityEvent.InterstitialDismissed.Emit(tradPlusInterstitial.getAdUnitId());
    }

    @Override
    public void onInterstitialFailed(TradPlusInterstitial tradPlusInterstitial, TradPlusErrorCode tradPlusErrorCode) {
        UnityEvent.InterstitialFailed.Emit(tradPlusInterstitial.getAdUnitId(), tradPlusErrorCode.toString());
    }

    @Override
    public void onInterstitialLoaded(TradPlusInterstitial tradPlusInterstitial) {
        UnityEvent.InterstitialLoaded.Emit(tradPlusInterstitial.getAdUnitId());
    }

    @Override
    public void onInterstitialRewarded(TradPlusInterstitial tradPlusInterstitial, String rewardName, int rewardAmount) {

    }

    @Override
    public void onInterstitialShown(TradPlusInterstitial tradPlusInterstitial) {
        UnityEvent.InterstitialShown.Emit(tradPlusInterstitial.getAdUnitId(), tradPlusInterstitial.getChannelName());
    }

    @Override
    public void onLoadStatus(boolean isSuccess, String unitId) {
        // The success flag and the unit id are both sent as strings.
        Log.d(TAG, "Interstitial ads all loaded.");
        UnityEvent.InterstitialAllLoaded.Emit(String.valueOf(isSuccess), unitId);
    }

    public void request() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // autoLoad here is the inherited field, since this overload takes no parameter.
                requestInterstitial(getActivity(), adUnitId, autoLoad);
            }
        });
    }

    public void request(final boolean autoLoad) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestInterstitial(getActivity(), adUnitId, autoLoad);
            }
        });
    }

    // The first call creates the ad and loads its config; when not auto-loading, it loads once the config allows it.
    public void requestInterstitial(Activity activity, String adUnitId, final boolean autoLoad) {
        // adUnitId and autoLoad only matter on the first call; after that they are ignored and
        // load runs directly.
        if (interstitialAd == null) {
            interstitialAd = new TradPlusInterstitialExt(activity, adUnitId, autoLoad);
            interstitialAd.setCanLoadListener(new CanLoadListener() {
                @Override
                public void canLoad() {
                    if (interstitialAd != null) {
                        interstitialAd.setInterstitialAdListener(InterstitialUnityPlugin.this);
                        // With auto-load on, no explicit load is issued here and loading is left
                        // to the ad object.
                        if (!autoLoad) {
                            interstitialAd.load();
                        }
                    }
                }
            });
            interstitialAd.setOnAllInterstatitialLoadedStatusListener(this);
            // Config loading comes last, after both listeners are set, so the can-load and
            // all-loaded callbacks find them in place.
            interstitialAd.loadConfig();
        } else {
            interstitialAd.load();
        }
    }

    public void show() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Ignored before the first request creates the ad.
                if (interstitialAd != null) {
                    interstitialAd.show();
                }

            }
        });
    }
}
