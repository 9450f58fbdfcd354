package com.tradplus.ads.txadnet;

import com.tradplus.ads.toutiao.ToutiaoInterstitialCallbackRouter;

/**
 * The GDT adapters' listeners and rewards per placement id, kept as the Pangle ones are.
 */
public class TxAdnetInterstitialCallbackRouter extends ToutiaoInterstitialCallbackRouter {
    private static TxAdnetInterstitialCallbackRouter instance;

    public static TxAdnetInterstitialCallbackRouter getInstance() {
        if (instance == null) {
            instance = new TxAdnetInterstitialCallbackRouter();
        }
        return instance;
    }
}
