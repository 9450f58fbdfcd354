/*
 * Keeps one process-wide instance holding, for each placement id, an interstitial listener and a
 * TradPlusPidReward, so that callbacks can be looked up by placement. Adapters add their listener
 * on load, read it back with getListener and remove it on invalidate. Each map holds at most one
 * entry per id, and a later put replaces the earlier entry.
 */
package com.tradplus.ads.toutiao;

import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusPidReward;

import java.util.HashMap;
import java.util.Map;

public class ToutiaoInterstitialCallbackRouter {

    /**
     * This is created lazily on the first getInstance call and reused afterwards.
     */
    private static ToutiaoInterstitialCallbackRouter instance;
    private final Map<String, CustomEventInterstitial.CustomEventInterstitialListener> listeners = new HashMap<String, CustomEventInterstitial.CustomEventInterstitialListener>();
    private final Map<String, TradPlusPidReward> pidlisteners = new HashMap<String, TradPlusPidReward>();

    public static ToutiaoInterstitialCallbackRouter getInstance() {
        if (instance == null) {
            instance = new ToutiaoInterstitialCallbackRouter();
        }
        return instance;
    }

    /**
     * This returns the live map, not a copy, so changes made through it change what the router
     * returns.
     */
    public Map<String, CustomEventInterstitial.CustomEventInterstitialListener> getListeners() {
        return listeners;
    }
    public Map<String, TradPlusPidReward> getPidlisteners() {
        return pidlisteners;
    }

    public void addListener(final String placementId, final CustomEventInterstitial.CustomEventInterstitialListener listener) {
        getListeners().put(placementId, listener);
    }
    public void removeListeners(String placementId) {
        getListeners().remove(placementId);
    }
    public void addPidListener(final String placementId, final TradPlusPidReward tradPlusPidReward) {
        getPidlisteners().put(placementId, tradPlusPidReward);
    }

    /**
     * This returns null when nothing is stored for the id.
     */
    public TradPlusPidReward getToutiaoPidReward(String placementId) {
        return getPidlisteners().get(placementId);
    }

    /**
     * This returns null when no listener is stored. A null placement id is a valid HashMap key, so
     * a listener added under null is found under null.
     */
    public CustomEventInterstitial.CustomEventInterstitialListener getListener(final String placementId) {
        return getListeners().get(placementId);
    }
}
