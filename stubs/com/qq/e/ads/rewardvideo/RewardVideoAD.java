// Stand-in for the GDT SDK class RewardVideoAD, written for this project's tests and example; not the real SDK.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final String mPosId;
    private final RewardVideoADListener mListener;
    private boolean mLoaded;

    // The app id and volume change nothing in the stand-in.
    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener,
                         boolean volumeOn) {
        mPosId = posId;
        mListener = listener;
    }

    // The ad counts as loaded once onADLoad has been delivered.
    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(mPosId)) {
                mListener.onError(new AdError(2001, "pos id is empty"));
                return;
            }
            mLoaded = true;
            mListener.onADLoad();
            mListener.onVideoCached();
        });
    }

    // A show uses up the loaded ad; a show with none loaded reports onError.
    public void showAD(Activity activity) {
        final boolean loaded = mLoaded;
        mLoaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!loaded) {
                mListener.onError(new AdError(2002, "no ad loaded, call loadAD first"));
                return;
            }
            mListener.onADShow();
            mListener.onADExpose();
            mListener.onVideoComplete();
            mListener.onReward();
            mListener.onADClose();
        });
    }
}
