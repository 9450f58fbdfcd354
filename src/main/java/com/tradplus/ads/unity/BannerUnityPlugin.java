/*
 * Shows a banner ad in the current Activity for the ad unit and forwards its events to UnityEvent.
 * Public methods post their work to the UI thread. createBanner builds the single TradPlusView,
 * starts its load and adds it inside a full-screen RelativeLayout whose gravity places the banner.
 * The other methods refresh, hide, re-key or destroy that same view and do nothing while it is
 * null. Listener callbacks emit load, failure, click and expand or collapse events keyed by the
 * view's ad unit id, and a load also resizes the banner to 320 by 50 units scaled by screen
 * density.
 */
package com.tradplus.ads.unity;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.TradPlusView;

public class BannerUnityPlugin extends TradplusUnityPlugin implements TradPlusView.FSAdViewListener {
    private TradPlusView bannerView;
    /**
     * Reused across createBanner calls; destroyBanner empties and hides it but keeps the object.
     */
    private RelativeLayout containerLayout;

    public BannerUnityPlugin(String adUnitId) {
        super(adUnitId);
    }


    // Creates the container or detaches it from its parent, then positions it by the given slot (0-6).
    private void applyGravity(int gravity) {
        // On reuse the container is first removed from its parent, which must be a FrameLayout for
        // the cast, because createBanner adds it to the content again and a view can have only one
        // parent.
        if (containerLayout == null) {
            containerLayout = new RelativeLayout(getActivity());
        } else {
            FrameLayout frmParent = (FrameLayout) containerLayout.getParent();
            if (frmParent != null) {
                frmParent.removeView(containerLayout);
            }
        }

        int gravityCode;
        // Slots 0 to 2 are the top row (left, center, right), 3 is the screen center, and 4 to 6
        // are the bottom row; any other value gives 0, meaning no gravity.
        switch (gravity) {
            case 0:
                gravityCode = Gravity.LEFT | Gravity.TOP;
                break;

            case 1:
                gravityCode = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                break;

            case 2:
                gravityCode = Gravity.RIGHT | Gravity.TOP;
                break;

            case 3:
                gravityCode = Gravity.CENTER;
                break;

            case 4:
                gravityCode = Gravity.LEFT | Gravity.BOTTOM;
                break;

            case 5:
                gravityCode = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;

            case 6:
                gravityCode = Gravity.RIGHT | Gravity.BOTTOM;
                break;

            default:
                gravityCode = 0;
                break;
        }

        containerLayout.setGravity(gravityCode);

    }

    /**
     * Falls back to a density of 1, so later sizes are taken as raw pixels.
     */
    private static float getScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        Activity currentActivity = getActivity();
        if (currentActivity != null) {
            currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.density;
        } else {
            Log.w(TAG, "getScreenDensity: Activity was null, so using default screen density.");
            return 1f;
        }
    }

    public void createBanner(final int gravity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only one banner exists at a time; further calls do nothing until destroyBanner
                // clears the field.
                if (bannerView != null) {
                    return;
                }
                bannerView = new TradPlusView(getActivity());
                bannerView.setAdUnitId(adUnitId);
                bannerView.setAdViewListener(BannerUnityPlugin.this);
                // The load starts before the view is attached; addView below gives it
                // RelativeLayout params, which onAdViewLoaded later casts and resizes.
                bannerView.loadAd();
                applyGravity(gravity);
                containerLayout.addView(bannerView);
                // The container fills the content area in both directions, so its gravity decides
                // where the banner sits.
                getActivity().addContentView(containerLayout, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                containerLayout.setVisibility(View.VISIBLE);


            }
        });
    }

    public void destroyBanner() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null && containerLayout != null) {
                    containerLayout.removeAllViews();
                    containerLayout.setVisibility(View.GONE);
                    // The container is kept, and a later createBanner re-parents it through
                    // applyGravity.
                    bannerView.destroy();
                    bannerView = null;
                }
            }
        });
    }

    public void forceRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ignored before createBanner or after destroyBanner.
                if (bannerView == null) {
                    return;
                }
                bannerView.forceRefresh();
            }
        });
    }

    public void hideBanner(final boolean hide) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView == null) {
                    return;
                }
                // Only the banner's visibility changes; the container stays as it is.
                bannerView.setVisibility(hide ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onAdViewClicked(TradPlusView tradPlusView) {
        UnityEvent.AdClicked.Emit(tradPlusView.getAdUnitId());
    }

    @Override
    public void onAdViewCollapsed(TradPlusView tradPlusView) {
        UnityEvent.AdCollapsed.Emit(tradPlusView.getAdUnitId());
    }

    @Override
    public void onAdViewExpanded(TradPlusView tradPlusView) {
        UnityEvent.AdExpanded.Emit(tradPlusView.getAdUnitId());
    }

    @Override
    public void onAdViewFailed(TradPlusView tradPlusView, TradPlusErrorCode tradPlusErrorCode) {
        UnityEvent.AdFailed.Emit(tradPlusView.getAdUnitId(), tradPlusErrorCode.toString());
    }

    @Override
    public void onAdViewLoaded(TradPlusView tradPlusView) {
        // The ad height is sent as a string, together with the channel name.
        UnityEvent.AdLoaded.Emit(tradPlusView.getAdUnitId(), String.valueOf(tradPlusView.getAdHeight()), tradPlusView.getChannelName());

        float density = getScreenDensity();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
        // At density 2.0 the banner becomes 640 by 100 pixels; at 1.5 it becomes 480 by 75.
        layoutParams.width = (int) (320 * density);
        layoutParams.height = (int) (50 * density);
        bannerView.setLayoutParams(layoutParams);
    }

    @Override
    public void onAdsSourceLoaded(Object result) {

    }

    public void refreshBanner(String keywords) {
        refreshBanner(keywords, null);
    }

    /**
     * Sets the new keywords and reloads the same view; ignored when no banner exists.
     */
    public void refreshBanner(final String keywords, @Nullable String extras) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView == null) {
                    return;
                }
                bannerView.setKeywords(keywords);
                bannerView.loadAd();
            }
        });
    }

    public void setAutorefreshEnabled(final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ignored before createBanner or after destroyBanner.
                if (bannerView == null) {
                    return;
                }
                bannerView.setAutorefreshEnabled(enable);
            }
        });
    }

}
