/*
 * Tests TradPlusInterstitial's failover across waterfall entries, its result when every entry
 * fails, and its state rules for loading, showing and destroyed. Callbacks are read from a
 * Recorder listener, and the main looper shadow is used to inspect scheduled tasks.
 */
package com.tradplus.ads.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tradplus.ads.AdTestSupport;
import com.tradplus.ads.pushcenter.utils.PushMessageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
@RunWith(RobolectricTestRunner.class)
public class TradPlusInterstitialTest extends AdTestSupport {

    @Test
    public void loadFailsOverToTheNextEntryThenShows() throws Exception {
        final Recorder calls = new Recorder();
        final TradPlusInterstitial interstitial = new TradPlusInterstitial(activity, "inter_failover");
        interstitial.setInterstitialAdListener(calls);
        interstitial.load();
        waitFor(() -> interstitial.isReady());
        // The placement id shows that a later entry filled after an earlier one failed.
        assertEquals("inter_gdt_reward", interstitial.getAdSorcePlacementId());
        interstitial.load(); // already loaded: heard again at once
        // Both "loaded" entries are present without waiting, so the second one is reported at once
        // rather than through a new load.
        assertEquals("[loaded, loaded]", calls.toString());

        assertTrue(interstitial.show());
        waitFor(() -> calls.contains("dismissed"));
        assertEquals("[loaded, loaded, shown, rewarded coins 10, dismissed]", calls.toString());
        waitFor(() -> events(PushMessageUtils.PushStatus.EV_SHOW_AD.getValue()).size() == 1);
        // The show event records the source value "12" for this unit.
        assertEquals("12", events(PushMessageUtils.PushStatus.EV_SHOW_AD.getValue()).get(0).getString("as"));
    }

    @Test
    public void failsWhenEveryEntryFailsAndCanLoadAgain() throws Exception {
        final Recorder calls = new Recorder();
        final TradPlusInterstitial interstitial = new TradPlusInterstitial(activity, "inter_allfail");
        interstitial.setInterstitialAdListener(calls);
        interstitial.load();
        waitFor(() -> !calls.isEmpty());
        // The last entry names a class that does not exist.
        assertEquals("[failed " + TradPlusErrorCode.ADAPTER_NOT_FOUND.getCode() + "]", calls.toString());
        assertFalse(interstitial.isReady());

        // A load after a full failure is accepted and fails the same way, so the failed state does
        // not block reloading.
        interstitial.load();
        waitFor(() -> calls.size() == 2);
        assertEquals("failed " + TradPlusErrorCode.ADAPTER_NOT_FOUND.getCode(), calls.get(1));
    }

    @Test
    public void stateRulesRefuseShowWhileLoadingRefreshWhileShowingAndAllAfterDestroy() throws Exception {
        final Recorder calls = new Recorder();
        final TradPlusInterstitial interstitial = new TradPlusInterstitial(activity, "inter_states");
        interstitial.setInterstitialAdListener(calls);
        interstitial.load();
        // Showing while loading returns false, and the second load while loading adds no callback:
        // the record below holds a single "loaded".
        assertFalse(interstitial.show());
        interstitial.load();
        waitFor(() -> interstitial.isReady());
        // Interstitials never schedule an auto-refresh.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        assertTrue(interstitial.show());
        // A refresh asked for during a show is ignored; the state stays SHOWING.
        interstitial.forceRefresh();
        assertEquals(TradPlusInterstitial.InterstitialState.SHOWING, interstitial.mCurrentInterstitialState);
        waitFor(() -> calls.contains("dismissed"));
        assertEquals("[loaded, shown, dismissed]", calls.toString());

        // After destroy, load adds no callback and show returns false; the state stays DESTROYED.
        interstitial.destroy();
        interstitial.load();
        assertFalse(interstitial.show());
        assertEquals(TradPlusInterstitial.InterstitialState.DESTROYED, interstitial.mCurrentInterstitialState);
    }
}
