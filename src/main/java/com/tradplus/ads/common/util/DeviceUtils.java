/*
 * Checks whether the app, or the app calling into it, holds a given permission.
 */
package com.tradplus.ads.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils {

    public static boolean isPermissionGranted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
