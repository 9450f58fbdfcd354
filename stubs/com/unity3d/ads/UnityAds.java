// Stand-in for the Unity Ads SDK class UnityAds, written for this project's tests and example; not the real SDK.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.services.core.properties.SdkProperties;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

public class UnityAds {
    private static final Set<IUnityAdsListener> sListeners = new LinkedHashSet<>();
    private static final Set<String> sReadyPlacements = new HashSet<>();

    public static void initialize(Activity activity, String gameId) {
        initialize(activity, gameId, false, true);
    }

    // A non-empty game id marks the SDK initialised at once; an empty one reports an error.
    public static void initialize(Activity activity, String gameId, boolean testMode, boolean perPlacementLoad) {
        if (TextUtils.isEmpty(gameId)) {
            post(listener -> listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "game id is empty"));
            return;
        }
        SdkProperties.setInitialized(true);
    }

    public static void addListener(IUnityAdsListener listener) {
        sListeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        sListeners.remove(listener);
    }

    // The placement becomes ready when onUnityAdsReady is delivered.
    public static void load(final String placementId) {
        if (!SdkProperties.isInitialized()) {
            post(listener -> listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "Unity Ads is not initialized"));
        } else if (TextUtils.isEmpty(placementId)) {
            post(listener -> listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "placement id is empty"));
        } else {
            new Handler(Looper.getMainLooper()).post(() -> sReadyPlacements.add(placementId));
            post(listener -> listener.onUnityAdsReady(placementId));
        }
    }

    public static boolean isReady(String placementId) {
        return sReadyPlacements.contains(placementId);
    }

    // Showing uses up the ready placement at once.
    public static void show(Activity activity, final String placementId) {
        if (sReadyPlacements.remove(placementId)) {
            post(listener -> listener.onUnityAdsStart(placementId));
            post(listener -> listener.onUnityAdsFinish(placementId, FinishState.COMPLETED));
        } else {
            post(listener -> listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement " + placementId + " is not ready"));
            post(listener -> listener.onUnityAdsFinish(placementId, FinishState.ERROR));
        }
    }

    // Delivers one callback on the main thread to every listener added by then.
    private static void post(final Consumer<IUnityAdsListener> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IUnityAdsListener listener : new ArrayList<>(sListeners)) {
                callback.accept(listener);
            }
        });
    }

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED,
        INVALID_ARGUMENT,
        SHOW_ERROR
    }
}
