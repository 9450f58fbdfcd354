// Stand-in for the Pangle SDK class AdSlot, written for this project's tests and example; not the real SDK.
package com.bytedance.sdk.openadsdk;

/**
 * Keeps only the code id, the ad count (1 unless set) and the express view size, while the Pangle
 * SDK's AdSlot also keeps other settings, such as an image accepted size.
 */
public class AdSlot {
    private final String mCodeId;
    private final int mAdCount;
    private final float mExpressViewAcceptedWidth;
    private final float mExpressViewAcceptedHeight;

    private AdSlot(Builder builder) {
        mCodeId = builder.mCodeId;
        mAdCount = builder.mAdCount;
        mExpressViewAcceptedWidth = builder.mExpressViewAcceptedWidth;
        mExpressViewAcceptedHeight = builder.mExpressViewAcceptedHeight;
    }

    public String getCodeId() {
        return mCodeId;
    }

    public int getAdCount() {
        return mAdCount;
    }

    public float getExpressViewAcceptedWidth() {
        return mExpressViewAcceptedWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return mExpressViewAcceptedHeight;
    }

    public static class Builder {
        private String mCodeId;
        private int mAdCount = 1;
        private float mExpressViewAcceptedWidth;
        private float mExpressViewAcceptedHeight;

        public Builder setCodeId(String codeId) {
            mCodeId = codeId;
            return this;
        }

        // Deep links and orientation change nothing in the stand-in.
        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            mAdCount = adCount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            mExpressViewAcceptedWidth = width;
            mExpressViewAcceptedHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
