package com.tradplus.ads.unity.adapter;

import com.tradplus.ads.mobileads.TradPlusPidReward;

/**
 * The reward of a Unity Ads placement: its currency name and amount.
 */
public class UnityPidRewardPara extends TradPlusPidReward {

    public UnityPidRewardPara(String currencyName, String amount) {
        super(currencyName, amount);
    }
}
