/*
 * Tests TradPlusViewExt.loadFeedAd, which loads the number of TradPlusViews a TradPlusSlot asks
 * for and hands them to a TradPlusFeedListener as one feed, followed by the list of sources.
 * RecordingListener turns each callback into a string in a shared list, so order and counts can be
 * compared as text. The last test checks that a newer request replaces the callbacks of the one
 * before it.
 */
package com.tradplus.ads.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.tradplus.ads.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TradPlusViewExtTest extends AdTestSupport {

    @Test
    public void feedOfTwoLoadsOnceWithBothViewsAndSourcesAndRelaysClicks() throws Exception {
        final List<String> calls = new ArrayList<>();
        final List<TradPlusView> views = new ArrayList<>();
        // The slot asks for two ads, so one feed callback with both views is expected, followed by
        // "sources 2".
        new TradPlusViewExt().loadFeedAd(activity, slot("view_feed"), new RecordingListener(calls, views));
        waitFor(() -> calls.size() == 2);
        assertEquals("[feed 2, sources 2]", calls.toString());
        // Each feed entry is its own TradPlusView, and the second holds the network view as its
        // single child.
        assertNotSame(views.get(0), views.get(1));
        assertEquals(1, views.get(1).getChildCount());

        views.get(1).getChildAt(0).performClick();
        waitFor(() -> calls.size() == 3);
        // Clicking inside a feed view is reported with the request's unit id and the network name.
        assertEquals("clicked view_feed pangle", calls.get(2));
    }

    @Test
    public void feedWhoseEveryLoadFailsReportsNoFill() throws Exception {
        final List<String> calls = new ArrayList<>();
        final List<TradPlusErrorCode> errors = new ArrayList<>();
        // views is null here, so a feed callback would throw; the test expects only onError and
        // the sources callback.
        new TradPlusViewExt().loadFeedAd(activity, slot("view_feed_fail"), new RecordingListener(calls, null) {
            @Override
            public void onError(TradPlusErrorCode errorCode) {
                super.onError(errorCode);
                errors.add(errorCode);
            }
        });
        waitFor(() -> calls.size() == 2);
        // On an all-fail feed the error comes before an empty sources list, and its code is
        // NO_FILL.
        assertEquals("[error, sources 0]", calls.toString());
        assertSame(TradPlusErrorCode.NO_FILL, errors.get(0));
    }

    @Test
    public void aNewRequestHearsNothingOfTheViewsOfTheOneBefore() throws Exception {
        final List<String> calls = new ArrayList<>();
        TradPlusViewExt ext = new TradPlusViewExt();
        RecordingListener listener = new RecordingListener(calls, new ArrayList<>());
        ext.loadFeedAd(activity, slot("view_feed_fail"), listener);
        waitFor(() -> calls.size() == 2);
        // The failing unit's config is cached now, so its views fail before the new ones load.
        ext.loadFeedAd(activity, slot("view_feed_fail"), listener);
        ext.loadFeedAd(activity, slot("view_feed"), listener);
        // Four calls in all means the second failing request is heard of no more; only the third
        // request's feed and sources follow the first request's pair.
        waitFor(() -> calls.size() == 4);
        assertEquals("[error, sources 0, feed 2, sources 2]", calls.toString());
    }

    /**
     * Builds a slot for the unit that asks for two ads.
     */
    private static TradPlusSlot slot(String unitId) {
        return new TradPlusSlot.Builder().setUnitId(unitId).setAdCount(2).build();
    }

    /**
     * Appends a string per callback to calls and keeps the delivered views in views, which may be
     * null where no feed is expected.
     */
    static class RecordingListener implements TradPlusViewExt.TradPlusFeedListener {
        private final List<String> calls;
        private final List<TradPlusView> views;

        RecordingListener(List<String> calls, List<TradPlusView> views) {
            this.calls = calls;
            this.views = views;
        }

        @Override
        public void onFeedAdLoad(List<TradPlusView> list) {
            calls.add("feed " + list.size());
            views.addAll(list);
        }

        @Override
        public void onClicked(String unitId, String networkName) {
            calls.add("clicked " + unitId + " " + networkName);
        }

        @Override
        public void onError(TradPlusErrorCode errorCode) {
            calls.add("error");
        }

        @Override
        public void onAdsSourceLoad(List<Object> sourceData) {
            calls.add("sources " + sourceData.size());
        }
    }
}
