package com.tradplus.ads.common;

import android.app.Activity;
import android.support.annotation.NonNull;

/**
 * A LifecycleListener that does nothing; override only the events you need.
 */
public class BaseLifecycleListener implements LifecycleListener {
    @Override
    public void onPause(@NonNull final Activity activity) {
    }

    @Override
    public void onResume(@NonNull final Activity activity) {
    }
}
