/*
 * Holds one process-wide set of keys that join an ad type and an app id; callers query it and add
 * to it, and both methods lock the instance, so they can be called from any thread.
 */
package com.tradplus.ads.mobileads.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Which app ids each ad type has started its network SDK with.
 */
public class AppKeyManager {
    private static final AppKeyManager instance = new AppKeyManager();
    private final Set<String> appKeys = new HashSet<>();

    public enum AdType {
        BANNER,
        INTERSTITIAL,
        INTERSTITIALVIDEO
    }

    public static AppKeyManager getInstance() {
        return instance;
    }

    public synchronized boolean isInited(String appId, AdType adType) {
        // The key is the type, a colon and the id, so BANNER:123 and INTERSTITIAL:123 are separate
        // entries.
        return appKeys.contains(adType + ":" + appId);
    }

    public synchronized void addAppKey(String appId, AdType adType) {
        appKeys.add(adType + ":" + appId);
    }
}
