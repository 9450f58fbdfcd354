package com.tradplus.ads.common;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * The activity lifecycle events that an adapter may need to hear.
 */
public interface LifecycleListener {
    void onPause(@NonNull Activity activity);

    void onResume(@NonNull Activity activity);
}
