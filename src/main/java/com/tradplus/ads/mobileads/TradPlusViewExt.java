/*
 * Loads a feed of several ad views for one slot and reports them together. loadFeedAd stores the
 * context, slot and listener, resets the counters, and inflates slot.getAdCount() TradPlusView
 * instances, each with the slot's unit id and layout names. Each view's listener counts loads,
 * failures and source results. When loads plus failures reach the ad count, the feed listener gets
 * the loaded views or NO_FILL. When source results plus failures reach it, the feed listener gets
 * the source data.
 */
package com.tradplus.ads.mobileads;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.tradplus.ads.R;

import java.util.ArrayList;
import java.util.List;

public class TradPlusViewExt {


    private Context context;

    private TradPlusSlot slot;

    /**
     * Counts for the current request only. A failure counts toward both completion checks.
     */
    private int sourceLoadedCount;
    private int failedCount;
    private int loadedCount;
    private List<TradPlusView> adViews;
    private List<Object> sourceData;

    private boolean requesting;

    private void resetCounters(){
        loadedCount = 0;
        sourceLoadedCount = 0;
        failedCount = 0;
        requesting = false;
    }
    private TradPlusFeedListener feedListener;


    public interface TradPlusFeedListener{
        void onFeedAdLoad(List<TradPlusView> list);
        void onClicked(String unitId, String networkName);
        void onError(TradPlusErrorCode errorCode);

        void onAdsSourceLoad(List<Object> sourceData);
    }

    /**
     * Lists are recreated on each request. Views are appended in the order they finish loading,
     * not the order they were requested. Views of an earlier request report nothing to a later one.
     */
    private void requestAds(){
        if (slot!=null){
            adViews = new ArrayList<>();
            sourceData = new ArrayList<>();
            final List<TradPlusView> requestViews = adViews;
            // With an ad count of 0 nothing is inflated, and no feed or error callback ever fires.
            for (int i = 0; i< slot.getAdCount(); i++){
                // The cast expects the root of this layout to be a TradPlusView.
                final TradPlusView view = (TradPlusView)LayoutInflater.from(context).inflate(R.layout.layout_feed_tpview,null);
                view.setAdSize(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT); // 以匹配父容器把宽度撑开,高度为包裹内容
                view.setAdUnitId(slot.getUnitID());
                view.setAdLayoutName(slot.getLayoutName(),slot.getLayoutNameEX(),slot.getLayoutBannerName());
                view.setAdViewListener(new TradPlusView.FSAdViewListener() {
                    @Override
                    public void onAdViewLoaded(TradPlusView view) {
                        if (requestViews != adViews) {
                            return;
                        }
                        adViews.add(view);
                        loadedCount++;
                        checkFeedComplete();
                    }

                    @Override
                    public void onAdViewFailed(TradPlusView view, TradPlusErrorCode error) {
                        if (requestViews != adViews) {
                            return;
                        }
                        // A failed view yields neither a view nor source data, so it counts toward
                        // both totals.
                        failedCount++;
                        checkFeedComplete();
                        checkSourceComplete();
                    }


                    @Override
                    public void onAdViewClicked(TradPlusView view) {
                        // Clicks are not filtered by request, so views from an earlier request
                        // still report their clicks.
                        if (feedListener !=null){
                            feedListener.onClicked(view.getAdUnitId(),view.getChannelName());
                        }
                    }

                    @Override
                    public void onAdViewExpanded(TradPlusView view) {

                    }

                    @Override
                    public void onAdViewCollapsed(TradPlusView view) {

                    }

                    @Override
                    public void onAdsSourceLoaded(Object result) {
                        if (requestViews != adViews) {
                            return;
                        }
                        sourceData.add(result);
                        sourceLoadedCount++;
                        checkSourceComplete();
                    }
                });
                view.loadAd();
            }
        }
    }

    private void checkFeedComplete(){
        // Exact equality: with 3 ads, 2 loads and 1 failure deliver a list of 2 views, while 3
        // failures deliver NO_FILL.
        if (loadedCount+failedCount==this.slot.getAdCount()){
            if (loadedCount>0){
                if (feedListener!=null){
                    feedListener.onFeedAdLoad(adViews);
                }
            }
            else {
                if (feedListener!=null){
                    feedListener.onError(TradPlusErrorCode.NO_FILL);
                }
            }
        }
    }
    private void checkSourceComplete(){
        // Example: with 3 ads, 2 source results and 1 failure deliver a list of 2 entries.
        if (sourceLoadedCount+failedCount==this.slot.getAdCount()){
            if (feedListener!=null){
                feedListener.onAdsSourceLoad(sourceData);
            }
        }
    }


    /**
     * A second call replaces the listener and starts a new request. Views from the earlier call
     * keep loading, but their load, failure and source callbacks are ignored.
     */
    public void loadFeedAd(Context context, TradPlusSlot slot, TradPlusFeedListener listener){
        this.context = context;
        this.slot = slot;
        this.feedListener = listener;
        resetCounters();
        requestAds();
    }
}
