/*
 * Connects a Unity Ads video placement to the framework's custom interstitial contract, following
 * the same load, ready, show and invalidate path as the plain interstitial adapter. A load routes
 * the framework listener and a currency-name and amount pair through the shared
 * UnityInterstitialCallbackRouter under the placement id, initializes the SDK if needed, attaches
 * one UnityAdsListener per placement, and calls UnityAds.load. Compared with the plain
 * interstitial, it keeps earlier routed listeners, enables web content debugging for debuggable
 * apps, builds its UnityAdsListener with an extra true argument, and checks readiness before
 * showing. callbackRouter and placementId come only from a load that has the keys, so show and
 * invalidate must follow one.
 */
package com.tradplus.ads.unity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.AppKeyManager;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.core.properties.SdkProperties;
import com.unity3d.services.core.webview.WebView;

import java.lang.ref.WeakReference;
import java.util.Map;

public class UnityInterstitialVideo extends CustomEventInterstitial {

    public static final String APP_ID_KEY = "appId";
    public static final String PLACEMENT_ID_KEY = "placementId";
    public static final String AMOUNT_KEY = "amount";
    public static final String CURRENCY_NAME_KEY = "currencyName";

    /**
     * Null until loadInterstitial runs, so showInterstitial or onInvalidate called earlier would
     * throw NullPointerException.
     */
    private UnityInterstitialCallbackRouter callbackRouter;

    /**
     * Weak, so a collected activity makes showInterstitial report SHOW_FAILED instead of showing.
     */
    private WeakReference<Context> contextRef;
    private String placementId;
    private String appId;
    private String requestParams;
    private String adUnitId;
    private String amount;
    private String currencyName;
    private long loadStartTime;


    @Override
    protected LifecycleListener getLifecycleListener() {
        // No lifecycle listener is supplied, so no activity lifecycle callbacks reach this
        // adapter.
        return null;
    }

    @Override
    protected boolean isReadyInterstitial() {
        // With no successful load yet, placementId is null and the result is whatever the SDK
        // returns for it.
        return UnityAds.isReady(placementId);
    }

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        contextRef = new WeakReference<>(context);
        callbackRouter = UnityInterstitialCallbackRouter.getInstance();
        loadStartTime = System.currentTimeMillis();
        // Only key presence is checked; a null serverExtras map throws here.
        if (hasRequiredKeys(serverExtras)) {
            appId = serverExtras.get(APP_ID_KEY);
            placementId = serverExtras.get(PLACEMENT_ID_KEY);
            currencyName = serverExtras.get(CURRENCY_NAME_KEY);
            amount = serverExtras.get(AMOUNT_KEY);
            // Unlike the plain interstitial, earlier listeners for this placement are not removed
            // before adding.
            callbackRouter.addListener(placementId, customEventInterstitialListener);
            // currencyName and amount are null when their keys are absent, and that is what the
            // router stores for this placement.
            UnityPidRewardPara unityPidRewardPara = new UnityPidRewardPara(currencyName, amount);
            callbackRouter.addPidListener(placementId, unityPidRewardPara);
            // localExtras must be non-null, and this entry must be a String if present, or the
            // cast throws.
            adUnitId = (String) localExtras.get("com_mopub_ad_unit_id");
            requestParams = serverExtras.toString();

            // Web content debugging is switched on only on API 19 or later and only when the app's
            // ApplicationInfo has FLAG_DEBUGGABLE set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            UnityAdsListener unityAdsListener = new UnityAdsListener(placementId, "", amount, true);

            // Initialization is skipped when the SDK is already initialized or this app id is
            // recorded for INTERSTITIALVIDEO; context must be an Activity.
            if (!SdkProperties.isInitialized()&&!AppKeyManager.getInstance().isInited(appId,AppKeyManager.AdType.INTERSTITIALVIDEO)) {
                setGdprConsent(context, localExtras);
                UnityAds.initialize((Activity) context, appId, false, true);
                AppKeyManager.getInstance().addAppKey(appId,AppKeyManager.AdType.INTERSTITIALVIDEO);
            }

            // The first load for a placement caches its listener; later loads re-add that cached
            // listener and discard the one just built.
            if (callbackRouter.getUnityAdsExtendedListeners(placementId) == null) {
                UnityAds.addListener(unityAdsListener);
                callbackRouter.addUnityAdsExtendedListeners(placementId, unityAdsListener);
            } else {
                UnityAds.addListener(callbackRouter.getUnityAdsExtendedListeners(placementId));
            }
            UnityAds.load(placementId);
        } else {
            // A missing appId or placementId key fails the load at once with
            // ADAPTER_CONFIGURATION_ERROR.
            customEventInterstitialListener.onInterstitialFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
        // Removes only the router's entries for this placement; the listener given to UnityAds
        // stays registered.
        callbackRouter.removeListeners(placementId);
    }

    @Override
    protected void showInterstitial() {
        Activity activity = (Activity) contextRef.get();

        // Showing requires a live activity and a ready placement. Otherwise the routed listener
        // gets SHOW_FAILED.
        if (activity != null && UnityAds.isReady(placementId)) {
            UnityAds.show(activity, placementId);
        } else {
            if (callbackRouter.getListener(placementId) != null) {
                callbackRouter.getListener(placementId).onInterstitialFailed(TradPlusErrorCode.SHOW_FAILED);
            }
        }
    }

    /**
     * Acts only when both "gdpr_consent" (Integer) and "isue" (Boolean) are present; 0 writes
     * consent true, any other value false, and other types make the casts throw.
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
        MetaData gdprMetaData = new MetaData(context.getApplicationContext());
        gdprMetaData.set("gdpr.consent", consent);
        gdprMetaData.commit();
    }

    private boolean hasRequiredKeys(Map<String, String> serverExtras) {
        // Both keys must exist, though their values may be null.
        return serverExtras.containsKey(APP_ID_KEY) && serverExtras.containsKey(PLACEMENT_ID_KEY);
    }
}
