// Stand-in for the GDT SDK class VideoOption, written for this project's tests and example; not the real SDK.
package com.qq.e.ads.cfg;

/**
 * Stores the autoplay policy and mute flag but gives no getters, unlike the GDT SDK's VideoOption,
 * which lets both be read back.
 */
public class VideoOption {
    private final int mAutoPlayPolicy;
    private final boolean mAutoPlayMuted;

    private VideoOption(Builder builder) {
        mAutoPlayPolicy = builder.mAutoPlayPolicy;
        mAutoPlayMuted = builder.mAutoPlayMuted;
    }

    public static class Builder {
        private int mAutoPlayPolicy = AutoPlayPolicy.WIFI;
        private boolean mAutoPlayMuted = true;

        public Builder setAutoPlayPolicy(int autoPlayPolicy) {
            mAutoPlayPolicy = autoPlayPolicy;
            return this;
        }

        public Builder setAutoPlayMuted(boolean autoPlayMuted) {
            mAutoPlayMuted = autoPlayMuted;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }

    public static class AutoPlayPolicy {
        public static final int WIFI = 0;
    }

    public static class VideoPlayPolicy {
        public static final int UNKNOWN = 0;
        public static final int AUTO = 1;
        public static final int MANUAL = 2;
    }
}
