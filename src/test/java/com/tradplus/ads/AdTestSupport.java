/*
 * startServer runs before each test: it starts the server on the unit files, stores the URL that
 * start returns in the system property that RequestUtils reads, and builds a set-up activity;
 * stopServer stops the server after each test. Tests then drive the library, use waitFor to let
 * main-thread callbacks run, read what the server received through events, and collect app
 * callbacks in a Recorder.
 */
package com.tradplus.ads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.TradPlusInterstitial;
import com.tradplus.ads.mobileads.TradPlusView;
import com.tradplus.ads.pushcenter.utils.RequestUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mediationserver.MediationServer;

/**
 * Starts the mediation-server stand-in on the test units of src/test/resources/units and points
 * the library at it; gives each test an activity and a way to wait for the main looper.
 */
public abstract class AdTestSupport {
    protected MediationServer server;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        server = new MediationServer(new File("src/test/resources/units"));
        // Set before any test code runs, so every config fetch and event post in the test goes to
        // this server.
        System.setProperty(RequestUtils.SERVER_PROPERTY, server.start());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before the first idle, so one that already holds returns at
        // once without running the looper.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop and the test.
                fail("timed out");
            }
            // Runs the tasks posted to the main looper so far, such as ConfigLoader's deliveries
            // of results.
            shadowOf(Looper.getMainLooper()).idle();
            // The pause gives background threads, such as a config fetch, time to finish before
            // the next check.
            Thread.sleep(5);
        }
    }

    /**
     * The events that the server received with this event value.
     */
    protected List<JSONObject> events(String ev) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (String event : server.events()) {
            JSONObject json = new JSONObject(event);
            // An event without an ev field makes getString throw JSONException, which fails the
            // call.
            if (ev.equals(json.getString("ev"))) {
                found.add(json);
            }
        }
        return found;
    }

    /**
     * Records what the app hears, interstitial and view callbacks alike.
     */
    public static class Recorder extends ArrayList<String>
            implements TradPlusInterstitial.InterstitialAdListener, TradPlusView.FSAdViewListener {

        @Override
        public void onInterstitialLoaded(TradPlusInterstitial interstitial) {
            add("loaded");
        }

        @Override
        public void onInterstitialFailed(TradPlusInterstitial interstitial, TradPlusErrorCode errorCode) {
            // Records only the code, which is the network's own when an adapter has written it
            // onto the constant; an unchanged NO_FILL records "failed 1".
            add("failed " + errorCode.getCode());
        }

        @Override
        public void onInterstitialClicked(TradPlusInterstitial interstitial) {
            add("clicked");
        }

        @Override
        public void onInterstitialRewarded(TradPlusInterstitial interstitial, String label, int amount) {
            add("rewarded " + label + " " + amount);
        }

        @Override
        public void onInterstitialShown(TradPlusInterstitial interstitial) {
            add("shown");
        }

        @Override
        public void onInterstitialDismissed(TradPlusInterstitial interstitial) {
            add("dismissed");
        }

        @Override
        public void onAdViewLoaded(TradPlusView view) {
            // The view callbacks record the same strings as the interstitial ones, so the list
            // cannot tell which kind of ad produced an entry.
            add("loaded");
        }

        @Override
        public void onAdViewFailed(TradPlusView view, TradPlusErrorCode error) {
            add("failed " + error.getCode());
        }

        @Override
        public void onAdViewClicked(TradPlusView view) {
            add("clicked");
        }

        @Override
        public void onAdViewExpanded(TradPlusView view) {
            add("expanded");
        }

        @Override
        public void onAdViewCollapsed(TradPlusView view) {
            add("collapsed");
        }

        @Override
        public void onAdsSourceLoaded(Object result) {
            add("source");
        }
    }
}
