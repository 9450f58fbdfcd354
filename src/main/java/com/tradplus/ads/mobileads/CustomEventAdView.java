package com.tradplus.ads.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * A network adapter for banner and native views, made by name through CustomEventBannerAdapter.
 */
public abstract class CustomEventAdView {

    /**
     * localExtras hold com_mopub_ad_width and com_mopub_ad_height (Integer dp),
     * com_mopub_ad_layout_name, com_mopub_ad_unit_id and the app's own; serverExtras are the
     * waterfall entry's config.
     */
    protected abstract void loadAdView(Context context, CustomEventAdViewListener customEventAdViewListener,
                                       Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();

    public interface CustomEventAdViewListener {
        void onAdViewLoaded(View view);

        void onAdViewFailed(TradPlusErrorCode errorCode);

        void onAdViewClicked();

        void onLeaveApplication();
    }
}
