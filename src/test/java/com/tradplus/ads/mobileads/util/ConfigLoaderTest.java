/*
 * Tests ConfigLoader's fetching, caching and expiry of a unit's config, and how a missing config
 * reaches TradPlusInterstitialExt listeners and the load event. The loader helper puts each
 * FSAdResponse or VolleyError into one results list, so the order of outcomes can be checked. The
 * server address comes from a system property, which one test points at an unreachable port and
 * then restores.
 */
package com.tradplus.ads.mobileads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tradplus.ads.AdTestSupport;
import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.TradPlusInterstitialExt;
import com.tradplus.ads.network.FSAdResponse;
import com.tradplus.ads.network.OnConfigListener;
import com.tradplus.ads.pushcenter.utils.PushMessageUtils;
import com.tradplus.ads.pushcenter.utils.RequestUtils;
import com.tradplus.ads.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest extends AdTestSupport {

    @Test
    public void configIsCachedReusedOfflineAndRefreshedWhenExpired() throws Exception {
        final List<Object> results = new ArrayList<>();
        ConfigLoader loader = loader("core_cached", results);
        loader.load(true);
        waitFor(() -> results.size() == 1);
        FSAdResponse fetched = (FSAdResponse) results.get(0);
        // The first fetch yields the unit's config, whose first waterfall entry has placement
        // core_cached_a.
        assertEquals("core_cached_a", fetched.getWaterfall().get(0).getConfig().get("placementId"));

        // The real address is saved so it can be restored; port 1 on the loopback has nothing
        // listening, so every request fails.
        String address = System.getProperty(RequestUtils.SERVER_PROPERTY);
        System.setProperty(RequestUtils.SERVER_PROPERTY, "http://127.0.0.1:1");
        loader.load(true);
        loader.load(false);
        waitFor(() -> results.size() == 3);
        // Offline, load(true) still succeeds with the cached response (same create time), while
        // load(false) fails with a VolleyError.
        assertEquals(fetched.getCreateTime(), ((FSAdResponse) results.get(1)).getCreateTime());
        assertTrue(results.get(2) instanceof VolleyError);

        // the cached config has expired (expires 0): it is applied, then fetched anew
        System.setProperty(RequestUtils.SERVER_PROPERTY, address);
        final List<String> calls = new ArrayList<>();
        new TradPlusInterstitialExt(activity, "core_cached", () -> calls.add("canLoad"));
        waitFor(() -> calls.contains("canLoad"));
        // The refetch started by the expired cache finishes asynchronously, so loading is
        // repeated, with the looper idled each time, until a response newer than the first
        // appears.
        waitFor(() -> {
            loader.load(true);
            shadowOf(Looper.getMainLooper()).idle();
            return ((FSAdResponse) results.get(results.size() - 1)).getCreateTime() > fetched.getCreateTime();
        });
    }

    @Test
    public void missingConfigIsReportedAsNoConfig() throws Exception {
        final Recorder calls = new Recorder();
        // An unknown unit never reaches canLoad; its NO_CONFIG failure still reaches a listener
        // set after construction, as the recorded list below shows.
        TradPlusInterstitialExt early = new TradPlusInterstitialExt(activity, "core_unknown", () -> calls.add("canLoad"));
        early.setInterstitialAdListener(calls);
        waitFor(() -> calls.size() == 1);

        TradPlusInterstitialExt ext = new TradPlusInterstitialExt(activity, "core_missing");
        ext.setInterstitialAdListener(calls);
        ext.load();
        // The second NO_CONFIG comes from an explicit load of another unit that has no config.
        waitFor(() -> calls.size() == 2);
        String noConfig = "failed " + TradPlusErrorCode.NO_CONFIG.getCode();
        assertEquals("[" + noConfig + ", " + noConfig + "]", calls.toString());

        String load = PushMessageUtils.PushStatus.EV_LOAD_AD.getValue();
        waitFor(() -> events(load).size() == 1);
        JSONObject event = events(load).get(0);
        // The load event read here is for core_missing and carries ec 12.
        assertEquals("12", event.getString("ec"));
        assertEquals("core_missing", event.getString("luid"));
    }

    /**
     * Builds a loader for the unit that appends each success or failure to results, in arrival
     * order.
     */
    private ConfigLoader loader(String unitId, final List<Object> results) {
        ConfigLoader loader = new ConfigLoader(activity, unitId);
        loader.setOnConfigListener(new OnConfigListener() {
            @Override
            public void onSuccess(FSAdResponse fsAdResponse) {
                results.add(fsAdResponse);
            }

            @Override
            public void onFailed(VolleyError error) {
                results.add(error);
            }
        });
        return loader;
    }
}
