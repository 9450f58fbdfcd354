/*
 * Compares view visibility values, where only View.VISIBLE counts as visible on screen.
 */
package com.tradplus.ads.common.util;

import android.view.View;

public class Visibility {

    public static boolean isScreenVisible(int visibility) {
        return visibility == View.VISIBLE;
    }

    /**
     * True only when the change crosses between visible and not visible; INVISIBLE to GONE returns
     * false.
     */
    public static boolean hasScreenVisibilityChanged(int oldVisibility, int newVisibility) {
        return isScreenVisible(oldVisibility) != isScreenVisible(newVisibility);
    }
}
