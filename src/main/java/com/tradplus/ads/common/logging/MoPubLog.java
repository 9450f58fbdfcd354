/*
 * Debug and error logging, always under the "TradPlus" tag.
 */
package com.tradplus.ads.common.logging;

import android.util.Log;

public class MoPubLog {
    private static final String TAG = "TradPlus";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
