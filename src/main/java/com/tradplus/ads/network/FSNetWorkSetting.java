package com.tradplus.ads.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One entry of a waterfall: the network, the adapter class that loads it and the adapter's
 * config (appId, placementId and whatever else the adapter reads).
 */
public class FSNetWorkSetting {
    private final String id;
    private final String name;
    private final String className;
    private final Map<String, String> config = new HashMap<>();

    FSNetWorkSetting(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
        className = json.getString("className");
        JSONObject configJson = json.getJSONObject("config");
        for (Iterator<String> keys = configJson.keys(); keys.hasNext(); ) {
            String key = keys.next();
            config.put(key, configJson.getString(key));
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public Map<String, String> getConfig() {
        return config;
    }
}
