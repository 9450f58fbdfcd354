// Stand-in for the GDT SDK class NativeExpressAD, written for this project's tests and example; not the real SDK.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
    private final Context mContext;
    private final ADSize mAdSize;
    private final String mAppId;
    private final String mPosId;
    private final NativeExpressADListener mListener;
    private VideoOption mVideoOption;

    public NativeExpressAD(Context context, ADSize adSize, String appId, String posId,
                           NativeExpressADListener listener) {
        mContext = context;
        mAdSize = adSize;
        mAppId = appId;
        mPosId = posId;
        mListener = listener;
    }

    // With a video option set the ads are video ads, without one they are image ads.
    public void setVideoOption(VideoOption videoOption) {
        mVideoOption = videoOption;
    }

    // The play policy changes nothing in the stand-in.
    public void setVideoPlayPolicy(int videoPlayPolicy) {
    }

    // Delivers count views (at least one) for a non-empty pos id, else onNoAD. Each ad's title is
    // the pos id and its description the app id.
    public void loadAD(final int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(mPosId)) {
                mListener.onNoAD(new AdError(2001, "pos id is empty"));
                return;
            }
            int patternType = mVideoOption != null ? AdPatternType.NATIVE_VIDEO : AdPatternType.NATIVE_IMAGE;
            List<NativeExpressADView> views = new ArrayList<>();
            for (int i = 0; i < Math.max(1, count); i++) {
                views.add(new NativeExpressADView(mContext, mAdSize, mPosId, mAppId, patternType, mListener));
            }
            mListener.onADLoaded(views);
        });
    }

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> views);

        void onRenderFail(NativeExpressADView view);

        void onRenderSuccess(NativeExpressADView view);

        void onADExposure(NativeExpressADView view);

        void onADClicked(NativeExpressADView view);

        void onADClosed(NativeExpressADView view);

        void onADLeftApplication(NativeExpressADView view);

        void onADOpenOverlay(NativeExpressADView view);

        void onADCloseOverlay(NativeExpressADView view);

        void onNoAD(AdError error);
    }
}
