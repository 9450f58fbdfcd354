// Stand-in for the GDT SDK class NativeExpressADView, written for this project's tests and example; not the real SDK.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {
    private static final int VIEW_COLOR = 0xFF43A047;

    private final AdData mAdData;
    private NativeExpressAD.NativeExpressADListener mListener;
    private NativeExpressMediaListener mMediaListener;

    // Sized in pixels from the ADSize; AUTO_HEIGHT wraps a text line holding the title and
    // description.
    NativeExpressADView(Context context, ADSize adSize, final String title, final String desc,
                        final int patternType, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        mListener = listener;
        mAdData = new AdData() {
            @Override
            public String getTitle() {
                return title;
            }

            @Override
            public String getDesc() {
                return desc;
            }

            @Override
            public int getAdPatternType() {
                return patternType;
            }
        };
        setBackgroundColor(VIEW_COLOR);
        setLayoutParams(new ViewGroup.LayoutParams(adSize.getWidth(), adSize.getHeight()));
        TextView textView = new TextView(context);
        textView.setText(title + "\n" + desc);
        addView(textView);
        setOnClickListener(v -> new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onADClicked(this);
            }
        }));
    }

    public AdData getBoundData() {
        return mAdData;
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        mMediaListener = mediaListener;
    }

    // A video ad also plays its video through once rendered.
    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener == null) {
                return;
            }
            mListener.onRenderSuccess(this);
            if (mMediaListener != null && mAdData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                mMediaListener.onVideoInit(this);
                mMediaListener.onVideoStart(this);
                mMediaListener.onVideoComplete(this);
            }
        });
    }

    // Drops the listeners, so nothing is reported after this.
    public void destroy() {
        mListener = null;
        mMediaListener = null;
        setOnClickListener(null);
    }
}
