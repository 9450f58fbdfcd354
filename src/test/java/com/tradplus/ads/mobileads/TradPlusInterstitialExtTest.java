/*
 * Tests TradPlusInterstitialExt, which loads several waterfall entries of one unit, reports each
 * entry's result to the interstitial listener and then one "all loaded" result. The tests check
 * callback order, the per-entry status text from getTradPlusInterstitialStauts, the show cap,
 * auto-load after a dismiss, and the push events recorded for the unit. Events are read through
 * events(...) and checked field by field with assertEvent.
 */
package com.tradplus.ads.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tradplus.ads.AdTestSupport;
import com.tradplus.ads.pushcenter.utils.PushMessageUtils.PushStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TradPlusInterstitialExtTest extends AdTestSupport {

    @Test
    public void loadsCacheNumSlotsFailsOverThenShowsTheFirstReady() throws Exception {
        final Recorder calls = new Recorder();
        TradPlusInterstitialExt ext = new TradPlusInterstitialExt(activity, "ext_waterfall");
        ext.setInterstitialAdListener(calls);
        // The all-loaded listener writes into the same Recorder, so its place after the per-entry
        // callbacks is checked too.
        ext.setOnAllInterstatitialLoadedStatusListener((success, unitId) -> calls.add("all " + success + " " + unitId));
        ext.load();
        waitFor(() -> calls.contains("all true ext_waterfall"));
        // The first entry has an empty placement and is refused with 1001; the next two load, so
        // the round ends true, and the status shows the fourth entry left unloaded.
        assertEquals("[failed 1001, loaded, loaded, all true ext_waterfall]", calls.toString());
        assertEquals("N -- customName: pangle - placementId: \n"
                + "Y -- customName: pangle - placementId: ext_wf_a\n"
                + "Y -- customName: pangle - placementId: ext_wf_b\n"
                + "N -- customName: pangle - placementId: ext_wf_c\n", ext.getTradPlusInterstitialStauts());

        assertTrue(ext.isReady());
        // Confirming before showing makes the confirm event carry the same ready fields as the
        // is-ready event: iar 2, as 22 and the first ready entry ext_wf_a.
        ext.confirmUWSAd();
        assertTrue(ext.show());
        waitFor(() -> calls.contains("dismissed"));
        // Push events can be written after the dismiss callback, so the show event is awaited
        // before any event is checked.
        waitFor(() -> events(PushStatus.EV_SHOW_AD.getValue()).size() == 1);
        String unit = "ext_waterfall";
        assertEvent(PushStatus.EV_LOAD_AD.getValue(), unit, "ec", "1");
        assertEvent(PushStatus.EV_ALLLOAD_NETWORK_AD_END.getValue(), unit, "ec", "1");
        assertEvent(PushStatus.EV_IS_READY.getValue(), unit, "iar", "2", "as", "22", "asu", "ext_wf_a");
        assertEvent(PushStatus.EV_CONFIRM_USER_IS_VIEW_AD.getValue(), unit, "iar", "2", "as", "22", "asu", "ext_wf_a");
        assertEvent(PushStatus.EV_SHOW_AD.getValue(), unit, "ec", "1", "as", "22", "asu", "ext_wf_a");
    }

    @Test
    public void everyEntryFailingEndsTheRoundAsFailed() throws Exception {
        final Recorder calls = new Recorder();
        TradPlusInterstitialExt ext = new TradPlusInterstitialExt(activity, "ext_nofill");
        ext.setInterstitialAdListener(calls);
        ext.setOnAllInterstatitialLoadedStatusListener((success, unitId) -> calls.add("all " + success));
        ext.load();
        waitFor(() -> calls.contains("all false"));
        // Both entries fail with 1001, so the round ends false and nothing is ready.
        assertEquals("[failed 1001, failed 1001, all false]", calls.toString());
        assertFalse(ext.isReady());
        waitFor(() -> events(PushStatus.EV_IS_READY.getValue()).size() == 1);
        // With nothing ready, the end event carries ec 11 and the is-ready event iar 1, against ec
        // 1 and iar 2 in the waterfall test where entries loaded.
        assertEvent(PushStatus.EV_ALLLOAD_NETWORK_AD_END.getValue(), "ext_nofill", "ec", "11");
        assertEvent(PushStatus.EV_IS_READY.getValue(), "ext_nofill", "iar", "1");
    }

    @Test
    public void canLoadConstructorAppliesConfigAndTheCapStopsTheSecondShow() throws Exception {
        final Recorder calls = new Recorder();
        // The canLoad callback fires once the unit's config is applied without any load call,
        // which is why the status already lists both entries as N.
        TradPlusInterstitialExt ext = new TradPlusInterstitialExt(activity, "ext_capped", () -> calls.add("canLoad"));
        ext.setInterstitialAdListener(calls);
        waitFor(() -> calls.contains("canLoad"));
        assertEquals("N -- customName: pangle - placementId: ext_cap_a\n"
                + "N -- customName: pangle - placementId: ext_cap_b\n", ext.getTradPlusInterstitialStauts());

        ext.load();
        // Three recorded calls are the canLoad plus two load callbacks.
        waitFor(() -> calls.size() == 3);
        assertTrue(ext.show());
        waitFor(() -> calls.contains("dismissed"));
        // The second show is refused although an ad is still ready; its show event carries ec 4
        // against ec 1 for the first.
        assertFalse(ext.show());
        assertTrue(ext.isReady());
        waitFor(() -> events(PushStatus.EV_SHOW_AD.getValue()).size() == 2);
        List<JSONObject> shows = events(PushStatus.EV_SHOW_AD.getValue());
        assertEquals("1", shows.get(0).getString("ec"));
        assertEquals("4", shows.get(1).getString("ec"));
        assertEquals("ext_capped", shows.get(1).getString("luid"));
    }

    @Test
    public void autoLoadReloadsAfterADismiss() throws Exception {
        final Recorder calls = new Recorder();
        // The true argument turns on auto-load, so a dismiss starts a new load and a fourth
        // callback, "loaded", arrives without calling load again.
        TradPlusInterstitialExt ext = new TradPlusInterstitialExt(activity, "ext_auto", true);
        ext.setInterstitialAdListener(calls);
        ext.load();
        waitFor(() -> ext.isReady());
        assertTrue(ext.show());
        waitFor(() -> calls.size() == 4);
        assertEquals("[loaded, shown, dismissed, loaded]", calls.toString());
        assertTrue(ext.isReady());
    }

    /**
     * Asserts exactly one event of type ev for unit luid; fields holds key/value pairs, so it must
     * have an even length, and optString gives "" for a missing key so that key's check fails with
     * the key as the message.
     */
    private void assertEvent(String ev, String luid, String... fields) throws Exception {
        List<JSONObject> found = events(ev);
        assertEquals(1, found.size());
        assertEquals(luid, found.get(0).getString("luid"));
        for (int i = 0; i < fields.length; i += 2) {
            assertEquals(fields[i], fields[i + 1], found.get(0).optString(fields[i]));
        }
    }
}
