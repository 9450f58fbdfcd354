/*
 * Writes info lines under the "TradPlus" tag.
 */
package com.tradplus.ads.common.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "TradPlus";

    public static void ownShow(String message) {
        Log.i(TAG, message);
    }
}
