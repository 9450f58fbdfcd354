/*
 * Connects a Unity Ads banner placement to the framework's custom ad-view contract. loadAdView
 * reads the app id, placement id and size from server extras, initializes the SDK unless it or
 * this app id is already marked initialized, then builds a BannerView and loads it. Results come
 * back through two listeners: bannerListener turns load, click and failure events into calls on
 * the stored CustomEventAdViewListener, and unityAdsListener passes SDK-wide errors on as
 * failures. The listener, view and ids are instance fields shared by the load call and these
 * callbacks. onInvalidate destroys the current view and detaches the SDK listener, so it belongs
 * after loadAdView.
 */
package com.tradplus.ads.unity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tradplus.ads.mobileads.CustomEventAdView;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.AppKeyManager;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.unity3d.services.core.properties.SdkProperties;

import java.util.Map;

public class UnityBanner extends CustomEventAdView {
    public static final String APP_ID_KEY = "appId";
    public static final String PLACEMENT_ID_KEY = "placementId";
    public static final String WIDTH = "width";
    /**
     * The key string is "hight", so server extras must use that spelling for the height to be
     * read.
     */
    public static final String HEIGHT = "hight";
    private Context context;
    private CustomEventAdViewListener listener;
    private BannerView bannerView;
    private String placementId, appId;
    /**
     * Boxed values stay null until a call with non-empty serverExtras sets them.
     */
    private Integer width, height;
    /**
     * Attached to each new BannerView in loadAdView, so its callbacks refer to the view stored in
     * the bannerView field.
     */
    BannerView.Listener bannerListener = new BannerView.Listener() {
        @Override
        public void onBannerLoaded(BannerView bannerView) {
            super.onBannerLoaded(bannerView);
            Log.i("UnityBanner", "onBannerLoaded: ");
            if (listener != null) {
                // Reports the view held in the field, not the callback argument; after a second
                // loadAdView these are the newest view.
                listener.onAdViewLoaded(UnityBanner.this.bannerView);
            }
        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            super.onBannerClick(bannerView);
            Log.i("UnityBanner", "onBannerClick: ");
            if (listener != null) {
                listener.onAdViewClicked();
            }
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
            super.onBannerFailedToLoad(bannerView, bannerErrorInfo);
            Log.i("UnityBanner", "onBannerFailedToLoad: " + bannerErrorInfo.errorMessage + ":code:" + bannerErrorInfo.errorCode);
            if (listener != null) {
                // Every banner load failure is reported as NO_FILL, carrying the SDK's message and
                // its numeric code turned into a string.
                TradPlusErrorCode error = TradPlusErrorCode.NO_FILL;
                error.setErrormessage(bannerErrorInfo.errorMessage);
                error.setCode(String.valueOf(bannerErrorInfo.errorCode));
                listener.onAdViewFailed(error);
            }
        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            super.onBannerLeftApplication(bannerView);
            Log.i("UnityBanner", "onBannerLeftApplication: ");
            // Leaving the app through the banner starts a reload of the current view; its result
            // arrives later through onBannerLoaded or onBannerFailedToLoad, and the framework
            // listener is not called here.
            if (UnityBanner.this.bannerView != null){
                UnityBanner.this.bannerView.load();
            }
        }
    };

    @Override
    protected void loadAdView(Context context, CustomEventAdViewListener customEventAdViewListener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Log.i("UnityBanner", "loadAdView: ");
        listener = customEventAdViewListener;
        this.context = context;
        // With null or empty serverExtras, the fields keep whatever an earlier call on this
        // instance set.
        if (serverExtras != null && serverExtras.size() > 0) {
            appId = serverExtras.get(APP_ID_KEY);
            placementId = serverExtras.get(PLACEMENT_ID_KEY);
            // If either size key is missing, both fall back to 320x50; for example width "728"
            // with hight "90" gives 728x90. A present but non-numeric value makes parseInt throw
            // NumberFormatException.
            if (serverExtras.get(WIDTH) == null || serverExtras.get(HEIGHT) == null) {
                width = 320;
                height = 50;
            } else {
                width = Integer.parseInt(serverExtras.get(WIDTH));
                height = Integer.parseInt(serverExtras.get(HEIGHT));
            }
        }
        // Initialization is skipped when the SDK already reports itself initialized or the key
        // manager already holds this app id for BANNER. Consent metadata is written before
        // initialize, and context must be an Activity or the cast throws ClassCastException.
        if (!SdkProperties.isInitialized()&&!AppKeyManager.getInstance().isInited(appId,AppKeyManager.AdType.BANNER)) {
            setGdprConsent(context, localExtras);
            UnityAds.initialize((Activity) context, appId);
            AppKeyManager.getInstance().addAppKey(appId,AppKeyManager.AdType.BANNER);
        }
        // Registered until onInvalidate, so SDK-wide errors also reach this banner's listener.
        UnityAds.addListener(unityAdsListener);
        // Needs width and height set by an earlier call with non-empty serverExtras; null values
        // would throw NullPointerException when unboxed.
        UnityBannerSize unityBannerSize = new UnityBannerSize(width, height);
        // Replaces the field, so later callbacks, the reload on leaving the app, and onInvalidate
        // all act on this newest view.
        bannerView = new BannerView((Activity) context, placementId, unityBannerSize);
        bannerView.setListener(bannerListener);
        bannerView.load();
    }

    @Override
    protected void onInvalidate() {
        Log.i("UnityBanner", "onInvalidate: ");
        // bannerView is still null if loadAdView never ran.
        if (bannerView != null) {
            bannerView.destroy();
        }
        // Undoes the addListener in loadAdView, so SDK-wide errors stop reaching this adapter's
        // listener.
        UnityAds.removeListener(unityAdsListener);
    }

    /**
     * Only onUnityAdsError acts; the ready, start and finish callbacks only log.
     */
    IUnityAdsListener unityAdsListener = new IUnityAdsListener() {
        @Override
        public void onUnityAdsReady(String placement) {
            Log.i("UnityBanner", "onUnityAdsReady: ");
        }

        @Override
        public void onUnityAdsStart(String placement) {
            Log.i("UnityBanner", "onUnityAdsStart: ");
        }

        @Override
        public void onUnityAdsFinish(String placement, UnityAds.FinishState finishState) {
            Log.i("UnityBanner", "onUnityAdsFinish: ");
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
            Log.i("UnityBanner", "onUnityAdsError: ");
            if (listener != null) {
                // Sets only the message from the SDK error, unlike the banner failure path, which
                // also sets a code.
                TradPlusErrorCode error = TradPlusErrorCode.NO_FILL;
                error.setErrormessage(message);
                listener.onAdViewFailed(error);
            }
        }
    };

    /**
     * Does nothing unless localExtras holds both "gdpr_consent" and "isue". "gdpr_consent" must
     * be an Integer and "isue" a Boolean, or the casts throw. A value of 0 writes consent true,
     * and any other value writes false. "isue" is only logged.
     */
    private void setGdprConsent(Context context, Map<String, Object> map) {
        boolean consent, isUE;
        if (map == null || map.size() <= 0) {
            return;
        }
        if (!map.containsKey("gdpr_consent") || !map.containsKey("isue")) return;
        int gdprConsent = (int) map.get("gdpr_consent");
        if (gdprConsent == 0) {
            consent = true;
        } else {
            consent = false;
        }
        isUE = (boolean) map.get("isue");
        Log.i("gdpr", "suportGDPR: " + consent + ":isUe:" + isUE);
        // The MetaData is built on the application context, not on the passed activity.
        MetaData gdprMetaData = new MetaData(context.getApplicationContext());
        gdprMetaData.set("gdpr.consent", consent);
        gdprMetaData.commit();
    }
}
