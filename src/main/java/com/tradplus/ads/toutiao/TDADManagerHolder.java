package com.tradplus.ads.toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.HashSet;
import java.util.Set;

/**
 * Starts the Pangle SDK once per app id and hands out its ad manager.
 */
public class TDADManagerHolder {
    private static final Set<String> initedAppIds = new HashSet<>();

    public static synchronized void init(Context context, String appId) {
        if (initedAppIds.add(appId)) {
            TTAdSdk.init(context.getApplicationContext(), new TTAdConfig.Builder().appId(appId).build());
        }
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
