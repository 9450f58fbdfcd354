/*
 * Connects a Unity Ads full-screen placement to the framework's custom interstitial contract.
 * loadInterstitial checks that appId and placementId keys exist, registers the framework listener
 * with the shared UnityInterstitialCallbackRouter under the placement id, initializes the SDK if
 * needed, attaches one UnityAdsListener per placement, and calls UnityAds.load. Readiness is asked
 * of the SDK by placement, and showInterstitial needs the context captured at load. callbackRouter
 * and placementId are set only by a load that has the keys, so show and invalidate must come after
 * it.
 */
package com.tradplus.ads.unity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.mobileads.CustomEventInterstitial;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.util.AppKeyManager;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.core.properties.SdkProperties;

import java.lang.ref.WeakReference;
import java.util.Map;

public class UnityInterstitial extends CustomEventInterstitial {

    public static final String APP_ID_KEY = "appId";
    public static final String PLACEMENT_ID_KEY = "placementId";
    public static final String AMOUNT_KEY = "amount";
    public static final String CURRENCY_NAME_KEY = "currencyName";

    /**
     * Null until loadInterstitial runs; onInvalidate or showInterstitial called before that would
     * throw NullPointerException.
     */
    private UnityInterstitialCallbackRouter callbackRouter;

    /**
     * Held weakly so this adapter does not keep the activity alive; if it has been collected,
     * showInterstitial reports SHOW_FAILED.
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
        // Returns no lifecycle listener, so this adapter gets no activity lifecycle callbacks.
        return null;
    }

    @Override
    protected boolean isReadyInterstitial() {
        // Before a successful load placementId is null, and the answer depends on what the SDK
        // returns for a null placement.
        return UnityAds.isReady(placementId);
    }

    @Override
    protected void loadInterstitial(Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
        contextRef = new WeakReference<>(context);
        callbackRouter = UnityInterstitialCallbackRouter.getInstance();
        loadStartTime = System.currentTimeMillis();
        // Only the presence of the keys is checked. Their values may still be null, and a null
        // serverExtras map throws.
        if (hasRequiredKeys(serverExtras)) {
            appId = serverExtras.get(APP_ID_KEY);
            placementId = serverExtras.get(PLACEMENT_ID_KEY);
            currencyName = serverExtras.get(CURRENCY_NAME_KEY);
            amount = serverExtras.get(AMOUNT_KEY);
            // Listeners already routed for this placement are removed before this load's listener
            // is added.
            callbackRouter.removeListeners(placementId);
            callbackRouter.addListener(placementId, customEventInterstitialListener);
            // localExtras must be non-null here, and this value must be a String if present.
            adUnitId = (String) localExtras.get("com_mopub_ad_unit_id");
            requestParams = serverExtras.toString();
            // Built on every load but registered only when the router has none cached for this
            // placement.
            UnityAdsListener unityAdsListener = new UnityAdsListener(placementId, "", amount);

            // Same initialization check as the other adapters, keyed by INTERSTITIAL; context must
            // be an Activity or the cast throws.
            if (!SdkProperties.isInitialized()&&!AppKeyManager.getInstance().isInited(appId,AppKeyManager.AdType.INTERSTITIAL)) {
                setGdprConsent(context, localExtras);
                UnityAds.initialize((Activity) context, appId, false, true);
                AppKeyManager.getInstance().addAppKey(appId,AppKeyManager.AdType.INTERSTITIAL);
            }

            // The first load for a placement registers and caches the new listener; later loads
            // re-add the cached one and drop the new one. For example, two loads for one placement
            // build two listeners, but only the first is ever given to the SDK.
            if (callbackRouter.getUnityAdsExtendedListeners(placementId) == null) {
                UnityAds.addListener(unityAdsListener);
                callbackRouter.addUnityAdsExtendedListeners(placementId, unityAdsListener);
            } else {
                UnityAds.addListener(callbackRouter.getUnityAdsExtendedListeners(placementId));
            }
            UnityAds.load(placementId);
        } else {
            // With either key missing, the load fails at once with ADAPTER_CONFIGURATION_ERROR and
            // no field but contextRef, callbackRouter and loadStartTime is updated.
            customEventInterstitialListener.onInterstitialFailed(TradPlusErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    @Override
    protected void onInvalidate() {
        // Clears the router's entries for the placement; the listener added to UnityAds at load is
        // not removed here.
        callbackRouter.removeListeners(placementId);
    }

    @Override
    protected void showInterstitial() {
        Activity activity = (Activity) contextRef.get();
        if (activity != null) {
            // Shows without checking readiness first; the readiness check exists only in
            // isReadyInterstitial.
            UnityAds.show(activity, placementId);
        } else {
            if (callbackRouter.getListener(placementId) != null) {
                callbackRouter.getListener(placementId).onInterstitialFailed(TradPlusErrorCode.SHOW_FAILED);
            }
        }
    }

    /**
     * Returns without effect unless both "gdpr_consent" (an Integer) and "isue" (a Boolean) are
     * present; wrong types make the casts throw. 0 writes consent true, any other value writes
     * false.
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
        // True only when both keys exist; their values may still be null.
        return serverExtras.containsKey(APP_ID_KEY) && serverExtras.containsKey(PLACEMENT_ID_KEY);
    }
}
