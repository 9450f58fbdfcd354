/*
 * Holds the PushStatus enum, whose constants pair each step of an ad with a numeric string, from
 * "1" for load start to "10" for video close.
 */
package com.tradplus.ads.pushcenter.utils;

public class PushMessageUtils {

    /**
     * The event values (ev) that the mediation server receives.
     */
    public enum PushStatus {
        EV_LOAD_AD_START("1"),
        EV_LOAD_AD("2"),
        EV_ALLLOAD_NETWORK_AD_END("3"),
        EV_IS_READY("4"),
        EV_CONFIRM_USER_IS_VIEW_AD("5"),
        EV_SHOW_AD_START("6"),
        EV_SHOW_AD("7"),
        EV_CLICK_AD("8"),
        EV_AD_VIDEO_START("9"),
        EV_AD_VIDEO_CLOSE("10");

        private final String value;

        PushStatus(String value) {
            this.value = value;
        }

        /**
         * Returns the numeric string, not the constant's name.
         */
        public String getValue() {
            return value;
        }
    }
}
