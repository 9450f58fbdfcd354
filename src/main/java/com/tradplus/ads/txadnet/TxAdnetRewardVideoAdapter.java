/*
 * Adapts the ad SDK's reward video to the interstitial custom-event contract. loadInterstitial
 * checks the server extras and registers two things under the placement id with the shared
 * callback router: the caller's listener and a reward built from the currency name and amount. It
 * then starts a load whose SDK events go to a TxAdnetInterstitialListener built with the same
 * placement id. showInterstitial shows the ad on the stored Activity or reports a show failure
 * through the router, and onInvalidate drops the ad and removes the placement's listeners.
 */
package com.tradplus.ads.txadnet;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.tradplus.ads.common.BaseLifecycleListener;
import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.TradPlusPidReward;

import java.lang.ref.WeakReference;
import java.util.Map;

public class TxAdnetRewardVideoAdapter extends CustomEventInterstitial {

    public static final String CURRENCY_NAME_KEY = "currencyName";
    public static final String AMOUNT_KEY = "amount";
    public static final String PASS_SCAN_KEY = "passScan";
    private RewardVideoAD rewardVideoAD;
    private TxAdnetInterstitialCallbackRouter txAdnetInterstitialCallbackRouter;
    /**
     * Held weakly so the adapter does not keep the context alive; showInterstitial checks for null
     * and casts it back to Activity.
     */
    private WeakReference<Context> contextWeakReference;
    private String appKey;
    private String placementId;
    private String mCurrencyName;
    private String mAmount;
    private String mPassScan;

    @Override
    protected boolean isReadyInterstitial() {
        // Reports ready whether or not a load has finished.
        return true;
    }

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String , Object> localExtras , Map<String, String> serverExtras) {
        contextWeakReference = new WeakReference<Context>(context);
        txAdnetInterstitialCallbackRouter = TxAdnetInterstitialCallbackRouter.getInstance();
        // Only appId is required; a missing placementId still proceeds, with null as the key.
        if (extrasAreValid(serverExtras)) {
            appKey = serverExtras.get("appId");
            placementId = serverExtras.get("placementId");
            mCurrencyName = serverExtras.get(CURRENCY_NAME_KEY);
            mAmount = serverExtras.get(AMOUNT_KEY);
            mPassScan = serverExtras.get(PASS_SCAN_KEY);

            // Registration comes before initRewardVideo, so a listener is already registered under
            // placementId when the load begins.
            txAdnetInterstitialCallbackRouter.addListener(placementId , customEventInterstitialListener);
            txAdnetInterstitialCallbackRouter.addPidListener(placementId, new TradPlusPidReward(mCurrencyName, mAmount));
            initRewardVideo(context);
        } else {
            customEventInterstitialListener.onInterstitialFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }


    private void initRewardVideo(Context context) {
        // Each call creates a new ad object in place of any earlier one and starts its load.
        rewardVideoAD = new RewardVideoAD(context, appKey, placementId,
                new TxAdnetInterstitialListener(placementId),true);
        rewardVideoAD.loadAD();
    }

    @Override
    protected void showInterstitial() {
        Context context = contextWeakReference.get();
        if (context != null && rewardVideoAD != null) {
            // The cast requires the context given to loadInterstitial to have been an Activity.
            rewardVideoAD.showAD((Activity) context);
        } else {
            // Reached when the context was collected or the ad was invalidated; the failure goes
            // to the listener registered for this placement, if one exists.
            if (txAdnetInterstitialCallbackRouter.getListener(placementId) != null) {
                txAdnetInterstitialCallbackRouter.getListener(placementId).onInterstitialFailed(TradPlusErrorCode.SHOW_FAILED);
            }
        }
    }

    @Override
    protected void onInvalidate() {
        // After this, showInterstitial shows nothing, and the placement's listener leaves the router.
        rewardVideoAD = null;
        txAdnetInterstitialCallbackRouter.removeListeners(placementId);
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        // Both lifecycle hooks do nothing.
        return new BaseLifecycleListener() {
            @Override
            public void onPause(Activity activity) {

            }

            @Override
            public void onResume(Activity activity) {

            }
        };
    }

    private boolean extrasAreValid(Map<String, String> serverExtras) {
        return serverExtras.containsKey("appId");
    }
}
