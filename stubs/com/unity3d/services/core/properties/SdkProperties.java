// Stand-in for the Unity Ads SDK class SdkProperties, written for this project's tests and example; not the real SDK.
package com.unity3d.services.core.properties;

public class SdkProperties {
    private static boolean sInitialized;

    public static boolean isInitialized() {
        return sInitialized;
    }

    // Set by UnityAds.initialize; also lets a test start from an uninitialised SDK.
    public static void setInitialized(boolean initialized) {
        sInitialized = initialized;
    }
}
