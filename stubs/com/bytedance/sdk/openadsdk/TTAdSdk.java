// Stand-in for the Pangle SDK class TTAdSdk, written for this project's tests and example; not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final TTAdManager sAdManager = new TTAdManager();

    // Nothing to set up in the stand-in; the manager works with or without init.
    public static void init(Context context, TTAdConfig config) {
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
