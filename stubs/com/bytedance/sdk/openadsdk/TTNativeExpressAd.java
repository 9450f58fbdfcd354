// Stand-in for the Pangle SDK class TTNativeExpressAd, written for this project's tests and example; not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {
    private static final int VIEW_COLOR = 0xFF1E88E5;
    private static final int INTERACTION_TYPE = 0;

    private final View mView;
    private final float mWidth;
    private final float mHeight;
    private ExpressAdInteractionListener mListener;

    // The view is sized in pixels from the slot's accepted size.
    TTNativeExpressAd(Context context, AdSlot adSlot) {
        mWidth = adSlot.getExpressViewAcceptedWidth();
        mHeight = adSlot.getExpressViewAcceptedHeight();
        mView = new View(context);
        mView.setBackgroundColor(VIEW_COLOR);
        mView.setLayoutParams(new ViewGroup.LayoutParams(Math.round(mWidth), Math.round(mHeight)));
        mView.setOnClickListener(v -> new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onAdClicked(mView, INTERACTION_TYPE);
            }
        }));
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        mListener = listener;
    }

    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onRenderSuccess(mView, mWidth, mHeight);
            }
        });
    }

    // Drops the listener, so nothing is reported after this.
    public void destroy() {
        mListener = null;
        mView.setOnClickListener(null);
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
