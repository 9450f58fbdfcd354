/*
 * Tests TradPlusView: a failover load with its push events and click report, banner placement
 * through createBannerView, sizes read from XML attributes, and the refresh timer tied to window
 * visibility and destroy. REFRESH matches the controller's refresh interval, so idling the main
 * looper for it advances exactly one refresh period.
 */
package com.tradplus.ads.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.tradplus.ads.AdTestSupport;
import com.tradplus.ads.pushcenter.utils.PushMessageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
@RunWith(RobolectricTestRunner.class)
public class TradPlusViewTest extends AdTestSupport {
    private static final Duration REFRESH = Duration.ofMillis(AdViewController.REFRESH_INTERVAL_MS);

    @Test
    public void loadFailsOverShowsTheNetworkViewAndReportsTheClick() throws Exception {
        final Recorder calls = new Recorder();
        final TradPlusView view = new TradPlusView(activity);
        view.setAdUnitId("view_failover");
        view.setAdViewListener(calls);
        view.loadAd();
        waitFor(() -> calls.contains("loaded"));
        // Each load is heard as "loaded" then "source", and the network view becomes the only
        // child.
        assertEquals("[loaded, source]", calls.toString());
        assertEquals(1, view.getChildCount());

        // The confirm and show events are written asynchronously, so both are awaited before
        // reading them.
        waitFor(() -> events(PushMessageUtils.PushStatus.EV_CONFIRM_USER_IS_VIEW_AD.getValue()).size() == 1
                && events(PushMessageUtils.PushStatus.EV_SHOW_AD.getValue()).size() == 1);
        JSONObject ready = events(PushMessageUtils.PushStatus.EV_CONFIRM_USER_IS_VIEW_AD.getValue()).get(0);
        assertEquals("2", ready.getString("iar"));
        assertEquals("22", ready.getString("as"));
        // asu names the entry that filled after the failover.
        assertEquals("view_tt_express", events(PushMessageUtils.PushStatus.EV_SHOW_AD.getValue()).get(0).getString("asu"));

        view.getChildAt(0).performClick();
        waitFor(() -> calls.contains("clicked"));
        waitFor(() -> events(PushMessageUtils.PushStatus.EV_CLICK_AD.getValue()).size() == 1);
        // The click event carries the TradPlusView's own unit id as luid.
        assertEquals("view_failover", events(PushMessageUtils.PushStatus.EV_CLICK_AD.getValue()).get(0).getString("luid"));
    }

    @Test
    public void bannerIsPlacedAtTheGravityAskedAndSizesComeFromXml() {
        TradPlusView banner = new TradPlusView(activity);
        // Position 5 maps to bottom-center and 1, below, to top-center; height 50 and width 320
        // are in dp and turned into pixels, e.g. 320 × density.
        banner.createBannerView(5, 50, 320);
        RelativeLayout container = (RelativeLayout) banner.getParent();
        // The banner sits in a RelativeLayout that is added to the activity's content view.
        assertSame(activity.findViewById(android.R.id.content), container.getParent());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, container.getGravity());
        float density = activity.getResources().getDisplayMetrics().density;
        assertEquals((int) (320 * density), banner.getLayoutParams().width);
        assertEquals((int) (50 * density), banner.getLayoutParams().height);
        banner.createBannerView(1, 50, 320); // placed again: moved, not added twice
        assertEquals(Gravity.TOP | Gravity.CENTER, ((RelativeLayout) banner.getParent()).getGravity());
        // A banner made for another activity must be placed in that activity, not in the first
        // one.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        TradPlusView elsewhere = new TradPlusView(other);
        elsewhere.createBannerView(5, 50, 320);
        assertSame(other, ((View) elsewhere.getParent()).getContext());

        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "320dp")
                .addAttribute(android.R.attr.layout_height, "50dp")
                .build();
        TradPlusView fromXml = new TradPlusView(activity, attrs);
        // dp values from XML are read back in dp, so 320dp gives 320.
        assertEquals(320, fromXml.getAdWidth());
        assertEquals(50, fromXml.getAdHeight());
        AttributeSet refs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "@android:dimen/app_icon_size")
                .addAttribute(android.R.attr.layout_height, "@android:dimen/app_icon_size")
                .build();
        // A dimension reference is resolved through resources, divided by density and cut to an
        // int before comparing.
        int iconSize = (int) (activity.getResources().getDimension(android.R.dimen.app_icon_size) / density);
        assertEquals(iconSize, new TradPlusView(activity, refs).getAdHeight());
    }

    @Test
    public void refreshesOnlyWhileVisibleAndNeverAfterDestroy() throws Exception {
        final Recorder calls = new Recorder();
        final TradPlusView view = new TradPlusView(activity);
        view.setAdUnitId("view_failover");
        view.setAdViewListener(calls);
        view.loadAd();
        // Each load adds two calls, so one refresh period later the count goes from 2 to 4.
        waitFor(() -> calls.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(REFRESH);
        waitFor(() -> calls.size() == 4);

        // While the window is GONE a full period passes with no reload; showing it again resumes
        // refreshing, bringing the count to 6.
        view.dispatchWindowVisibilityChanged(View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(REFRESH);
        assertEquals(4, calls.size());
        view.dispatchWindowVisibilityChanged(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(REFRESH);
        waitFor(() -> calls.size() == 6);

        view.destroy();
        // After destroy no task is left on the main looper, so no refresh can fire.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
