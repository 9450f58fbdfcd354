/*
 * Builds a CustomEventBannerAdapter for a view from an adapter class name and three settings maps,
 * passing all five arguments unchanged to its constructor.
 */
package com.tradplus.ads.mobileads.adapters;

import com.tradplus.ads.mobileads.CustomEventBannerAdapter;
import com.tradplus.ads.mobileads.TradPlusView;

import java.util.Map;

public class BannerAdapterFactory {

    public static CustomEventBannerAdapter create(TradPlusView tradPlusView, String className, Map<String, String> serverExtras,
                                                  Map<String, Object> adSettings, Map<String, Object> adSettingsEx) {
        return new CustomEventBannerAdapter(tradPlusView, className, serverExtras, adSettings, adSettingsEx);
    }
}
