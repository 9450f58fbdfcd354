package com.tradplus.ads.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The frequency cap of each ad unit: the config's frequency is the most shows of the unit in a
 * day (0 for no cap), and the show count starts again each day. Both are kept across restarts.
 */
public class FrequencyUtils {
    private static final String PREFS = "tradplus_frequency";
    private static final FrequencyUtils instance = new FrequencyUtils();

    public static FrequencyUtils getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public void saveFrequency(Context context, int frequency, String unitId) {
        prefs(context).edit().putInt(unitId + "_frequency", frequency).apply();
    }

    public int getFrequencyShowCount(Context context, String unitId) {
        SharedPreferences prefs = prefs(context);
        if (!today().equals(prefs.getString(unitId + "_day", null))) {
            return 0;
        }
        return prefs.getInt(unitId + "_count", 0);
    }

    public void saveFrequencyShowCount(Context context, int count, String unitId) {
        prefs(context).edit().putString(unitId + "_day", today()).putInt(unitId + "_count", count).apply();
    }

    public boolean needFrequencyShow(Context context, String unitId) {
        int frequency = prefs(context).getInt(unitId + "_frequency", 0);
        return frequency <= 0 || getFrequencyShowCount(context, unitId) < frequency;
    }
}
