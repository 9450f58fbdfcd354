/*
 * A callback that reports, for a unit id, whether loading succeeded as a single boolean.
 */
package com.tradplus.ads.network;

public interface OnAllInterstatitialLoadedStatusListener {
    void onLoadStatus(boolean isSuccess, String unitId);
}
