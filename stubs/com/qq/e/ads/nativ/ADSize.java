// Stand-in for the GDT SDK class ADSize, written for this project's tests and example; not the real SDK.
package com.qq.e.ads.nativ;

public class ADSize {
    // Equal to ViewGroup.LayoutParams.WRAP_CONTENT, which is how the stand-in's view uses it.
    public static final int AUTO_HEIGHT = -2;

    private final int mWidth;
    private final int mHeight;

    public ADSize(int width, int height) {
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
