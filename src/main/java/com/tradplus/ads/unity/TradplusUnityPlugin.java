package com.tradplus.ads.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Base of the plugins that a Unity game creates with an ad unit id; the game's activity is the
 * Unity player's current one.
 */
public class TradplusUnityPlugin {
    protected static final String TAG = "TradPlus";
    protected final String adUnitId;
    protected boolean autoLoad;

    public TradplusUnityPlugin(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    protected static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    protected void runOnUiThread(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }
}
