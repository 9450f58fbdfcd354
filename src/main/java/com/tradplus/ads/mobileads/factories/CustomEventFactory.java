package com.tradplus.ads.mobileads.factories;

import com.tradplus.ads.mobileads.CustomEventInterstitialAdapter;
import com.tradplus.ads.mobileads.TradPlusInterstitial;
import com.tradplus.ads.network.FSAdResponse;

import java.util.Map;

public class CustomEventFactory {

    /**
     * broadcastIdentifier is the ad unit id that the adapter reads as com_mopub_ad_unit_id;
     * adReport is the unit's config that the entry came from.
     */
    public static CustomEventInterstitialAdapter create(TradPlusInterstitial interstitial, String className,
                                                        Map<String, String> serverExtras, String broadcastIdentifier,
                                                        FSAdResponse adReport) {
        return new CustomEventInterstitialAdapter(interstitial, className, serverExtras, broadcastIdentifier);
    }
}
