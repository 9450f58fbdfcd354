/*
 * A callback with one method, canLoad, that takes no arguments and returns nothing.
 */
package com.tradplus.ads.network;

public interface CanLoadListener {
    void canLoad();
}
