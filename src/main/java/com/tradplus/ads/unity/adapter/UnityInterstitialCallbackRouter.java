package com.tradplus.ads.unity.adapter;

import com.tradplus.ads.toutiao.ToutiaoInterstitialCallbackRouter;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The Unity Ads adapters' listeners and rewards per placement id, plus the one SDK listener that
 * each placement registers with Unity Ads.
 */
public class UnityInterstitialCallbackRouter extends ToutiaoInterstitialCallbackRouter {
    private static UnityInterstitialCallbackRouter instance;
    private final Map<String, IUnityAdsExtendedListener> unityAdsListeners = new HashMap<>();

    public static UnityInterstitialCallbackRouter getInstance() {
        if (instance == null) {
            instance = new UnityInterstitialCallbackRouter();
        }
        return instance;
    }

    public IUnityAdsExtendedListener getUnityAdsExtendedListeners(String placementId) {
        return unityAdsListeners.get(placementId);
    }

    public void addUnityAdsExtendedListeners(String placementId, IUnityAdsExtendedListener listener) {
        unityAdsListeners.put(placementId, listener);
    }
}
