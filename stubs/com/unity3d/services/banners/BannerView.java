// Stand-in for the Unity Ads SDK class BannerView, written for this project's tests and example; not the real SDK.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public class BannerView extends View {
    private static final int VIEW_COLOR = 0xFF8E24AA;

    private final String mPlacementId;
    private Listener mListener;

    // Sized in pixels from the banner size.
    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        mPlacementId = placementId;
        setBackgroundColor(VIEW_COLOR);
        setLayoutParams(new ViewGroup.LayoutParams(size.getWidth(), size.getHeight()));
        setOnClickListener(v -> new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onBannerClick(this);
            }
        }));
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void load() {
        // Unlike the Unity Ads SDK, this stub sends no ad request, so any non-empty placement id
        // loads at once.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener == null) {
                return;
            }
            if (TextUtils.isEmpty(mPlacementId)) {
                mListener.onBannerFailedToLoad(this, new BannerErrorInfo("placement id is empty", 3001));
            } else {
                mListener.onBannerLoaded(this);
            }
        });
    }

    // Drops the listener, so nothing is reported after this.
    public void destroy() {
        mListener = null;
        setOnClickListener(null);
    }

    public static class Listener {
        public void onBannerLoaded(BannerView bannerView) {
        }

        public void onBannerClick(BannerView bannerView) {
        }

        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) {
        }

        public void onBannerLeftApplication(BannerView bannerView) {
        }
    }
}
