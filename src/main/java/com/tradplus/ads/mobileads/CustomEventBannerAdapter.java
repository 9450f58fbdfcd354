/*
 * Built for one waterfall entry: it merges the two sets of local extras, makes the adapter by
 * reflection and starts it in loadAd. It then forwards the adapter's results to the TradPlusView.
 * A failure goes back through loadFailUrl, so the next entry is tried. Once invalidate() has run,
 * load requests and all adapter callbacks are ignored.
 */
package com.tradplus.ads.mobileads;

import android.view.View;

import com.tradplus.ads.common.logging.MoPubLog;

import java.util.Map;
import java.util.TreeMap;

/**
 * Makes a CustomEventAdView from its class name and turns its calls into the TradPlusView's.
 */
public class CustomEventBannerAdapter implements CustomEventAdView.CustomEventAdViewListener {
    private final TradPlusView tradPlusView;
    private final Map<String, String> serverExtras;
    private final Map<String, Object> localExtras;
    private CustomEventAdView customEventAdView;
    private boolean invalidated;

    /**
     * adSettings are the app's local extras, adSettingsEx the view's own (size, layout name, ad
     * unit id); the adapter gets both as its local extras.
     */
    public CustomEventBannerAdapter(TradPlusView tradPlusView, String className, Map<String, String> serverExtras,
                                    Map<String, Object> adSettings, Map<String, Object> adSettingsEx) {
        this.tradPlusView = tradPlusView;
        this.serverExtras = serverExtras;
        // The view's own keys are added last, so they replace any app extra of the same name; an
        // app value for com_mopub_ad_width, for example, is overwritten.
        localExtras = new TreeMap<>(adSettings);
        localExtras.putAll(adSettingsEx);
        try {
            // Needs a public no-argument constructor. On any failure the field stays null, and
            // loadAd then reports ADAPTER_NOT_FOUND, which moves the waterfall on.
            customEventAdView = Class.forName(className).asSubclass(CustomEventAdView.class).newInstance();
        } catch (Exception e) {
            MoPubLog.d("Couldn't make the adapter " + className + ": " + e);
        }
    }

    void loadAd() {
        if (invalidated) {
            return;
        }
        if (customEventAdView == null) {
            tradPlusView.loadFailUrl(TradPlusErrorCode.ADAPTER_NOT_FOUND);
            return;
        }
        customEventAdView.loadAdView(tradPlusView.getContext(), this, localExtras, serverExtras);
    }

    void invalidate() {
        // onInvalidate reaches the adapter at most once, however often invalidate() is called.
        if (!invalidated && customEventAdView != null) {
            customEventAdView.onInvalidate();
        }
        invalidated = true;
    }

    @Override
    public void onAdViewLoaded(View view) {
        if (invalidated) {
            return;
        }
        // The view is put in place before adLoaded is reported, so listeners find the content
        // already there.
        tradPlusView.setAdContentView(view);
        tradPlusView.adLoaded();
        tradPlusView.onAdsSourceLoaded(view);
    }

    @Override
    public void onAdViewFailed(TradPlusErrorCode errorCode) {
        if (!invalidated) {
            tradPlusView.loadFailUrl(errorCode);
        }
    }

    @Override
    public void onAdViewClicked() {
        if (!invalidated) {
            tradPlusView.registerClick();
        }
    }

    @Override
    public void onLeaveApplication() {
        if (!invalidated) {
            tradPlusView.adPresentedOverlay();
        }
    }
}
