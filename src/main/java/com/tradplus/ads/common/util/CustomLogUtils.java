/*
 * Writes one info line per ad unit step under the "TradPlus" tag. A shared instance is made when
 * the class loads. The TradPlusLog enum names the steps a unit goes through, from init and load
 * through readiness checks, show, click and close.
 */
package com.tradplus.ads.common.util;

import android.util.Log;

/**
 * The log of what an ad unit goes through, one line per step.
 */
public class CustomLogUtils {
    private static final String TAG = "TradPlus";
    private static final CustomLogUtils instance = new CustomLogUtils();

    public enum TradPlusLog {
        UNITID_INIT_SUCCESS,
        UNITID_INIT_FAILED,
        LOAD_ACTION,
        LOAD_START,
        LOAD_FAILED_CONFIG,
        LOAD_FAILED_ADFULL,
        LOAD_FAILED_FREQUENCYLIMIT,
        LOAD_FAILED_NOTHING,
        LOAD_NETWORK_SUCCESS,
        LOAD_NETWORK_FAILED,
        ISREADY_ACTION,
        CONFIRM_UH_VIEW_AD,
        SHOW_ACTION,
        SHOW_NETWORK,
        CLICK_NETWORK,
        CLOSED_NETWORK
    }

    public static CustomLogUtils getInstance() {
        return instance;
    }

    public void log(TradPlusLog step) {
        log(step, "");
    }

    public void log(TradPlusLog step, String message) {
        // Each line is the step name, a space and the message; the one-argument form leaves the
        // message empty, so the line ends in a space.
        Log.i(TAG, step + " " + message);
    }
}
