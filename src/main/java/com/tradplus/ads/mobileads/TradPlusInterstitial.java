package com.tradplus.ads.mobileads;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tradplus.ads.common.AdFormat;
import com.tradplus.ads.common.ClientMetadata;
import com.tradplus.ads.common.LifecycleListener;
import com.tradplus.ads.common.Preconditions;
import com.tradplus.ads.common.VisibleForTesting;
import com.tradplus.ads.common.logging.MoPubLog;
import com.tradplus.ads.common.util.LogUtil;
import com.tradplus.ads.mobileads.factories.CustomEventFactory;
import com.tradplus.ads.pushcenter.PushCenter;
import com.tradplus.ads.pushcenter.reqeust.ClickRequest;
import com.tradplus.ads.pushcenter.reqeust.ShowRequest;
import com.tradplus.ads.pushcenter.utils.PushMessageUtils;

import java.util.Map;

/**
 * An interstitial ad is an ad format that displays full-screen ads.
 * <p>
 * Creating an instance of this class requires an Activity and an ad unit ID.
 */
public class TradPlusInterstitial implements CustomEventInterstitialAdapter.CustomEventListener {

    /**
     * Written under the synchronized transitionTo, but volatile so that unsynchronized reads
     * (isReady, isDestroyed, the callbacks) see the latest state from any thread.
     */
    @NonNull
    public volatile InterstitialState mCurrentInterstitialState;

    /**
     * Receives the callbacks of an interstitial ad.
     */

    public interface InterstitialAdListener {
        /**
         * Called when an interstitial ad has successfully loaded.
         *
         * @param interstitial The interstitial that has loaded.
         */
        void onInterstitialLoaded(TradPlusInterstitial interstitial);

        /**
         * Called when an interstitial ad has failed to load.
         *
         * @param interstitial The interstitial that has failed to load.
         * @param errorCode    The reason for the failure.
         */
        void onInterstitialFailed(TradPlusInterstitial interstitial, TradPlusErrorCode errorCode);

        /**
         * Called when an interstitial ad is tapped.
         *
         * @param interstitial The interstitial that has been clicked on.
         */
        void onInterstitialClicked(TradPlusInterstitial interstitial);

        /**
         * Called when the video ad is finished playing.
         *
         * @param interstitial The interstitial that granted the reward.
         * @param label        The reward label.
         * @param amount       The reward amount.
         */
        void onInterstitialRewarded(TradPlusInterstitial interstitial, String label, int amount);

        /**
         * Called when an interstitial is shown. Will not be called until after
         * {@link TradPlusInterstitial#show()} is called.
         *
         * @param interstitial The interstitial that has been shown.
         */
        void onInterstitialShown(TradPlusInterstitial interstitial);

        /**
         * Called when an interstitial has been dismissed.
         *
         * @param interstitial The interstitial that has been dismissed.
         */
        void onInterstitialDismissed(TradPlusInterstitial interstitial);
    }

    /**
     * Set by load() and cleared by show(). A load callback arriving while this is false is
     * ignored, so an ad finishing after show() does not turn READY again.
     */
    private boolean loadRequested = false;
    private String adSourcePlacementId;
    private String channelName;
    private String iso;
    private String loadTime;
    /**
     * The three notified flags are set and never cleared in this class, so each callback fires at
     * most once per instance. The exception is ad type "offerwall", which repeats shown, dismissed
     * and rewarded.
     */
    private boolean shownNotified;
    private boolean dismissNotified;
    private boolean rewardNotified;
    @NonNull
    private Activity activity;

    @Nullable
    private InterstitialAdListener adListener;

    @Nullable
    private CustomEventInterstitialAdapter customEvent;

    private LifecycleListener lifecycleListener;


    public Handler mHandler;

    @NonNull
    private InterstitialAdView adView;

     /**
     * Constructs a TradPlusInterstitial object.
     *
     * @param activity       This is generally your current activity.
     * @param adUnitId       The ad unit ID of this TradPlusInterstitial object.
     */
    public TradPlusInterstitial(@NonNull final Activity activity, @NonNull final String adUnitId) {
        super();

        this.activity = activity;
        // Handler bound to the main looper, whichever thread constructs this object.
        mHandler = new Handler(Looper.getMainLooper());
        adView = new InterstitialAdView(this.activity);
        adView.setAdUnitId(adUnitId);

        mCurrentInterstitialState = InterstitialState.IDLE;
        // One ClickRequest is built here and reused for every click. Only its luid, as and asu
        // fields are refreshed before each send.
        clickRequest = new ClickRequest(this.activity, PushMessageUtils.PushStatus.EV_CLICK_AD.getValue());
    }

    ///// Public API

    /**
     * Sets whether this {@code TradPlusInterstitial} is in test mode.
     */
    public void setTesting(final boolean testing) {
        adView.setTesting(testing);
    }

    /**
     * Returns whether this {@code TradPlusInterstitial} is in test mode.
     *
     * @return true if test mode is enabled and false otherwise.
     * @see #setTesting(boolean)
     */
    public boolean getTesting() {
        return adView.getTesting();
    }

    /**
     * Set the listener that should receive interstitial ad callbacks.
     *
     * @param interstitialAdListener the listener that will receive callbacks.
     */
    public void setInterstitialAdListener(@Nullable final InterstitialAdListener interstitialAdListener) {
        adListener = interstitialAdListener;
    }

    /**
     * Returns the associated interstitial ad listener, which can be {@code null}.
     *
     * @return {@code null} or the associated interstitial ad listener.
     */
    @Nullable
    public InterstitialAdListener getInterstitialAdListener() {
        return adListener;
    }


    /**
     * Sets the keywords to be used to augment targeting. Each keyword must be delimited by a comma.
     *
     * @param keywords comma-delimited keyword string
     */
    public void setKeywords(@Nullable final String keywords) {
        adView.setKeywords(keywords);
    }

    /**
     * Returns the keywords used to augment targeting, which can be {@code null}.
     *
     * @return {@code null} or the keyword string.
     */
    @Nullable
    public String getKeywords() {
        return adView.getKeywords();
    }

    /**
     * Returns the location to be used to augment targeting, which can be {@code null}.
     *
     * @return {@code null} or location data.
     */
    @Nullable
    public Location getLocation() {
        return adView.getLocation();
    }

    /**
     * Set local extras on this ad view.
     *
     * @param localExtras Extra objects to be passed through to various aspects of the SDK.
     */
    public void setLocalExtras(final Map<String, Object> localExtras) {
        adView.setLocalExtras(localExtras);
    }


    /**
     * Get local extras on this ad view.
     *
     * @return Local extras associated with this ad view. Does not return {@code null}.
     */
    @NonNull
    public Map<String, Object> getLocalExtras() {
        return adView.getLocalExtras();
    }

    /**
     * Determines whether this {@code TradPlusInterstitial} has loaded an ad that the adapter
     * reports as ready to be shown.
     */
    public boolean isReady() {
        // All three must hold. loadRequested is false after show(), and isAdapterReady() is false
        // once the adapter has been destroyed.
        return (mCurrentInterstitialState == InterstitialState.READY && loadRequested && isAdapterReady());
    }

    /**
     * Determines whether the reward callback of this {@code TradPlusInterstitial} has been delivered.
     */
    public boolean isFinishPlayVideo() {
        return rewardNotified;
    }

    /**
     * Request a new ad for this TradPlusInterstitial.
     */
    public void load() {
        // Set before transitioning so that a load callback fired synchronously during
        // adView.loadAd() is not discarded.
        loadRequested = true;
        transitionTo(InterstitialState.LOADING);
    }


    /**
     * Display the {@code Interstitial} immediately. Call this method when you have been notified
     * through the {@link TradPlusInterstitial.InterstitialAdListener} that the current {@code
     * TradPlusInterstitial} has been loaded, and you wish to show it.
     */
    public boolean show() {
        // Cleared even when the transition is refused. A refused show() therefore still makes
        // isReady() false and drops later load callbacks until load() is called again.
        loadRequested = false;
        return transitionTo(InterstitialState.SHOWING);
    }

    /**
     * Permanently destroys the {@code TradPlusInterstitial}. This method should be called from your
     * Activity's {@code onDestroy()} method.
     */
    public void destroy() {
        transitionTo(InterstitialState.DESTROYED);
    }

    /**
     * Requests a new ad for this TradPlusInterstitial, even if it has already loaded one previously.
     */
    public void forceRefresh() {
        // From READY, the forced IDLE destroys the adapter. From SHOWING it is refused and the
        // forced LOADING that follows returns true without loading. From LOADING the state drops
        // to IDLE and adView.forceRefresh() runs.
        transitionTo(InterstitialState.IDLE, true);
        transitionTo(InterstitialState.LOADING, true);
    }


    ///// Lifecycle Listeners

    public void onPause() {
        if (lifecycleListener != null) {
            lifecycleListener.onPause(activity);
        }
    }

    public void onResume() {
        if (lifecycleListener != null) {
            lifecycleListener.onResume(activity);
        }
    }


    ///// CustomEventInterstitialAdapter.CustomEventListener implementation
    @Override
    public void onCustomEventInterstitialLoaded() {
        // Cleared before the guards, so the view stops loading even when this callback is ignored.
        getMoPubInterstitialView().setLoading(false);
        if (isDestroyed() || !loadRequested){
            return;
        }
        // A second loaded callback for the same request neither re-notifies nor refreshes the
        // tracking info.
        if (mCurrentInterstitialState == InterstitialState.READY && loadRequested){
            return;
        }
        // State, tracking info and load time are updated before the listener runs, so its getters
        // already see the new values.
        transitionTo(InterstitialState.READY);
        updateTrackingInfo();
        setLoadTime(resolveLoadTime());

        if (adListener != null) {
            adListener.onInterstitialLoaded(this);
        }
    }

    @Override
    public void onCustomEventInterstitialFailed(@NonNull TradPlusErrorCode errorCode) {
        getMoPubInterstitialView().setLoading(false);

        if (isDestroyed()) {
            return;
        }

        // The state drops to IDLE only when loadFailUrl reports false. Otherwise it stays LOADING.
        if (!adView.loadFailUrl(errorCode)) {
            transitionTo(InterstitialState.IDLE);
        }
    }

    @Override
    public void onCustomEventInterstitialShown() {
        if (isDestroyed()) {
            return;
        }

        adView.trackImpression();
        adView.trackReq();

        updateTrackingInfo();

        // The show report is sent only together with the first onInterstitialShown. With no
        // listener, neither happens and the flag stays unset.
        if (adListener != null && !shownNotified) {
            adListener.onInterstitialShown(this);
            shownNotified=true;


            ShowRequest showRequest = new ShowRequest(activity,PushMessageUtils.PushStatus.EV_SHOW_AD.getValue());
            showRequest.setAs(getMoPubInterstitialView().getAdViewController().getAdSourceId());
            showRequest.setAsu(getMoPubInterstitialView().getAdViewController().getAdSourcePlacementId());
            showRequest.setEc("1");
            showRequest.setLuid(getAdUnitId());
            PushCenter.getInstance().sendMessageToCenter(activity,showRequest);

        } else if (adListener != null && getAdType().equals("offerwall")){
            adListener.onInterstitialShown(this);
        }
    }

    @Override
    public void onCustomEventInterstitialDismissed() {
        if (isDestroyed()) {
            return;
        }

        // From SHOWING, a non-forced IDLE also destroys the adapter, so the next show needs a new
        // load().
        transitionTo(InterstitialState.IDLE);
        getMoPubInterstitialView().setLoading(false);
        updateTrackingInfo();
        if (adListener != null && (!dismissNotified || getAdType().equals("offerwall"))) {
            dismissNotified = true;
            adListener.onInterstitialDismissed(this);
        }
    }

    @Override
    public void onCustomEventInterstitialRewarded(String label,int amount) {
        if (isDestroyed()) {
            return;
        }
        adView.registerVideoFin();
        updateTrackingInfo();
        if (adListener != null && (!rewardNotified || getAdType().equals("offerwall"))) {
            // isFinishPlayVideo() reads this flag, which is only set while a listener is attached.
            rewardNotified = true;
            adListener.onInterstitialRewarded(this,label,amount);
        }
    }

    @Override
    public void onCustomEventInterstitialClicked() {
        if (isDestroyed()) {
            return;
        }

        adView.registerClick();

        updateTrackingInfo();

        // With no listener attached, the click report is not sent either.
        if (adListener != null) {
            adListener.onInterstitialClicked(this);

            clickRequest.setLuid(getAdUnitId());
            clickRequest.setAs(getMoPubInterstitialView().getAdViewController().getAdSourceId());
            clickRequest.setAsu(getMoPubInterstitialView().getAdViewController().getAdSourcePlacementId());
            PushCenter.getInstance().sendMessageToCenter(activity,clickRequest);
        }
    }


    private ClickRequest clickRequest;

    ///// Internal Methods
    @VisibleForTesting
    enum InterstitialState {
        /**
         * DESTROYED is terminal: transitionTo rejects every request once it is reached.
         */
        IDLE, LOADING, READY, SHOWING, DESTROYED
    }

    private boolean transitionTo(@NonNull final InterstitialState newState) {
        return transitionTo(newState, false);
    }


    /**
     * Called only from inside transitionTo. Order: invalidate the adapter, detach the view
     * listener, destroy the view, then mark DESTROYED.
     */
    private void release() {
        destroyAdapter();
        adView.setAdViewListener(null);
        adView.destroy();
        mCurrentInterstitialState = InterstitialState.DESTROYED;
    }

    /**
     * False whenever no adapter or inner interstitial exists, such as after destroyAdapter().
     */
    private boolean isAdapterReady() {
        boolean readyInterstitial = false;
        if (customEvent != null && customEvent.getCustomEventInterstitial() != null){
            readyInterstitial = customEvent.getCustomEventInterstitial().isReadyInterstitial();
            LogUtil.ownShow("readyInterstitial == " + readyInterstitial);
        }
        return readyInterstitial;
    }

    private void showAdapter() {
        if (customEvent != null) {
            customEvent.showInterstitial();
        }
    }

    /**
     * Nulling after invalidate makes later showAdapter() and isAdapterReady() calls no-ops or
     * false.
     */
    private void destroyAdapter() {
        if (customEvent != null) {
            customEvent.invalidate();
            customEvent = null;
        }
    }

    private void updateTrackingInfo() {
        setChannelName(resolveChannelName());
        setAdSorcePlacementId(resolveAdSourcePlacementId());
        setIso(resolveIso());
    }

    private String resolveChannelName() {
        if (getMoPubInterstitialView().getAdViewController()!=null){
            return getMoPubInterstitialView().getAdViewController().getAdSourceName();
        }
        // Empty string, never null, when no controller exists.
        return "";
    }

    private String resolveAdSourcePlacementId() {
        if (getMoPubInterstitialView().getAdViewController()!=null){
            return getMoPubInterstitialView().getAdViewController().getAdSourcePlacementId();
        }
        return "";
    }

    private String resolveIso() {
        return ClientMetadata.getInstance(getActivity()).getIsoCountryCode();
    }

    private String resolveLoadTime() {
        // Fallback used only when no adapter exists. adFailed reads it before destroyAdapter, so
        // the adapter's own value wins there.
        String loadTime = "60000";
        if (customEvent != null) {
            loadTime = customEvent.getLoadTime();
        }
        return loadTime;
    }

    boolean isDestroyed() {
        return mCurrentInterstitialState == InterstitialState.DESTROYED;
    }

    @VisibleForTesting
    synchronized boolean transitionTo(@NonNull final TradPlusInterstitial.InterstitialState newState, final boolean force) {
        Preconditions.checkNotNull(newState);

        final InterstitialState oldState = mCurrentInterstitialState;

        switch (oldState) {
            case LOADING: {
                switch (newState) {
                    // No second request is issued. The forced path stays silent because
                    // forceRefresh may land here.
                    case LOADING:
                        if (!force) {
                            MoPubLog.d("Already loading an interstitial.Trying to loading the second ad");
                        }
                        return true;
                    case SHOWING:
                        MoPubLog.d("Interstitial is not ready to be shown yet.");
                        return false;
                    case READY:
                        // Only LOADING and SHOWING may move to READY.
                        mCurrentInterstitialState = InterstitialState.READY;
                        return true;
                    case DESTROYED:
                        release();
                        return true;
                    case IDLE:
                        mCurrentInterstitialState = InterstitialState.IDLE;
                        return true;
                }
                break;
            }

            case READY: {
                switch (newState) {
                    // Stays READY and issues no new request; the loaded ad is reported again.
                    case LOADING:
                        MoPubLog.d("Interstitial already loaded. Loading another.");
                        if (adListener != null && loadRequested){
                            adListener.onInterstitialLoaded(this);
                        }
                        return true;
                    case SHOWING:
                        // The adapter is asked to show before the state changes. The state becomes
                        // SHOWING whether or not the adapter displays anything.
                        showAdapter();
                        mCurrentInterstitialState = InterstitialState.SHOWING;
                        return true;
                    case DESTROYED:
                        release();
                        return true;
                    case IDLE:
                        // A non-forced IDLE is accepted but keeps READY and the loaded adapter.
                        if (force) {
                            destroyAdapter();
                            mCurrentInterstitialState = InterstitialState.IDLE;
                        }
                        return true;
                }
                break;
            }

            case SHOWING:
                switch (newState) {
                    case LOADING:
                        if (!force) {
                            MoPubLog.d("Interstitial already showing. Loading another.");
                        }
                        return true;
                    case SHOWING:
                        MoPubLog.d("Already showing an interstitial. Cannot show it again.");
                        return false;
                    case READY:
                        mCurrentInterstitialState = InterstitialState.READY;
                        return true;
                    case IDLE:
                        // Refused so that forceRefresh cannot tear down an ad that is on screen.
                        if (force) {
                            MoPubLog.d("Cannot force refresh while showing an interstitial.");
                            return false;
                        }

                        destroyAdapter();
                        mCurrentInterstitialState = InterstitialState.IDLE;
                        return true;
                    case DESTROYED:
                        release();
                        return true;
                }
                break;

            case IDLE: {
                switch (newState) {
                    case LOADING:
                        // Any leftover adapter is invalidated before a fresh request starts.
                        destroyAdapter();
                        mCurrentInterstitialState = InterstitialState.LOADING;
                        if (force) {
                            adView.forceRefresh();
                        } else {
                            adView.loadAd();
                        }
                        return true;
                    case SHOWING:
                        MoPubLog.d("No interstitial loading or loaded.");
                        return false;
                    case DESTROYED:
                        release();
                        return true;
                }
                break;
            }

            // Every request, including repeated destroy(), is rejected here.
            case DESTROYED: {
                MoPubLog.d("TradPlusInterstitial destroyed. Ignoring all requests.");
                return false;
            }
        }
        return false;
    }

    Integer getAdTimeout() {
        return adView.getAdTimeoutDelay();
    }

    /**
     * Returns the associated InterstitialView.
     */
    @NonNull
    public TradPlusInterstitial.InterstitialAdView getMoPubInterstitialView() {
        return adView;
    }

    public class InterstitialAdView extends TradPlusView {

        public InterstitialAdView(Context context) {
            super(context);
            // Interstitials never auto-refresh. A new ad comes only from load() or forceRefresh().
            setAutorefreshEnabled(false);
        }

        protected void trackImpression() {
            MoPubLog.d("Tracking impression for interstitial.");
            if (mAdViewController != null) {
                mAdViewController.trackImpression();
            }
        }

        @Override
        protected void trackReq() {
            MoPubLog.d("Tracking request for interstitial.");
            if (mAdViewController != null) {
                mAdViewController.trackRequest();
            }
        }

        @Override
        protected void loadCustomEvent(@NonNull final String customEventClassName,
                                       @NonNull final Map<String, String> serverExtras) {

            // Without a controller, nothing is loaded and no failure is reported.
            if (mAdViewController == null) {
                return;
            }

            if (TextUtils.isEmpty(customEventClassName)) {
                MoPubLog.d("Couldn't invoke custom event because the server did not specify one.");
                loadFailUrl(TradPlusErrorCode.ADAPTER_NOT_FOUND);
                return;
            }

            // If we're passed a custom event, then clear the previous one.
            if (customEvent != null) {
                // The previous adapter is invalidated before being replaced, so its late callbacks
                // do not mix with the new one.
                customEvent.invalidate();
            }

            MoPubLog.d("Loading custom event interstitial adapter.");


            customEvent = CustomEventFactory.create(TradPlusInterstitial.this,
                    customEventClassName,
                    serverExtras, mAdViewController.getBroadcastIdentifier(), mAdViewController.getAdReport());

            // An adapter that is already invalidated cannot serve this request.
            if (!customEvent.isInvalidated()) {
                // The listener and the loading flag are set before loadInterstitial(), so a
                // callback fired synchronously inside it is delivered and its setLoading(false) is
                // not overwritten.
                customEvent.setAdapterListener(TradPlusInterstitial.this);
                setLoading(true);
                customEvent.loadInterstitial();
                // A synchronous callback may already have cleared customEvent (adFailed calls
                // destroyAdapter), hence the re-check.
                if (customEvent != null){
                    lifecycleListener = customEvent.getLifecycleListener();
                }
            } else {
                setLoading(false);
                onCustomEventInterstitialFailed(TradPlusErrorCode.ADAPTER_NOT_FOUND);
            }
        }

        // If custom event creation fails, we need to inform the TradPlusInterstitial so it can do the
        // correct error handling.
        @Override
        protected void adFailed(TradPlusErrorCode errorCode) {
            // Order matters: the load time is read from the adapter before destroyAdapter() at the
            // end, otherwise the "60000" fallback would be reported.
            transitionTo(InterstitialState.IDLE);
            setLoading(false);
            updateTrackingInfo();
            setLoadTime(resolveLoadTime());

            if (adListener != null) {
                adListener.onInterstitialFailed(TradPlusInterstitial.this, errorCode);
            }
            destroyAdapter();
        }

        @Override
        public AdFormat getAdFormat() {
            return AdFormat.INTERSTITIAL;
        }
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * @hide
     */
    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getAdSorcePlacementId() {
        return adSourcePlacementId;
    }

    /**
     * @hide
     */
    public void setAdSorcePlacementId(String adSourcePlacementId) {
        this.adSourcePlacementId = adSourcePlacementId;
    }

    public String getIso() {
        return iso;
    }

    /**
     * @hide
     */
    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getLoadTime() {
        return loadTime;
    }

    /**
     * @hide
     */
    public void setLoadTime(String loadTime) {
        this.loadTime = loadTime;
    }

    public String getAdUnitId() {
        if (adView!=null){
            return adView.getAdUnitId();
        }
        // Empty string rather than null when there is no view.
        return "";
    }

    public String getAdType() {
        if (adView!=null){
            return adView.getAdType();
        }
        return "";
    }

    @NonNull
    public Activity getActivity() {
        return activity;
    }

    /**
     * setAdPosition
     */
    public void setAdPosition(int position) {
        adView.getAdViewController().setAdPosition(position);
    }

    /**
     * setPlacementId
     */
    public void setPlacementId(String placementId) {
        adView.getAdViewController().setPlacementId(placementId);
    }

    /**
     * getAdPosition
     */
    public int getAdPosition() {
        // -1 stands for "no controller". setAdPosition and setPlacementId above do not make this
        // check.
        if (adView.getAdViewController() == null) {
            return -1;
        }

        return adView.getAdViewController().getAdPosition();
    }

}
