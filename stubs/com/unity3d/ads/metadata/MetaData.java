// Stand-in for the Unity Ads SDK class MetaData, written for this project's tests and example; not the real SDK.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> sCommitted = new HashMap<>();

    private final Map<String, Object> mValues = new HashMap<>();

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        mValues.put(key, value);
    }

    public void commit() {
        sCommitted.putAll(mValues);
    }

    // The value last committed under key, or null.
    public static Object get(String key) {
        return sCommitted.get(key);
    }
}
