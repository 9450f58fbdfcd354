/*
 * Builds an AdViewController for a view, passing the context and the view unchanged to its
 * constructor.
 */
package com.tradplus.ads.mobileads.adapters;

import android.content.Context;

import com.tradplus.ads.mobileads.AdViewController;
import com.tradplus.ads.mobileads.TradPlusView;

public class AdViewControllerFactory {

    public static AdViewController create(Context context, TradPlusView tradPlusView) {
        return new AdViewController(context, tradPlusView);
    }
}
