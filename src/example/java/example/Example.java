/*
 * Drives the library end to end under Robolectric, first as an app would and then as the Unity
 * plugins would, against a local MediationServer that serves the unit configs found under
 * stubs/units. One test method runs the steps in order: an interstitial, a banner, a feed of two,
 * a Unity interstitial and a Unity banner. Each step starts only after the waitFor before it
 * returns. Each waitFor reads a flag that a listener sets, or the text of UnityPlayer.messages.
 * The test ends by printing the events the server recorded and stopping it.
 */
package example;

import static com.tradplus.ads.AdTestSupport.waitFor;

import android.app.Activity;

import com.tradplus.ads.mobileads.TradPlusErrorCode;
import com.tradplus.ads.mobileads.TradPlusInterstitial;
import com.tradplus.ads.mobileads.TradPlusInterstitialExt;
import com.tradplus.ads.mobileads.TradPlusSlot;
import com.tradplus.ads.mobileads.TradPlusView;
import com.tradplus.ads.mobileads.TradPlusViewExt;
import com.tradplus.ads.pushcenter.utils.RequestUtils;
import com.tradplus.ads.unity.BannerUnityPlugin;
import com.tradplus.ads.unity.InterstitialUnityPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import mediationserver.MediationServer;

/**
 * What an app and the Unity engine do with the library, on the sample units of stubs/units:
 * run with `mvn test -Dtest=Example`. Every callback, every message to the game and the events
 * that the mediation server received are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Set by onInterstitialDismissed; the interstitial step waits on it so that the banner is only
     * made after the interstitial has closed.
     */
    private boolean dismissed;
    /**
     * Set only when a banner loads; a failure is only printed, so the banner wait ends only on a
     * successful load.
     */
    private boolean bannerLoaded;
    /**
     * Set by either onError or onAdsSourceLoad, so the feed step ends on success or failure;
     * onFeedAdLoad alone does not end it.
     */
    private boolean feedDone;

    @Test
    public void run() throws Exception {
        MediationServer server = new MediationServer(new File("stubs/units"));
        // The address that start() returns is stored under RequestUtils.SERVER_PROPERTY before any
        // ad is created or loaded.
        System.setProperty(RequestUtils.SERVER_PROPERTY, server.start());
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // An app: an interstitial with cache, shown once ready.
        final TradPlusInterstitialExt interstitial = new TradPlusInterstitialExt(activity, "example_interstitial");
        interstitial.setInterstitialAdListener(new TradPlusInterstitial.InterstitialAdListener() {
            public void onInterstitialLoaded(TradPlusInterstitial ad) {
                print("interstitial loaded from " + ad.getChannelName());
            }

            public void onInterstitialFailed(TradPlusInterstitial ad, TradPlusErrorCode errorCode) {
                print("interstitial failed: " + errorCode);
            }

            public void onInterstitialClicked(TradPlusInterstitial ad) {
                print("interstitial clicked");
            }

            public void onInterstitialRewarded(TradPlusInterstitial ad, String label, int amount) {
                print("interstitial rewarded " + amount + " " + label);
            }

            public void onInterstitialShown(TradPlusInterstitial ad) {
                print("interstitial shown from " + ad.getChannelName());
            }

            public void onInterstitialDismissed(TradPlusInterstitial ad) {
                print("interstitial dismissed");
                dismissed = true;
            }
        });
        interstitial.load();
        // show() is called only after the status text contains "Y"; the text is then printed as it
        // stands.
        waitFor(() -> interstitial.getTradPlusInterstitialStauts().contains("Y"));
        print("slots:\n" + interstitial.getTradPlusInterstitialStauts());
        print("show: " + interstitial.show());
        waitFor(() -> dismissed);

        // An app: a banner at the bottom of the screen, whose first network fails.
        TradPlusView banner = new TradPlusView(activity);
        banner.setAdUnitId("example_banner");
        banner.setAdLayoutName("tp_native_ad");
        banner.setAdViewListener(new PrintingViewListener("banner"));
        banner.createBannerView(5, 50, 320);
        banner.loadAd();
        waitFor(() -> bannerLoaded);
        // Prints whatever view the banner holds as its first child once it has loaded.
        print("banner holds " + banner.getChildAt(0));

        // An app: a feed of two.
        TradPlusSlot slot = new TradPlusSlot.Builder().setUnitId("example_feed").setAdCount(2).build();
        new TradPlusViewExt().loadFeedAd(activity, slot, new TradPlusViewExt.TradPlusFeedListener() {
            public void onFeedAdLoad(List<TradPlusView> list) {
                print("feed loaded " + list.size() + " views");
            }

            public void onClicked(String unitId, String networkName) {
                print("feed clicked " + unitId + " " + networkName);
            }

            public void onError(TradPlusErrorCode errorCode) {
                print("feed failed: " + errorCode);
                feedDone = true;
            }

            public void onAdsSourceLoad(List<Object> sourceData) {
                print("feed sources " + sourceData);
                feedDone = true;
            }
        });
        waitFor(() -> feedDone);

        // The Unity engine: an interstitial and a banner through the plugins.
        UnityPlayer.currentActivity = activity;
        final InterstitialUnityPlugin unityInterstitial = new InterstitialUnityPlugin("example_unity_interstitial");
        unityInterstitial.request();
        // The plugins report to the game through UnityPlayer.messages, so each Unity step waits
        // for a message name to appear in that text.
        waitFor(() -> UnityPlayer.messages.toString().contains("InterstitialLoaded"));
        print("unity interstitial ready: " + unityInterstitial.isReady());
        unityInterstitial.show();
        waitFor(() -> UnityPlayer.messages.toString().contains("InterstitialDismissed"));
        new BannerUnityPlugin("example_unity_banner").createBanner(5);
        waitFor(() -> UnityPlayer.messages.toString().contains("AdLoaded"));

        // The waits above end on callbacks and game messages, not on what the server has recorded,
        // so there is a short pause before server.events() is read.
        Thread.sleep(500);
        print("events received by the mediation server:");
        for (String event : server.events()) {
            print("  " + event);
        }
        server.stop();
    }

    /**
     * Every printed line starts with "example: " so it can be told apart from the library's own
     * log.
     */
    private static void print(String line) {
        System.out.println("example: " + line);
    }

    /**
     * An inner class and not a static one, so onAdViewLoaded can set the test's bannerLoaded flag.
     */
    private class PrintingViewListener implements TradPlusView.FSAdViewListener {
        private final String name;

        PrintingViewListener(String name) {
            this.name = name;
        }

        public void onAdViewLoaded(TradPlusView view) {
            print(name + " loaded from " + view.getChannelName());
            bannerLoaded = true;
        }

        public void onAdViewFailed(TradPlusView view, TradPlusErrorCode error) {
            print(name + " failed: " + error);
        }

        public void onAdViewClicked(TradPlusView view) {
            print(name + " clicked");
        }

        public void onAdViewExpanded(TradPlusView view) {
            print(name + " expanded");
        }

        public void onAdViewCollapsed(TradPlusView view) {
            print(name + " collapsed");
        }

        public void onAdsSourceLoaded(Object result) {
            print(name + " source " + result);
        }
    }
}
