/*
 * The ad kinds the library serves: banner, interstitial and native.
 */
package com.tradplus.ads.common;

public enum AdFormat {
    BANNER,
    INTERSTITIAL,
    NATIVE
}
