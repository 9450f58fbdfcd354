package com.tradplus.ads.unity.adapter;

import android.util.Log;

import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.TradPlusPidReward;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

/**
 * The Unity Ads listener of one placement. Unity Ads calls every listener for every placement, so
 * each call is acted on only for this placement, through the router's listener for it. The error
 * call names no placement and reaches the listener of every placement whose ad is not ready. A
 * rewarded placement rewards on a COMPLETED finish with the placement's reward from the router,
 * or the currency and amount given here when it has none.
 */
public class UnityAdsListener implements IUnityAdsExtendedListener {
    private static final String TAG = "UnityAdsListener";
    private final String placementId;
    private final String currencyName;
    private final String amount;
    private final boolean rewarded;

    public UnityAdsListener(String placementId, String currencyName, String amount) {
        this(placementId, currencyName, amount, false);
    }

    public UnityAdsListener(String placementId, String currencyName, String amount, boolean rewarded) {
        this.placementId = placementId;
        this.currencyName = currencyName;
        this.amount = amount;
        this.rewarded = rewarded;
    }

    // The router's listener, only for calls about this placement.
    private CustomEventInterstitial.CustomEventInterstitialListener listener(String placement) {
        if (placementId == null || !placementId.equals(placement)) {
            return null;
        }
        return UnityInterstitialCallbackRouter.getInstance().getListener(placementId);
    }

    @Override
    public void onUnityAdsReady(String placement) {
        Log.i(TAG, "onUnityAdsReady: " + placement);
        if (listener(placement) != null) {
            listener(placement).onInterstitialLoaded();
        }
    }

    @Override
    public void onUnityAdsStart(String placement) {
        Log.i(TAG, "onUnityAdsStart: " + placement);
        if (listener(placement) != null) {
            listener(placement).onInterstitialShown();
        }
    }

    @Override
    public void onUnityAdsClick(String placement) {
        Log.i(TAG, "onUnityAdsClick: " + placement);
        if (listener(placement) != null) {
            listener(placement).onInterstitialClicked();
        }
    }

    @Override
    public void onUnityAdsFinish(String placement, UnityAds.FinishState finishState) {
        Log.i(TAG, "onUnityAdsFinish: " + placement + " " + finishState);
        CustomEventInterstitial.CustomEventInterstitialListener listener = listener(placement);
        if (listener == null) {
            return;
        }
        if (rewarded && finishState == UnityAds.FinishState.COMPLETED) {
            TradPlusPidReward reward = UnityInterstitialCallbackRouter.getInstance().getToutiaoPidReward(placementId);
            if (reward == null) {
                reward = new UnityPidRewardPara(currencyName, amount);
            }
            listener.onInterstitialRewarded(reward.getCurrency(), Integer.parseInt(reward.getAmount()));
        }
        listener.onInterstitialDismissed();
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        Log.i(TAG, "onUnityAdsError: " + unityAdsError + " " + message);
        CustomEventInterstitial.CustomEventInterstitialListener listener = listener(placementId);
        // The error names no placement; one whose ad has loaded is not the one that failed.
        if (listener != null && !UnityAds.isReady(placementId)) {
            TradPlusErrorCode error = TradPlusErrorCode.NO_FILL;
            error.setCode(String.valueOf(unityAdsError));
            error.setErrormessage(message);
            listener.onInterstitialFailed(error);
        }
    }
}
