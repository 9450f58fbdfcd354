/*
 * Requests a single native express ad through the openadsdk library and hands its rendered view to
 * the TradPlus ad-view listener. loadAdView reads the app and placement ids from the server extras
 * and the size from the local extras, initializes TDADManagerHolder with the app id, and starts
 * the request. The load callback keeps the first ad, attaches the interaction listener in
 * bindListener and then calls render. Success is reported only from onRenderSuccess, while request
 * errors, an empty result and render failures all go to onAdViewFailed. onInvalidate destroys the
 * ad kept from the last load.
 */
package com.tradplus.ads.toutiao;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tradplus.ads.mobileads.CustomEventAdView;
import com.tradplus.ads.mobileads.TradPlusErrorCode;

import java.util.List;
import java.util.Map;

public class TouTiaoNativeVideo extends CustomEventAdView {
    public static final String TAG = TouTiaoNativeVideo.class.getName();
    private Context mCtx;
    private CustomEventAdView.CustomEventAdViewListener mCEListener;
    /**
     * Set only when a load returns a non-empty list; onInvalidate destroys it.
     */
    private TTNativeExpressAd mTtNativeExpressAd;
    private String mAppId;
    private String mPlacementId;
    /**
     * Width and height stay 0 when the local extras are null or empty, and 0 is then passed to the
     * slot as the accepted size.
     */
    private int mWidth;
    private int mHeight;

    @Override
    protected void loadAdView(final Context context,
                              CustomEventAdView.CustomEventAdViewListener customEventAdViewListener,
                              Map<String, Object> localExtras, Map<String, String> serverExtras) {
        Log.i(TAG, "loadAdView: ");
        mCtx = context;
        mCEListener = customEventAdViewListener;

        // The ids stay null when the server extras are null or empty, and a null placement id is
        // passed to setCodeId as it is.
        if (serverExtras != null && serverExtras.size() > 0) {
            mAppId = serverExtras.get("appId");
            mPlacementId = serverExtras.get("placementId");
        }

        if (localExtras != null && localExtras.size() > 0) {
            // These keys must hold Integer values; the cast unboxes them into the int fields.
            mWidth = ((Integer) localExtras.get("com_mopub_ad_width"));
            mHeight = ((Integer) localExtras.get("com_mopub_ad_height"));
        }

        // The holder is initialized with the app id before its manager is fetched and asked for an
        // ad loader bound to this context.
        TDADManagerHolder.init(mCtx, mAppId);
        TTAdManager manager = TDADManagerHolder.get();
        TTAdNative adNative = manager.createAdNative(mCtx);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mPlacementId) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1条
                .setExpressViewAcceptedSize(mWidth, mHeight) //期望个性化模板广告view的size
                .build();

        // The callback runs later, so the outcome reaches the caller only through mCEListener and
        // nothing is returned here.
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "onError: " + code + ":errorMsg:" + message);
                if (mCEListener != null) {
                    // The network code and message are copied into the TradPlus error, so code 123
                    // yields the code text "123".
                    mCEListener.onAdViewFailed(ToutiaoErrorUtil.getTradPlusErrorCode(TradPlusErrorCode.NETWORK_NO_FILL, code, message));
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ttNativeExpressAds) {
                Log.i(TAG, "onNativeExpressAdLoad: ");
                // An empty or null result is reported as a failure.
                if (ttNativeExpressAds == null || ttNativeExpressAds.size() == 0) {
                    if (mCEListener != null) {
                        mCEListener.onAdViewFailed(TradPlusErrorCode.NETWORK_NO_FILL);
                    }
                    return;
                }
                // Only the first ad is kept, matching the count of 1 set on the slot; loaded is
                // not reported yet because the view exists only after render.
                mTtNativeExpressAd = ttNativeExpressAds.get(0);
                // The listener is attached before render so that the render success or failure
                // callbacks reach it.
                bindListener(mTtNativeExpressAd);
                mTtNativeExpressAd.render();
            }
        });
    }

    private void bindListener(TTNativeExpressAd nativeExpressAd) {

        Log.i(TAG, "bindListener: ");
        if (nativeExpressAd != null) {
            nativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    Log.i(TAG, "onAdClicked: ");
                    if (mCEListener != null) {
                        mCEListener.onAdViewClicked();
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    // Shows are only logged; no impression is forwarded to the listener.
                    Log.i(TAG, "onAdShow: ");
                }

                @Override
                public void onRenderFail(View view, String message, int code) {
                    Log.i(TAG, "onRenderFail: " + message + ":errorCode:" + code);
                    if (mCEListener != null) {
                        mCEListener.onAdViewFailed(ToutiaoErrorUtil.getTradPlusErrorCode(TradPlusErrorCode.NETWORK_NO_FILL, code, message));
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    Log.i(TAG, "onRenderSuccess: ");
                    if (mCEListener != null) {
                        // The view produced by the render is what the TradPlus listener receives
                        // as the loaded ad view.
                        mCEListener.onAdViewLoaded(view);
                    }
                }
            });
        }
    }

    @Override
    protected void onInvalidate() {
        Log.i(TAG, "onInvalidate: ");
        // This is null when no ad was loaded, so invalidating before a successful load does
        // nothing.
        if (mTtNativeExpressAd != null) {
            mTtNativeExpressAd.destroy();
        }
    }
}
