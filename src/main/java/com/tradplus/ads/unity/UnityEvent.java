package com.tradplus.ads.unity;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;

/**
 * The events that the plugins send to the game: UnitySendMessage to the game object GAME_OBJECT,
 * method "Emit", with a JSON array of the event's name and its arguments.
 */
public enum UnityEvent {
    AdLoaded,
    AdFailed,
    AdClicked,
    AdExpanded,
    AdCollapsed,
    InterstitialLoaded,
    InterstitialFailed,
    InterstitialShown,
    InterstitialClicked,
    InterstitialDismissed,
    InterstitialAllLoaded;

    public static final String GAME_OBJECT = "AdsManager";

    public void Emit(String... args) {
        JSONArray message = new JSONArray().put(name());
        for (String arg : args) {
            message.put(arg);
        }
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "Emit", message.toString());
    }
}
