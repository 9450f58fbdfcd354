/*
 * Stand-in for the Unity engine's UnityPlayer, for this project's tests and example: the engine
 * itself is not rebuilt. It holds the game's activity and records and prints each message that
 * the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    /**
     * Each message as "gameObject.method message".
     */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + " " + message;
        messages.add(line);
        System.out.println("to the game: " + line);
    }
}
