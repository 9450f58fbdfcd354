/*
 * Holds device facts for reports, built once per process from the first Context given. The
 * double-checked lock on a volatile field means only one instance is ever made. Later calls return
 * that same instance, whatever context they pass.
 */
package com.tradplus.ads.common;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Facts about the device that the reports carry.
 */
public class ClientMetadata {

    private static volatile ClientMetadata instance;
    private final String isoCountryCode;

    private ClientMetadata(Context context) {
        // With no TelephonyManager available, the country code is null rather than an error.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        isoCountryCode = telephonyManager != null ? telephonyManager.getNetworkCountryIso() : null;
    }

    public static ClientMetadata getInstance(Context context) {
        if (instance == null) {
            synchronized (ClientMetadata.class) {
                if (instance == null) {
                    // The application context is used, so the singleton does not hold on to the
                    // caller's activity.
                    instance = new ClientMetadata(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getIsoCountryCode() {
        return isoCountryCode;
    }
}
