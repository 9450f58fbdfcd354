package com.tradplus.ads.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad unit's config as the mediation server sends it:
 * {"adType": "interstitial", "cacheNum": 2, "frequency": 0, "expires": 3600,
 *  "waterfall": [{"id": "1", "name": "...", "className": "...", "config": {"appId": "...", "placementId": "..."}}]}
 * frequency is the most shows of the unit in a day (0 for no cap), expires is in seconds from the
 * create time, the time the config was fetched.
 */
public class FSAdResponse {
    private final String adType;
    private final int cacheNum;
    private final int frequency;
    private final long expires;
    private final long createTime;
    private final List<FSNetWorkSetting> waterfall = new ArrayList<>();

    public FSAdResponse(String json, long createTime) throws JSONException {
        JSONObject response = new JSONObject(json);
        adType = response.getString("adType");
        cacheNum = response.optInt("cacheNum", 1);
        frequency = response.optInt("frequency", 0);
        expires = response.optLong("expires", 0);
        this.createTime = createTime;
        JSONArray entries = response.getJSONArray("waterfall");
        for (int i = 0; i < entries.length(); i++) {
            waterfall.add(new FSNetWorkSetting(entries.getJSONObject(i)));
        }
    }

    public String getAdType() {
        return adType;
    }

    public int getCacheNum() {
        return cacheNum;
    }

    public int getFrequency() {
        return frequency;
    }

    public long getExpires() {
        return expires;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<FSNetWorkSetting> getWaterfall() {
        return waterfall;
    }
}
