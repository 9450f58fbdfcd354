/*
 * Each SDK callback logs first, then looks up the router's listener for the stored placement id
 * and forwards to it; when no listener is registered, the call only logs. Load, show, click,
 * close, reward and error go to the listener's matching methods, while video cached, expose and
 * video complete are only logged.
 */
package com.tradplus.ads.txadnet;

import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.TradPlusPidReward;

/**
 * The reward video's SDK listener for one placement; it sends each call to the router's listener
 * for that placement, and the reward as the placement's TradPlusPidReward.
 */
public class TxAdnetInterstitialListener implements RewardVideoADListener {
    private static final String TAG = "TxAdnetRewardVideo";
    private final String placementId;

    public TxAdnetInterstitialListener(String placementId) {
        this.placementId = placementId;
    }

    /**
     * The listener is looked up anew on each call, so one registered or replaced in the router
     * after this object was built is still reached.
     */
    private CustomEventInterstitial.CustomEventInterstitialListener listener() {
        return TxAdnetInterstitialCallbackRouter.getInstance().getListener(placementId);
    }

    @Override
    public void onADLoad() {
        Log.i(TAG, "onADLoad: ");
        if (listener() != null) {
            listener().onInterstitialLoaded();
        }
    }

    @Override
    public void onVideoCached() {
        Log.i(TAG, "onVideoCached: ");
    }

    @Override
    public void onADShow() {
        Log.i(TAG, "onADShow: ");
        if (listener() != null) {
            listener().onInterstitialShown();
        }
    }

    @Override
    public void onADExpose() {
        Log.i(TAG, "onADExpose: ");
    }

    @Override
    public void onReward() {
        Log.i(TAG, "onReward: ");
        // With no reward registered for the placement, nothing is forwarded; the amount is a
        // string parsed as an int, so "10" passes 10 and a non-numeric amount throws
        // NumberFormatException.
        TradPlusPidReward reward = TxAdnetInterstitialCallbackRouter.getInstance().getToutiaoPidReward(placementId);
        if (listener() != null && reward != null) {
            listener().onInterstitialRewarded(reward.getCurrency(), Integer.parseInt(reward.getAmount()));
        }
    }

    @Override
    public void onADClick() {
        Log.i(TAG, "onADClick: ");
        if (listener() != null) {
            listener().onInterstitialClicked();
        }
    }

    @Override
    public void onVideoComplete() {
        Log.i(TAG, "onVideoComplete: ");
    }

    @Override
    public void onADClose() {
        Log.i(TAG, "onADClose: ");
        if (listener() != null) {
            listener().onInterstitialDismissed();
        }
    }

    @Override
    public void onError(AdError adError) {
        Log.i(TAG, "onError: " + adError.getErrorCode() + ":msg:" + adError.getErrorMsg());
        if (listener() != null) {
            // Writes the network's code and message onto the shared NO_FILL constant, so an error
            // code 5004 is passed on as the code "5004" and stays on NO_FILL after this call.
            TradPlusErrorCode errorCode = TradPlusErrorCode.NO_FILL;
            errorCode.setCode(String.valueOf(adError.getErrorCode()));
            errorCode.setErrormessage(adError.getErrorMsg());
            listener().onInterstitialFailed(errorCode);
        }
    }
}
