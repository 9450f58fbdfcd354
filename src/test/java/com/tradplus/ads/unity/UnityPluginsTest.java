/*
 * Tests the Unity bridge plugins BannerUnityPlugin and InterstitialUnityPlugin, called as a game
 * would call them, and checks the views placed on the activity and the messages sent to the game
 * through UnityPlayer.messages. Banner calls are made on a separate thread that is joined, and the
 * test then waits for their effects on screen. Every message is an "AdsManager.Emit" call with a
 * JSON array of event name, unit id and extra values.
 */
package com.tradplus.ads.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tradplus.ads.AdTestSupport;
import com.tradplus.ads.mobileads.TradPlusView;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityPluginsTest extends AdTestSupport {

    /**
     * Points UnityPlayer at this test's activity and clears the recorded messages, so message
     * counts start from zero.
     */
    @Before
    public void startGame() {
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
    }

    @Test
    public void bannerPluginPutsTheBannerOnScreenHidesAndRemovesIt() throws Exception {
        BannerUnityPlugin plugin = new BannerUnityPlugin("unity_banner");
        // The plugin is called off the main thread and joined; its view work only shows after
        // waitFor lets the main looper run.
        Thread game = new Thread(() -> {
            plugin.createBanner(5);
            plugin.setAutorefreshEnabled(false);
        });
        game.start();
        game.join();
        waitFor(() -> UnityPlayer.messages.size() == 1);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner's container is the last child added to the content view; position 5 gives
        // bottom and horizontal center.
        RelativeLayout container = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, container.getGravity());
        TradPlusView banner = (TradPlusView) container.getChildAt(0);
        assertEquals(1, banner.getChildCount());
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (320 * density), banner.getLayoutParams().width);
        // The auto-refresh setting sent from the game thread has reached the banner.
        assertFalse(banner.getAutorefreshEnabled());

        plugin.hideBanner(true);
        waitFor(() -> banner.getVisibility() == View.GONE);
        // Destroying and then unhiding leaves the container empty and still GONE.
        game = new Thread(() -> {
            plugin.destroyBanner();
            plugin.hideBanner(false);
        });
        game.start();
        game.join();
        waitFor(() -> container.getChildCount() == 0);
        assertEquals(View.GONE, container.getVisibility());

        // A unit with no config reports AdFailed with the error code and text instead of AdLoaded.
        new BannerUnityPlugin("unity_missing").createBanner(0);
        waitFor(() -> UnityPlayer.messages.size() == 2);
        assertEquals(Arrays.asList(
                "AdsManager.Emit [\"AdLoaded\",\"unity_banner\",\"0\",\"pangle\"]",
                "AdsManager.Emit [\"AdFailed\",\"unity_missing\",\"6: No config for the ad unit.\"]"),
                UnityPlayer.messages);
    }

    @Test
    public void interstitialPluginRequestsAndShowsTellingTheGame() throws Exception {
        InterstitialUnityPlugin plugin = new InterstitialUnityPlugin("unity_inter");
        // Not ready before a request; the request yields the loaded and all-loaded messages, and
        // show yields shown then dismissed.
        assertFalse(plugin.isReady());
        plugin.request();
        waitFor(() -> UnityPlayer.messages.size() == 2);
        assertTrue(plugin.isReady());
        plugin.show();
        waitFor(() -> UnityPlayer.messages.size() == 4);
        assertEquals(Arrays.asList(
                "AdsManager.Emit [\"InterstitialLoaded\",\"unity_inter\"]",
                "AdsManager.Emit [\"InterstitialAllLoaded\",\"true\",\"unity_inter\"]",
                "AdsManager.Emit [\"InterstitialShown\",\"unity_inter\",\"pangle\"]",
                "AdsManager.Emit [\"InterstitialDismissed\",\"unity_inter\"]"), UnityPlayer.messages);
    }
}
