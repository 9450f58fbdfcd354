/*
 * Drives several network adapters through TradPlusInterstitial, TradPlusInterstitialExt and
 * TradPlusView under Robolectric, and checks each adapter's callbacks as recorded strings. Each
 * test builds an ad for a configured unit id, attaches a Recorder as its listener, loads, and
 * polls with waitFor until the expected callbacks appear. Show and click steps then extend the
 * same recorded list. Some tests change global Unity SDK state (UnityAds.show, MetaData,
 * SdkProperties), so the order of steps inside those tests matters.
 */
package com.tradplus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.tradplus.ads.mobileads.TradPlusInterstitial;
import com.tradplus.ads.mobileads.TradPlusInterstitialExt;
import com.tradplus.ads.mobileads.TradPlusView;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.core.properties.SdkProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest extends AdTestSupport {

    @Test
    public void interstitialAdaptersLoadedTogetherEachShowOnlyTheirOwnAd() throws Exception {
        // Four interstitial units are loaded side by side, so any callback sent to the wrong
        // listener shows up in another unit's record.
        String[] units = {"net_tt_full", "net_gdt_reward", "net_unity_inter", "net_unity_video"};
        List<TradPlusInterstitial> ads = new ArrayList<>();
        List<Recorder> calls = new ArrayList<>();
        for (String unit : units) {
            TradPlusInterstitial ad = new TradPlusInterstitial(activity, unit);
            Recorder recorder = new Recorder();
            ad.setInterstitialAdListener(recorder);
            ad.load();
            ads.add(ad);
            calls.add(recorder);
        }
        // Every ad must be ready before the first show, so the later checks prove that showing one
        // ad leaves the others' loaded state alone.
        waitFor(() -> ads.stream().allMatch(TradPlusInterstitial::isReady));
        for (int i = 0; i < units.length; i++) {
            final Recorder recorder = calls.get(i);
            assertTrue(ads.get(i).show());
            waitFor(() -> recorder.contains("dismissed"));
            // After ad i is shown and dismissed, each later ad must still hold only "[loaded]"; a
            // stray shown or dismissed would land in its list.
            for (int j = i + 1; j < units.length; j++) {
                assertEquals(units[j], "[loaded]", calls.get(j).toString());
            }
        }
        // The second and fourth units are rewarded, so their reward sits between shown and
        // dismissed, e.g. "rewarded coins 10" for the second.
        assertEquals("[[loaded, shown, dismissed], [loaded, shown, rewarded coins 10, dismissed],"
                + " [loaded, shown, dismissed], [loaded, shown, rewarded gems 5, dismissed]]", calls.toString());
    }

    @Test
    public void entriesMissingKeysOrRefusedByTheSdkFailWithTheirOwnCode() throws Exception {
        // gdt without appId, unity without placementId, unityvideo without appId, pangle with an
        // empty placement id that the SDK refuses with 1001.
        TradPlusInterstitialExt ext = new TradPlusInterstitialExt(activity, "net_bad_entries");
        Recorder calls = new Recorder();
        ext.setInterstitialAdListener(calls);
        ext.load();
        // The four bad entries fail independently, so the test waits for four failures rather than
        // one.
        waitFor(() -> calls.size() == 4);
        // The adapters may report in any order, so the list is sorted before comparing; string
        // order puts "failed 1001" ahead of "failed 4".
        Collections.sort(calls);
        assertEquals("[failed 1001, failed 4, failed 4, failed 4]", calls.toString());
    }

    @Test
    public void unityRewardedShowOfAPlacementNoLongerReadyFails() throws Exception {
        TradPlusInterstitial ad = new TradPlusInterstitial(activity, "net_unity_video");
        Recorder calls = new Recorder();
        ad.setInterstitialAdListener(calls);
        ad.load();
        waitFor(ad::isReady);
        // Showing the placement straight through the Unity SDK leaves the adapter believing it is
        // ready when the placement is already used up.
        UnityAds.show(activity, "net_unity_video"); // another show uses the placement up
        ad.show();
        // Idling the main looper runs the posted show callbacks, so the expected "failed 5" is
        // recorded before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, failed 5]", calls.toString());
    }

    @Test
    public void unityErrorOfOnePlacementLeavesAnotherLoadedAdAlone() throws Exception {
        TradPlusInterstitial loaded = new TradPlusInterstitial(activity, "net_unity_video");
        Recorder calls = new Recorder();
        loaded.setInterstitialAdListener(calls);
        loaded.load();
        waitFor(loaded::isReady);
        TradPlusInterstitial refused = new TradPlusInterstitial(activity, "net_unity_empty");
        Recorder refusedCalls = new Recorder();
        refused.setInterstitialAdListener(refusedCalls);
        refused.load();
        // The refused unit's error must reach only its own listener; the loaded ad's record and
        // ready state must stay unchanged.
        waitFor(() -> refusedCalls.size() == 1);
        assertEquals("[failed INVALID_ARGUMENT]", refusedCalls.toString());
        assertEquals("[loaded]", calls.toString());
        assertTrue(loaded.isReady());
    }

    @Test
    public void viewAdaptersPutTheirViewInTheTradPlusViewAndReportItsClicks() throws Exception {
        String[] units = {"net_tt_native", "net_gdt_native", "net_unity_banner"};
        // The expected class of the single child for each unit, compared exactly, so a wrapper
        // view around the network's view would fail.
        Class<?>[] networkViews = {View.class, NativeExpressADView.class, BannerView.class};
        for (int i = 0; i < units.length; i++) {
            TradPlusView view = new TradPlusView(activity);
            Recorder calls = new Recorder();
            view.setAdUnitId(units[i]);
            view.setAdLayoutName("tp_native_ad");
            view.setAdViewListener(calls);
            view.loadAd();
            waitFor(() -> calls.contains("loaded"));
            assertEquals(1, view.getChildCount());
            assertEquals(networkViews[i], view.getChildAt(0).getClass());
            // A click on the network's own view must come back as "clicked" through the
            // TradPlusView listener.
            view.getChildAt(0).performClick();
            waitFor(() -> calls.contains("clicked"));
        }
    }

    @Test
    public void gdtNativeWithoutALayoutNameIsHeardLoadedOnce() throws Exception {
        TradPlusView view = new TradPlusView(activity);
        Recorder calls = new Recorder();
        view.setAdUnitId("net_gdt_native");
        view.setAdViewListener(calls);
        view.loadAd();
        waitFor(() -> calls.contains("loaded"));
        // Draining the looper after the first "loaded" lets any queued second "loaded" arrive, so
        // the exact list proves it is heard once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, source]", calls.toString());
    }

    @Test
    public void unityBannerGivesTheGdprConsentToTheSdkItStarts() throws Exception {
        // False is committed first, so a true read after the load can only come from the consent
        // the banner adapter passes on from the extras.
        MetaData consent = new MetaData(activity);
        consent.set("gdpr.consent", false);
        consent.commit();
        // The existing comment gives the reason; without it the adapter would find the SDK already
        // started and the isInitialized check would prove nothing.
        SdkProperties.setInitialized(false); // the SDK starts once per app: start it afresh
        Map<String, Object> extras = new HashMap<>();
        extras.put("gdpr_consent", 0);
        extras.put("isue", true);
        TradPlusView view = new TradPlusView(activity);
        Recorder calls = new Recorder();
        view.setAdUnitId("net_unity_gdpr");
        view.setLocalExtras(extras);
        view.setAdViewListener(calls);
        view.loadAd();
        waitFor(() -> calls.contains("loaded"));
        // The test expects the local extras to replace the committed false with true, and the SDK
        // to report itself started.
        assertEquals(true, MetaData.get("gdpr.consent"));
        assertTrue(SdkProperties.isInitialized());
    }
}
