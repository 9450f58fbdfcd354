/*
 * Wraps one full-screen adapter, made by class name with the interstitial's local extras plus the
 * unit id. loadInterstitial and showInterstitial are passed to the adapter. Its callbacks go to
 * the CustomEventListener set through setAdapterListener, but only while the adapter has not been
 * invalidated and a listener is present. It also records how long the first load result took.
 */
package com.tradplus.ads.mobileads;

import android.os.SystemClock;

import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.common.logging.MoPubLog;

import java.util.Map;
import java.util.TreeMap;

/**
 * Makes a CustomEventInterstitial from its class name and relays its calls to a
 * CustomEventListener until invalidated.
 */
public class CustomEventInterstitialAdapter implements CustomEventInterstitial.CustomEventInterstitialListener {

    interface CustomEventListener {
        void onCustomEventInterstitialLoaded();

        void onCustomEventInterstitialFailed(TradPlusErrorCode errorCode);

        void onCustomEventInterstitialShown();

        void onCustomEventInterstitialClicked();

        void onCustomEventInterstitialDismissed();

        void onCustomEventInterstitialRewarded(String label, int amount);
    }

    private final TradPlusInterstitial interstitial;
    private final Map<String, Object> localExtras;
    private final Map<String, String> serverExtras;
    private CustomEventInterstitial customEventInterstitial;
    private CustomEventListener listener;
    private boolean invalidated;
    private long loadStart;
    private String loadTime;

    public CustomEventInterstitialAdapter(TradPlusInterstitial interstitial, String className,
                                          Map<String, String> serverExtras, String adUnitId) {
        this.interstitial = interstitial;
        this.serverExtras = serverExtras;
        // A copy of the interstitial's extras, so adding the unit id leaves the interstitial's own
        // map unchanged; the unit id replaces any app value under the same key.
        localExtras = new TreeMap<>(interstitial.getLocalExtras());
        localExtras.put("com_mopub_ad_unit_id", adUnitId);
        try {
            customEventInterstitial = Class.forName(className).asSubclass(CustomEventInterstitial.class).newInstance();
        } catch (Exception e) {
            MoPubLog.d("Couldn't make the adapter " + className + ": " + e);
            // Marks the wrapper invalidated when the class cannot be made, so loadInterstitial and
            // showInterstitial return without calling anything.
            invalidated = true;
        }
    }

    void setAdapterListener(CustomEventListener listener) {
        this.listener = listener;
    }

    void loadInterstitial() {
        if (isInvalidated()) {
            return;
        }
        // Start of the timing that loadFinished reads.
        loadStart = SystemClock.elapsedRealtime();
        customEventInterstitial.loadInterstitial(interstitial.getActivity(), this, localExtras, serverExtras);
    }

    void showInterstitial() {
        if (!isInvalidated()) {
            customEventInterstitial.showInterstitial();
        }
    }

    /**
     * Clearing the adapter and the listener drops any late callback, and getLifecycleListener then
     * returns null.
     */
    void invalidate() {
        if (customEventInterstitial != null) {
            customEventInterstitial.onInvalidate();
        }
        customEventInterstitial = null;
        listener = null;
        invalidated = true;
    }

    boolean isInvalidated() {
        return invalidated;
    }

    CustomEventInterstitial getCustomEventInterstitial() {
        return customEventInterstitial;
    }

    LifecycleListener getLifecycleListener() {
        return customEventInterstitial != null ? customEventInterstitial.getLifecycleListener() : null;
    }

    /**
     * Milliseconds from loadInterstitial() to the adapter's first loaded or failed call.
     */
    String getLoadTime() {
        return loadTime;
    }

    private void loadFinished() {
        // Only the first result is timed. With loadStart 1000 and a load result at 1450, loadTime
        // is "450", and later results keep it. It stays null until a result arrives.
        if (loadTime == null) {
            loadTime = String.valueOf(SystemClock.elapsedRealtime() - loadStart);
        }
    }

    @Override
    public void onInterstitialLoaded() {
        // A result that comes before setAdapterListener is neither timed nor forwarded.
        if (!isInvalidated() && listener != null) {
            loadFinished();
            listener.onCustomEventInterstitialLoaded();
        }
    }

    @Override
    public void onInterstitialFailed(TradPlusErrorCode errorCode) {
        if (!isInvalidated() && listener != null) {
            loadFinished();
            listener.onCustomEventInterstitialFailed(errorCode);
        }
    }

    @Override
    public void onInterstitialShown() {
        if (!isInvalidated() && listener != null) {
            listener.onCustomEventInterstitialShown();
        }
    }

    @Override
    public void onInterstitialClicked() {
        if (!isInvalidated() && listener != null) {
            listener.onCustomEventInterstitialClicked();
        }
    }

    @Override
    public void onInterstitialDismissed() {
        if (!isInvalidated() && listener != null) {
            listener.onCustomEventInterstitialDismissed();
        }
    }

    @Override
    public void onInterstitialRewarded(String label, int amount) {
        if (!isInvalidated() && listener != null) {
            listener.onCustomEventInterstitialRewarded(label, amount);
        }
    }
}
