// Stand-in for the Unity Ads SDK class UnityBannerSize, written for this project's tests and example; not the real SDK.
package com.unity3d.services.banners;

public class UnityBannerSize {
    private final int mWidth;
    private final int mHeight;

    public UnityBannerSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
