/*
 * Loads and shows a full-screen video ad from the openadsdk library as a TradPlus interstitial.
 * loadInterstitial keeps the context weakly, reads the app and placement ids, and registers the
 * listener with ToutiaoInterstitialCallbackRouter under the placement id. It then requests a video
 * whose orientation follows the current screen. The load listener stores the ad, attaches the
 * interaction listener and reports loaded, after which showInterstitial plays it in the context
 * kept at load. Show, bar click and close become shown, clicked and dismissed, and onInvalidate
 * drops the router entry for the placement.
 */
package com.tradplus.ads.toutiao;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ToutiaoFullScreenInterstitial extends CustomEventInterstitial {

    private static final String TAG = "ToutiaoFullScreenIT";
    private String _appId;
    private String _placementId;
    private CustomEventInterstitialListener mCEInterstitialListener;
    /**
     * This is set by onFullScreenVideoAdLoad, and showInterstitial does nothing while it is null,
     * e.g. before a load finishes or after an error.
     */
    private TTFullScreenVideoAd _fullScreenVideoAd;
    /**
     * The reference is weak so this adapter does not keep the context alive. Showing casts the
     * referenced context to Activity, so the context given to load must be an Activity.
     */
    private WeakReference<Context> weakReference;

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener,
                                    Map<String, Object> localExtras, Map<String, String> serverExtras) {

        weakReference = new WeakReference<Context>(context);
        if (serverExtras != null && serverExtras.size() > 0) {
            _appId = serverExtras.get("appId");
            _placementId = serverExtras.get("placementId");
        }
        //route callback by PlacementId
        ToutiaoInterstitialCallbackRouter callbackRouter = ToutiaoInterstitialCallbackRouter.getInstance();
        callbackRouter.addListener(_placementId, customEventInterstitialListener);
        // Reading back right after adding gives the listener just stored, since the map keeps one
        // listener per placement id and put replaces any earlier one.
        mCEInterstitialListener = callbackRouter.getListener(_placementId);

        TDADManagerHolder.init(context, _appId);
        TTAdManager adManager = TDADManagerHolder.get();
        TTAdNative adNative = adManager.createAdNative(context);

        AdSlot adSlot;
        int orientation = context.getResources().getConfiguration().orientation;
        // The ad is requested horizontal in landscape. Every other orientation requests vertical.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(_placementId)
                    .setSupportDeepLink(true)
                    .setOrientation(TTAdConstant.HORIZONTAL)
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(_placementId)
                    .setSupportDeepLink(true)
                    .setOrientation(TTAdConstant.VERTICAL)
                    .build();
        }

        // When the loader is null no request is made, and no callback then reaches the listener.
        if (adNative != null) {
            adNative.loadFullScreenVideoAd(adSlot, fullScreenVideoAdListener);
        }
    }

    /**
     * This is built when the adapter is constructed, so it exists before any load. It reads
     * mCEInterstitialListener when each callback fires, not when it was built.
     */
    TTAdNative.FullScreenVideoAdListener fullScreenVideoAdListener = new TTAdNative.FullScreenVideoAdListener() {
        @Override
        public void onError(int code, String msg) {
            Log.i(TAG, "onError: " + code + ":msg:" + msg);
            if (mCEInterstitialListener != null) {
                mCEInterstitialListener.onInterstitialFailed(ToutiaoErrorUtil.getTradPlusErrorCode(TradPlusErrorCode.NETWORK_NO_FILL,code, msg));
            }
        }

        @Override
        public void onFullScreenVideoCached() {
            // Caching is only logged; loaded is reported from onFullScreenVideoAdLoad instead.
            Log.i(TAG, "onFullScreenVideoCached: ");
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
            Log.i(TAG, "onFullScreenVideoAdLoad: ");
            _fullScreenVideoAd = ttFullScreenVideoAd;
            if (_fullScreenVideoAd != null) {
                // The interaction listener field is assigned during construction, before any load
                // callback can run, so it is already set here even though it is declared further
                // down.
                _fullScreenVideoAd.setFullScreenVideoAdInteractionListener(fullScreenVideoAdInteractionListener);
            }
            if (mCEInterstitialListener != null) {
                mCEInterstitialListener.onInterstitialLoaded();
            }
        }
    };


    @Override
    protected boolean isReadyInterstitial() {

        return true;
    }

    @Override
    protected void showInterstitial() {
        Log.i(TAG, "showInterstitial: ");
        if (_fullScreenVideoAd != null) {
            _fullScreenVideoAd.showFullScreenVideoAd((Activity) weakReference.get());
        }
    }

    @Override
    protected void onInvalidate() {
        // Removal is by placement id, so it drops whichever listener is stored under that id at
        // this moment.
        ToutiaoInterstitialCallbackRouter.getInstance().removeListeners(_placementId);
    }

    @Override
    protected LifecycleListener getLifecycleListener() {

        return null;
    }


    /**
     * Maps playback events to interstitial events; completion and skip are only logged.
     */
    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenVideoAdInteractionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

        @Override
        public void onAdShow() {
            Log.i(TAG, "onAdShow: ");
            if (mCEInterstitialListener != null) {
                mCEInterstitialListener.onInterstitialShown();
            }
        }

        @Override
        public void onAdVideoBarClick() {
            Log.i(TAG, "onAdVideoBarClick: ");
            if (mCEInterstitialListener != null) {
                mCEInterstitialListener.onInterstitialClicked();
            }
        }

        @Override
        public void onAdClose() {
            Log.i(TAG, "onAdClose: ");
            if (mCEInterstitialListener != null) {
                mCEInterstitialListener.onInterstitialDismissed();
            }
        }

        @Override
        public void onVideoComplete() {
            Log.i(TAG, "onVideoComplete: ");
        }

        @Override
        public void onSkippedVideo() {
            Log.i(TAG, "onSkippedVideo: ");
        }
    };
}
