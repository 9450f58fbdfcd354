/*
 * Loads one native express ad from the ad SDK for a placement and reports the outcome to the
 * listener passed to loadAdView. loadAdView reads the placement and app ids from the server
 * extras, and the size and an optional layout name from the local extras. It then inflates that
 * layout and starts a load of one ad with muted auto-play. The SDK calls back into this object:
 * onADLoaded keeps the first view, copies its title and description into the inflated layout and
 * renders it, and the render callbacks decide between loaded and failed. onInvalidate destroys the
 * kept view.
 */
package com.tradplus.ads.txadnet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.tradplus.ads.mobileads.CustomEventAdView;
import com.tradplus.ads.mobileads.TradPlusErrorCode;

import java.util.List;
import java.util.Map;

public class TxAdnetNativeVideo extends CustomEventAdView implements NativeExpressAD.NativeExpressADListener {

    private static final String TAG = "TxAdnetNativeVideo";
    private Context mCxt;
    private String mPlacementId, mAppId;
    /**
     * Set in onADLoaded and destroyed by onInvalidate; stays null until an ad arrives.
     */
    private NativeExpressADView mNativeExpressADView;
    /**
     * Stored before the load starts so the SDK callbacks can report through it; each callback
     * checks it for null first.
     */
    private CustomEventAdView.CustomEventAdViewListener mCEAVListener;
    /**
     * Null when no layout name was given, in which case onADLoaded skips filling in the text
     * views.
     */
    private RelativeLayout mNativeAdView;
    /**
     * Read from the local extras; only the width goes into the ad size, since the SDK picks the
     * height itself.
     */
    private int mAdWidth;
    private int mAdHeight;
    private String mLayoutName;

    public TxAdnetNativeVideo() {

    }

    @Override
    protected void loadAdView(Context context, CustomEventAdViewListener customEventAdViewListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        mCxt = context;
        // Without server extras both ids stay null and are still passed to the ad constructor.
        if (serverExtras != null && serverExtras.size() > 0) {

            mPlacementId = serverExtras.get("placementId");
            mAppId = serverExtras.get("appId");
        }

        if (localExtras != null && localExtras.size() > 0) {

            // The casts unbox Integer values, so a non-empty map must hold both size keys as
            // Integer objects, or unboxing null throws NullPointerException.
            mAdWidth = (int) localExtras.get("com_mopub_ad_width");
            mAdHeight = (int) localExtras.get("com_mopub_ad_height");
            mLayoutName = (String) localExtras.get("com_mopub_ad_layout_name");
        }


        // The layout is inflated only when a name is given. onADLoaded then fills native_title and
        // native_text inside this view.
        if (!TextUtils.isEmpty(mLayoutName)) {

            // Resolves the layout by name in the host package at runtime; the inflated root must
            // be a RelativeLayout for the cast to hold.
            int layoutId = context.getResources().getIdentifier(mLayoutName, "layout", context.getPackageName());
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mNativeAdView = (RelativeLayout) inflater.inflate(layoutId, null);
        }

        mCEAVListener = customEventAdViewListener;

        // Width is 0 if the local extras never set it.
        ADSize adSize = new ADSize(mAdWidth, ADSize.AUTO_HEIGHT);
        NativeExpressAD nativeExpressAD = new NativeExpressAD(mCxt, adSize, mAppId, mPlacementId, this);
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayPolicy(
                        VideoOption.AutoPlayPolicy.WIFI
                )
                .setAutoPlayMuted(
                        true
                )
                .build();

        nativeExpressAD.setVideoOption(videoOption);
        // With argument 1 the first branch of getVideoPlayPolicy matches, so the play policy here
        // is AUTO whatever the connection.
        nativeExpressAD.setVideoPlayPolicy(getVideoPlayPolicy(1, mCxt));
        // Requests a single ad; the result arrives in onADLoaded, or in onNoAD when there is none.
        nativeExpressAD.loadAD(1);
        Log.i(TAG, "loadAdView: ");
    }


    // Maps an auto-play policy to a video play policy; "WiFi only" depends on the current connection.
    public static int getVideoPlayPolicy(int autoPlayPolicy, Context context) {
        // Branches are tried in order, so 1 is checked before the WIFI constant and 2 after it; a
        // value matching none yields UNKNOWN.
        if (autoPlayPolicy == 1) {
            return VideoOption.VideoPlayPolicy.AUTO;
        } else if (autoPlayPolicy == VideoOption.AutoPlayPolicy.WIFI) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Looks only at the Wi-Fi network: AUTO needs it to exist and be connected, otherwise
            // MANUAL, e.g. on mobile data alone.
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return (networkInfo != null && networkInfo.isConnected()) ? VideoOption.VideoPlayPolicy.AUTO : VideoOption.VideoPlayPolicy.MANUAL;
        } else if (autoPlayPolicy == 2) {
            return VideoOption.VideoPlayPolicy.MANUAL;
        }
        return VideoOption.VideoPlayPolicy.UNKNOWN;
    }

    @Override
    protected void onInvalidate() {
        Log.i(TAG, "onInvalidate: ");
        // Null when no ad ever loaded, so there is nothing to destroy.
        if (mNativeExpressADView != null) {

            mNativeExpressADView.destroy();
        }

    }


    @Override
    public void onADLoaded(List<NativeExpressADView> list) {

        Log.i(TAG, "onADLoaded: ");
        // An empty result is reported as a failure.
        if (list == null || list.size() == 0) {
            if (mCEAVListener != null) {
                mCEAVListener.onAdViewFailed(TradPlusErrorCode.NETWORK_NO_FILL);
            }
            return;
        }
        // Only the first view is used, matching the single ad requested in loadAdView.
        mNativeExpressADView = list.get(0);

        AdData adData = mNativeExpressADView.getBoundData();

        // The media listener is attached only for video ads, and its callbacks only log.
        if (adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {

            mNativeExpressADView.setMediaListener(mediaListener);
        }

        if (mNativeAdView != null) {
            // Ids are looked up by name in the host package, so the inflated layout must contain
            // TextViews with ids native_title and native_text.
            int txTitleId = mCxt.getResources().getIdentifier("native_title", "id", mCxt.getPackageName());

            TextView titleView = mNativeAdView.findViewById(txTitleId);
            titleView.setText(adData.getTitle());

            int txDescId = mCxt.getResources().getIdentifier("native_text", "id", mCxt.getPackageName());
            TextView textView = mNativeAdView.findViewById(txDescId);
            textView.setText(adData.getDesc());
        }

        // onRenderSuccess reports the ad loaded, onRenderFail reports it failed.
        mNativeExpressADView.render();
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

        Log.i(TAG, "onRenderFail: ");
        if (mCEAVListener != null) {

            mCEAVListener.onAdViewFailed(TradPlusErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

        Log.i(TAG, "onRenderSuccess: ");
        if (mCEAVListener != null) {

            // Passes the rendered SDK view itself to the listener as the view to display.
            mCEAVListener.onAdViewLoaded(nativeExpressADView);
        }
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

        Log.i(TAG, "onADExposure: ");
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

        Log.i(TAG, "onADClicked: ");
        if (mCEAVListener != null) {

            mCEAVListener.onAdViewClicked();
        }
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {

        Log.i(TAG, "onADClosed: ");
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

        Log.i(TAG, "onADLeftApplication: ");
        if (mCEAVListener != null) {

            mCEAVListener.onLeaveApplication();
        }
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

        Log.i(TAG, "onADOpenOverlay: ");
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

        Log.i(TAG, "onADCloseOverlay: ");
    }

    @Override
    public void onNoAD(AdError adError) {

        Log.i(TAG, "onNoAD: ");
        if (mCEAVListener != null) {

            TradPlusErrorCode tradPlusErrorCode = TradPlusErrorCode.NO_FILL;
            // Copies the SDK's message, and its numeric code as a string, onto the NO_FILL error
            // before reporting it.
            tradPlusErrorCode.setErrormessage(adError.getErrorMsg());
            tradPlusErrorCode.setCode(String.valueOf(adError.getErrorCode()));
            mCEAVListener.onAdViewFailed(tradPlusErrorCode);
        }
    }

    /**
     * Attached by onADLoaded for video ads only; every callback only logs.
     */
    NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {

            Log.i(TAG, "onVideoInit: ");
        }

        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {

            Log.i(TAG, "onVideoLoading: ");
        }

        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {

            Log.i(TAG, "onVideoCached: ");
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long duration) {

            Log.i(TAG, "onVideoReady: ");
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {

            Log.i(TAG, "onVideoStart: ");
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {

            Log.i(TAG, "onVideoPause: ");
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {

            Log.i(TAG, "onVideoComplete: ");
        }

        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {

            Log.i(TAG, "onVideoError: ");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {

            Log.i(TAG, "onVideoPageOpen: ");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {

            Log.i(TAG, "onVideoPageClose: ");
        }
    };

}
