/*
 * Wraps one ad unit as a set of TradPlusInterstitial instances, one slot per waterfall entry, and
 * loads several of them at once so a ready ad can be shown at once. A fetched FSAdResponse sizes
 * the slots and caps concurrent loads at the smaller of its cache count and waterfall size.
 * slotStates and interstitials share one index, which is the waterfall position. Callers set
 * listeners, call load(), which fetches the config first if none is held, and later isReady() or
 * show(). Per-ad callbacks from createAdListener update slot states, refill free slots and forward
 * events to the caller's listener, while most steps also report a status code to PushCenter.
 */
package com.tradplus.ads.mobileads;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tradplus.ads.common.logging.MoPubLog;
import com.tradplus.ads.common.util.CustomLogUtils;
import com.tradplus.ads.common.util.DeviceUtils;
import com.tradplus.ads.common.util.FrequencyUtils;
import com.tradplus.ads.common.util.LogUtil;
import com.tradplus.ads.mobileads.util.ConfigLoader;
import com.tradplus.ads.network.CanLoadListener;
import com.tradplus.ads.network.FSAdResponse;
import com.tradplus.ads.network.FSNetWorkSetting;
import com.tradplus.ads.network.OnAllInterstatitialLoadedStatusListener;
import com.tradplus.ads.network.OnConfigListener;
import com.tradplus.ads.pushcenter.PushCenter;
import com.tradplus.ads.pushcenter.reqeust.AdconfRequest;
import com.tradplus.ads.pushcenter.reqeust.LoadRequest;
import com.tradplus.ads.pushcenter.reqeust.ReadyRequest;
import com.tradplus.ads.pushcenter.reqeust.ShowRequest;
import com.tradplus.ads.pushcenter.reqeust.ShowStartRequest;
import com.tradplus.ads.pushcenter.reqeust.VideoCloseRequest;
import com.tradplus.ads.pushcenter.reqeust.VideoRequest;
import com.tradplus.ads.pushcenter.utils.PushMessageUtils;
import com.tradplus.ads.pushcenter.utils.RequestUtils;
import com.tradplus.ads.volley.VolleyError;

/**
 * Each instance is bound to one Activity, used for every created interstitial and every PushCenter
 * report, and to one ad unit id.
 */
public class TradPlusInterstitialExt {
    private Activity activity;
    /**
     * Number of ads the config asks to keep cached; applyConfig combines it with waterfallSize to
     * get maxLoadCount.
     */
    private int cacheNum;
    private int waterfallSize;
    /**
     * Smaller of cacheNum and waterfallSize, e.g. cacheNum 2 with a 5-entry waterfall gives 2. At
     * zero, loadAds reports ec "12" and stops, and loadPendingAds does nothing.
     */
    private int maxLoadCount;

    /**
     * One state per waterfall position. IDLE slots can be claimed by fillInterstitials, and
     * LOADING slots hold an instance. SHOWN and FAILED slots only return to IDLE in requestConfig
     * once a config is held.
     */
    private int[] slotStates;
    /**
     * Indexed like slotStates. An entry is null when its slot never got an instance or
     * setSlotState cleared it.
     */
    private TradPlusInterstitial[] interstitials;
    private TradPlusInterstitial.InterstitialAdListener adListener;

    private static final int SLOT_STATE_IDLE = 0;
    private static final int SLOT_STATE_LOADING = 1;
    private static final int SLOT_STATE_SHOWN = 2;
    /**
     * FAILED is counted by the final else branch in isAllReady and isLoadSuccessful, as is any
     * state other than IDLE, LOADING and SHOWN.
     */
    private static final int SLOT_STATE_FAILED = -1;

    private FSAdResponse adResponse;
    /**
     * When true, load() runs again after an ad is dismissed, after show() finds nothing ready, and
     * after applyConfig if a CanLoadListener is set.
     */
    private boolean autoLoad = false;
    private String adType;
    private VideoRequest videoStartRequest;
    /**
     * Created when a video or offerwall ad is shown, so countRuntime on its creation time measures
     * time since the show. The rewarded and dismissed callbacks share it.
     */
    private VideoCloseRequest videoCloseRequest;
    private CanLoadListener canLoadListener;
    /**
     * Id of waterfall entry 0. The value "0" makes loadAds fail with NOTHING.
     */
    private String firstNetworkId;

    private String lastNetworkName;
    private String lastPlacementId;

    @Nullable
    private String unitId;

    /**
     * Receives the aggregated load result from reportLoadStatus.
     */
    private OnAllInterstatitialLoadedStatusListener allLoadedListener;

    /**
     * Delegates with auto false, so no config is fetched here; the first load() fetches it through
     * requestConfig.
     */
    public TradPlusInterstitialExt(@NonNull final Activity activity, @NonNull final String adUnitId) {
        this(activity, adUnitId, false);
    }

    /**
     * Fetches the config right away, and applyConfig calls canLoad() when it arrives. autoLoad
     * stays false with this constructor.
     */
    public TradPlusInterstitialExt(@NonNull final Activity activity, @NonNull final String adUnitId, final CanLoadListener listener) {
        this.activity = activity;
        this.unitId = adUnitId;
        this.canLoadListener = listener;
        loadConfig();
    }

    /**
     * Does not fetch a config; it comes from the first load(). autoLoad only reloads after config
     * once a CanLoadListener is also set.
     */
    public TradPlusInterstitialExt(@NonNull final Activity activity, @NonNull final String adUnitId, @NonNull final Boolean auto) {
        this.activity = activity;
        this.unitId = adUnitId;
        this.autoLoad = auto;
    }

    /**
     * The caller gets a placeholder interstitial carrying only the activity and unit id, with
     * NO_CONFIG. The log line is written even when no listener is set.
     */
    private void reportInitFailed() {
        if (this.adListener != null) {
            this.adListener.onInterstitialFailed(new TradPlusInterstitial(activity, this.unitId), TradPlusErrorCode.NO_CONFIG);
        }
        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.UNITID_INIT_FAILED, this.unitId);
    }

    /**
     * Allocates the arrays only on the first call. Later calls keep the existing arrays and their
     * states, whatever size is passed.
     */
    private void initSlots(int size) {
        if (interstitials == null) {
            interstitials = new TradPlusInterstitial[size];
        }

        if (slotStates == null) {
            slotStates = new int[size];

            // New int arrays already hold 0, which equals SLOT_STATE_IDLE. The loop states it
            // explicitly.
            for (int i = 0; i < slotStates.length; i++) {
                slotStates[i] = SLOT_STATE_IDLE;
            }
        }

    }

    /**
     * Tops up held instances to maxLoadCount by claiming IDLE slots in waterfall order; it does
     * not start loading. Example: waterfall 3, maxLoadCount 2, all idle; i=0 and i=1 are claimed
     * and stored, and the loop then skips i=2 because two are held.
     */
    private void fillInterstitials(@NonNull final Activity activity, @NonNull final String adUnitId) {
        // Counts instances already held, so only the missing ones up to maxLoadCount are created.
        int thisNum = 0;
        for (int i = 0; i < interstitials.length; i++) {
            if (interstitials[i] != null) {
                thisNum++;
            }
        }

        for (int i = 0; i < slotStates.length; i++) {
            if (thisNum != maxLoadCount) {
                // An instance is built for every index visited while below the cap, and it is
                // dropped when the slot at that index is not IDLE.
                TradPlusInterstitial interstitial = new TradPlusInterstitial(activity, adUnitId);
                interstitial.getMoPubInterstitialView().getAdViewController().setFromExt(true);
                // The instance gets the already fetched config and is flagged as driven by this
                // wrapper.
                interstitial.getMoPubInterstitialView().getAdViewController().setAdResponse(adResponse);

                // Returns i when slot i was IDLE and is now LOADING, otherwise -1.
                int position = acquireSlot(i);
                interstitial.setAdPosition(position);

                if (position < 0) {
                    interstitial.setPlacementId("");
                } else {
                    // The placement id comes from the waterfall entry's config map under the key
                    // "placementId".
                    interstitial.setPlacementId(adResponse.getWaterfall().get(position).getConfig().get("placementId"));
                }
                interstitial.setInterstitialAdListener(createAdListener());

                // Only a claimed instance is stored, at an index equal to its position, and
                // counted toward the cap.
                if (position != -1) {
                    interstitials[position] = interstitial;
                    thisNum++;
                }
            }
        }

    }

    /**
     * Matches by ad position rather than by reference, then clears the entry so fillInterstitials
     * sees the slot as unfilled and records the new state. A null argument changes nothing.
     */
    private void setSlotState(TradPlusInterstitial interstitial, int state) {
        if (interstitial != null)
            for (int i = 0; i < interstitials.length; i++) {
                if (interstitials[i] != null
                        && interstitials[i].getAdPosition() == interstitial.getAdPosition()) {
                    interstitials[i] = null;
                    slotStates[i] = state;
                    LogUtil.ownShow("inter position = " + interstitial.getAdPosition());
                }
            }
    }

    /**
     * Claims a slot only if it is IDLE. Slots in any other state return -1, so one waterfall
     * position never gets two instances.
     */
    private int acquireSlot(int position) {
        if (slotStates[position] == SLOT_STATE_IDLE) {
            slotStates[position] = SLOT_STATE_LOADING;
            return position;
        } else {
            return -1;
        }
    }

    /**
     * Runs each time a config arrives. initSlots must run before fillInterstitials, which reads
     * both arrays.
     */
    private void applyConfig() {
        // Stores the config's frequency settings per unit; needFrequencyShow later consults
        // FrequencyUtils in loadAds and show().
        FrequencyUtils.getInstance().saveFrequency(activity, adResponse.getFrequency(), this.unitId);
        this.cacheNum = adResponse.getCacheNum();
        this.waterfallSize = adResponse.getWaterfall().size();
        if (waterfallSize > 0) {
            firstNetworkId = adResponse.getWaterfall().get(0).getId();
        }
        // Takes the minimum, e.g. cacheNum 3 with a 2-entry waterfall gives maxLoadCount 2.
        if (cacheNum < waterfallSize) {
            this.maxLoadCount = cacheNum;
        } else {
            this.maxLoadCount = waterfallSize;
        }
        this.adType = adResponse.getAdType();
        initSlots(waterfallSize);
        fillInterstitials(activity, unitId);
        // The guard keeps get(size - 1) from running on an empty waterfall.
        if (adResponse.getWaterfall().size() > 0) {
            lastNetworkName = adResponse.getWaterfall().get(adResponse.getWaterfall().size() - 1).getName();
            lastPlacementId = adResponse.getWaterfall().get(adResponse.getWaterfall().size() - 1).getConfig().get("placementId");
        }

        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.UNITID_INIT_SUCCESS, unitId);

        // autoLoad triggers load() only when a CanLoadListener is present, so the Boolean
        // constructor alone does not auto-load after config.
        if (this.canLoadListener != null) {
            this.canLoadListener.canLoad();
            if (autoLoad) {
                load();
            }
        }


    }

    /**
     * True when exactly maxLoadCount LOADING slots report READY, or when every slot has settled as
     * ready, failed or shown. Example: waterfall 3, max 2; slot 0 ready and slot 1 failed gives 1,
     * so false; once slot 2 is refilled and ready the count is 2 and it returns true.
     */
    private boolean isAllReady() {
        int isReadyCount = 0;
        int failedCount = 0;
        int showedCount = 0;

        for (int i = 0; i < slotStates.length; i++) {
            if (slotStates[i] != SLOT_STATE_IDLE) {
                if (slotStates[i] == SLOT_STATE_LOADING) {
                    // A LOADING slot whose ad is not yet READY counts in no bucket, so the second
                    // condition below cannot hold while any slot is still loading.
                    if (interstitials[i] != null && interstitials[i].mCurrentInterstitialState != null && interstitials[i].mCurrentInterstitialState == TradPlusInterstitial.InterstitialState.READY) {
                        isReadyCount++;
                    }

                } else if (slotStates[i] == SLOT_STATE_SHOWN) {
                    showedCount++;
                } else {
                    failedCount++;
                }
            }
        }
        LogUtil.ownShow("isReadyCount = " + isReadyCount + " failedCount = " + failedCount + " showendCount = " + showedCount);

        if (isReadyCount == this.maxLoadCount) {
            return true;
        } else {
            // Requires the slot count to match both the arrays and the current waterfall size.
            if (isReadyCount + failedCount + showedCount == this.slotStates.length && isReadyCount + failedCount + showedCount == this.waterfallSize) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Counts every LOADING slot as a success without checking readiness. It is only called after
     * isAllReady is true. Example: a 2-entry waterfall where both failed gives 0 loading; the sum
     * is 2, the array length, but none loaded, so false and ec "11".
     */
    private boolean isLoadSuccessful() {
        int isReadyCount = 0;
        int failedCount = 0;
        int showedCount = 0;

        for (int i = 0; i < slotStates.length; i++) {
            if (slotStates[i] != SLOT_STATE_IDLE) {
                if (slotStates[i] == SLOT_STATE_LOADING) {
                    isReadyCount++;
                } else if (slotStates[i] == SLOT_STATE_SHOWN) {
                    showedCount++;
                } else {
                    failedCount++;
                }
            }
        }

        if (isReadyCount == this.maxLoadCount) {
            return true;
        } else {
            if (isReadyCount + failedCount + showedCount == this.slotStates.length) {
                if (isReadyCount > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Evaluated after every successful load and every non-show failure, so the event and callback
     * fire each time the condition holds at that moment.
     */
    private void reportLoadStatus() {
        if (isAllReady()) {
            boolean loadStatus = isLoadSuccessful();
            AdconfRequest adconfRequest = new AdconfRequest(activity, PushMessageUtils.PushStatus.EV_ALLLOAD_NETWORK_AD_END.getValue());
            adconfRequest.setLuid(this.unitId);
            // "1" marks a successful overall load and "11" a failed one.
            adconfRequest.setEc(loadStatus ? "1" : "11");
            PushCenter.getInstance().sendMessageToCenter(activity, adconfRequest);

            if (allLoadedListener != null) {
                allLoadedListener.onLoadStatus(loadStatus, unitId);
            }
        }
    }

    /**
     * Each created interstitial gets its own listener object, but all of them share this wrapper's
     * fields and slot arrays.
     */
    private TradPlusInterstitial.InterstitialAdListener createAdListener() {
        return new TradPlusInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(final TradPlusInterstitial interstitial) {
                if (adListener != null) {
                    adListener.onInterstitialLoaded(interstitial);
                    // The success log is only written when a caller listener is set.
                    CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_NETWORK_SUCCESS, interstitial.getMoPubInterstitialView().getAdViewController().getAdSourceName() + "  " + unitId);
                }
                // Re-evaluates the aggregate status after every successful load.
                reportLoadStatus();

            }

            @Override
            public void onInterstitialFailed(final TradPlusInterstitial interstitial, final TradPlusErrorCode errorCode) {

                LogUtil.ownShow("TradPlusInterstitialEXT onInterstitialFailed");

                LogUtil.ownShow("TradPlusInterstitialEXT errorCode = " + errorCode);
                LogUtil.ownShow("TradPlusInterstitialEXT errorCode = " + errorCode.getCode());
                if (interstitial != null) {
                    CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_NETWORK_FAILED, interstitial.getMoPubInterstitialView().getAdViewController().getAdSourceName() + "  " + unitId);
                } else {
                    CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_NETWORK_FAILED);
                }
                if (adListener != null) {
                    // The caller gets a fresh instance carrying copies of the failed one's load
                    // time, iso, placement id and channel name.
                    TradPlusInterstitial failedInterstitial = new TradPlusInterstitial(activity, unitId);
                    failedInterstitial.setLoadTime(interstitial.getLoadTime());
                    failedInterstitial.setIso(interstitial.getIso());
                    failedInterstitial.setAdSorcePlacementId(interstitial.getAdSorcePlacementId());
                    failedInterstitial.setChannelName(interstitial.getChannelName());
                    adListener.onInterstitialFailed(failedInterstitial, errorCode);
                }

                // The slot is marked FAILED and its entry freed before either branch runs, so
                // reportLoadStatus counts it.
                setSlotState(interstitial, SLOT_STATE_FAILED);
                // For load failures, a free IDLE slot is claimed and loaded in its place. Example:
                // waterfall 3, max 2; slot 1 fails, is marked FAILED, and loadPendingAds claims
                // slot 2.
                if (errorCode != TradPlusErrorCode.SHOW_FAILED) {
                    reportLoadStatus();
                    loadPendingAds();
                } else {
                    // A show failure is only reported with ec "14"; no replacement load starts
                    // here.
                    ShowRequest showRequest = new ShowRequest(activity, PushMessageUtils.PushStatus.EV_SHOW_AD.getValue());
                    showRequest.setLuid(unitId);
                    showRequest.setAs(interstitial.getMoPubInterstitialView().getAdViewController().getAdSourceId() + "  " + unitId);
                    showRequest.setAsu(interstitial.getMoPubInterstitialView().getAdViewController().getAdSourcePlacementId());
                    showRequest.setEc("14");
                    PushCenter.getInstance().sendMessageToCenter(activity, showRequest);
                }

            }

            @Override
            public void onInterstitialShown(final TradPlusInterstitial interstitial) {

                if (interstitial != null && interstitial.getMoPubInterstitialView() != null) {
                    CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.SHOW_NETWORK, interstitial.getMoPubInterstitialView().getAdViewController().getAdSourceName() + "  " + unitId);
                }
                if (adListener != null) {
                    adListener.onInterstitialShown(interstitial);
                }

                // Video start and close events are tracked only for "interstitial-video" and
                // "offerwall" ad types.
                if (adType.equals("interstitial-video") || adType.equals("offerwall")) {
                    videoStartRequest = new VideoRequest(activity, PushMessageUtils.PushStatus.EV_AD_VIDEO_START.getValue());
                    videoStartRequest.setLuid(unitId);
                    PushCenter.getInstance().sendMessageToCenter(activity, videoStartRequest);

                    // Created now and sent later by the rewarded or dismissed callback; its
                    // creation time is the start point for runtimes.
                    videoCloseRequest = new VideoCloseRequest(activity, PushMessageUtils.PushStatus.EV_AD_VIDEO_CLOSE.getValue());
                    videoCloseRequest.setLuid(unitId);
                }
            }

            @Override
            public void onInterstitialRewarded(final TradPlusInterstitial interstitial,
                                               String label, int amount) {
                // Rewards are forwarded to the caller only for video and offerwall types.
                if (adType.equals("interstitial-video") || adType.equals("offerwall")) {
                    if (adListener != null) {
                        adListener.onInterstitialRewarded(interstitial, label, amount);
                    }

                    // Covers a reward arriving with no prior show callback for this wrapper.
                    if (videoCloseRequest == null) {
                        videoCloseRequest = new VideoCloseRequest(activity, PushMessageUtils.PushStatus.EV_AD_VIDEO_CLOSE.getValue());
                        videoCloseRequest.setLuid(unitId);
                    }
                    // Ic "2" marks a rewarded close, so the dismissed callback later sees it and
                    // does not send a second close event.
                    videoCloseRequest.setIc("2");
                    // tt and pt both get the time elapsed since the close request was created.
                    long tt = RequestUtils.getInstance().countRuntime(videoCloseRequest.getCreateTime());
                    videoCloseRequest.setTt(tt + "");
                    videoCloseRequest.setPt(tt + "");
                    videoCloseRequest.setPr("1.0");
                    videoCloseRequest.setAs(interstitial.getMoPubInterstitialView().getAdViewController().getAdSourceId());
                    videoCloseRequest.setAsu(interstitial.getMoPubInterstitialView().getAdViewController().getAdSourcePlacementId());
                    PushCenter.getInstance().sendMessageToCenter(activity, videoCloseRequest);
                }
            }

            @Override
            public void onInterstitialDismissed(TradPlusInterstitial interstitial) {
                // Marks the slot SHOWN and frees its entry. It stays SHOWN until requestConfig
                // resets it on the next load().
                setSlotState(interstitial, SLOT_STATE_SHOWN);
                if (adListener != null) {
                    adListener.onInterstitialDismissed(interstitial);
                }

                if (adType.equals("interstitial-video") || adType.equals("offerwall")) {
                    // With no request from onInterstitialShown, one is created here, so its
                    // measured runtime is close to zero.
                    if (videoCloseRequest == null) {
                        videoCloseRequest = new VideoCloseRequest(activity, PushMessageUtils.PushStatus.EV_AD_VIDEO_CLOSE.getValue());
                        videoCloseRequest.setLuid(unitId);
                        long tt = RequestUtils.getInstance().countRuntime(videoCloseRequest.getCreateTime());
                        videoCloseRequest.setTt(tt + "");
                        videoCloseRequest.setPt(tt + "");
                        videoCloseRequest.setPr("1.0");
                    }

                    // Sends only when Ic is already set to a value other than "2". A rewarded
                    // close was sent by onInterstitialRewarded.
                    if (videoCloseRequest.getIc() != null) {
                        if (!videoCloseRequest.getIc().equals("2")) {
                            videoCloseRequest.setIc("1");
                            long tt = RequestUtils.getInstance().countRuntime(videoCloseRequest.getCreateTime());
                            videoCloseRequest.setPt(tt + "");
                            videoCloseRequest.setPr("1.0");
                            videoCloseRequest.setAs(interstitial.getMoPubInterstitialView().getAdViewController().getAdSourceId());
                            videoCloseRequest.setAsu(interstitial.getMoPubInterstitialView().getAdViewController().getAdSourcePlacementId());
                            if (videoCloseRequest.getIc() != null) {
                                PushCenter.getInstance().sendMessageToCenter(activity, videoCloseRequest);
                            }
                        }
                    }

                }

                // With autoLoad, dismissing an ad starts the next load cycle right away.
                if (autoLoad) {
                    load();
                }
                CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.CLOSED_NETWORK, interstitial.getChannelName() + "  " + unitId);
            }

            @Override
            public void onInterstitialClicked(TradPlusInterstitial interstitial) {
                if (adListener != null) {
                    adListener.onInterstitialClicked(interstitial);
                    CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.CLICK_NETWORK, interstitial.getChannelName() + "  " + unitId);
                }
            }

        };
    }

    /**
     * Reports ec "12", used when no config could be fetched or the config allows no slots.
     */
    private void sendLoadRequest() {
        LoadRequest loadRequest = new LoadRequest(activity, PushMessageUtils.PushStatus.EV_LOAD_AD.getValue());
        loadRequest.setLuid(unitId);
        loadRequest.setEc("12");
        PushCenter.getInstance().sendMessageToCenter(activity, loadRequest);
    }

    /**
     * Without a config, it fetches one and, on success, calls itself again to take the second
     * branch. With a config, it frees finished slots and runs loadAds.
     */
    private void requestConfig() {
        if (adResponse == null) {
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_CONFIG, unitId);
            final ConfigLoader configLoader = new ConfigLoader(activity, unitId);
            configLoader.setOnConfigListener(new OnConfigListener() {
                @Override
                public void onSuccess(FSAdResponse fsAdResponse) {
                    if (fsAdResponse != null) {
                        adResponse = fsAdResponse;
                        applyConfig();

                        // The recursive call now finds adResponse set and goes straight to
                        // loadAds.
                        requestConfig();
                    } else {
                        reportInitFailed();
                        sendLoadRequest();
                    }
                }

                @Override
                public void onFailed(VolleyError error) {
                    reportInitFailed();
                    sendLoadRequest();
                }
            });
            configLoader.load(true);
        } else {
            // SHOWN and FAILED slots become claimable again, while LOADING slots keep their
            // instances.
            if (interstitials != null) {
                for (int i = 0; i < slotStates.length; i++) {
                    if (slotStates[i] == SLOT_STATE_FAILED || slotStates[i] == SLOT_STATE_SHOWN) {
                        slotStates[i] = SLOT_STATE_IDLE;
                    }
                }

            }
            loadAds();
        }
    }

    /**
     * Used after a load failure. It refills and loads free slots without the network, frequency or
     * load-report checks in loadAds.
     */
    private void loadPendingAds() {
        if (maxLoadCount == 0) {
            return;
        }
        fillInterstitials(activity, unitId);
        for (TradPlusInterstitial interstitial : interstitials) {
            if (interstitial != null) {
                if (!interstitial.isReady()) {
                    interstitial.load();
                }
            }
        }
    }

    /**
     * The checks run in a fixed order, each sending its own ec code and returning: no slots "12",
     * no network "3", already full "8", frequency limit "4", first network "0" gives "9",
     * otherwise "1" and the loads start.
     */
    private void loadAds() {
        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_START, unitId);
        // This must come before the firstNetworkId check. An empty waterfall gives maxLoadCount 0
        // and leaves firstNetworkId unassigned.
        if (maxLoadCount == 0) {
            sendLoadRequest();
            return;
        }
        // Filling comes before counting; new instances are not ready yet, so only ads that
        // finished earlier count.
        fillInterstitials(activity, unitId);
        int readyCount = 0;
        for (TradPlusInterstitial interstitial : interstitials) {
            if (interstitial != null && interstitial.isReady()) {
                readyCount++;
            }
        }
        LoadRequest loadRequest = new LoadRequest(activity, PushMessageUtils.PushStatus.EV_LOAD_AD.getValue());
        loadRequest.setLuid(unitId);
        if (!isNetworkAvailable()) {
            MoPubLog.d("Can't load an ad because there is no network connectivity.");
            loadRequest.setEc("3");
            PushCenter.getInstance().sendMessageToCenter(activity, loadRequest);
            return;
        }
        // When every allowed slot is already ready, the caller gets a placeholder loaded callback
        // and no new load starts.
        if (readyCount == maxLoadCount) {
            if (adListener != null) {
                adListener.onInterstitialLoaded(new TradPlusInterstitial(activity, unitId));
            }
            loadRequest.setEc("8");
            PushCenter.getInstance().sendMessageToCenter(activity, loadRequest);
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_ADFULL, unitId);
            return;
        }
        if (!FrequencyUtils.getInstance().needFrequencyShow(activity, unitId)) {
            loadRequest.setEc("4");
            PushCenter.getInstance().sendMessageToCenter(activity, loadRequest);
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_FREQUENCYLIMIT, unitId);
            return;
        }
        if (firstNetworkId.equals("0")) {
            loadRequest.setEc("9");
            PushCenter.getInstance().sendMessageToCenter(activity, loadRequest);
            if (adListener != null) {
                adListener.onInterstitialFailed(new TradPlusInterstitial(activity, unitId), TradPlusErrorCode.NOTHING);
            }
            CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_FAILED_NOTHING, unitId);
            return;
        }
        loadRequest.setEc("1");
        PushCenter.getInstance().sendMessageToCenter(activity, loadRequest);
        // Only instances that are not ready load again.
        for (TradPlusInterstitial interstitial : interstitials) {
            if (interstitial != null) {
                if (!interstitial.isReady()) {
                    interstitial.load();
                }
            }
        }
    }

    /**
     * Returns false with no activity, and true when ACCESS_NETWORK_STATE is not granted. Otherwise
     * it follows the active network's connected flag.
     */
    private boolean isNetworkAvailable() {
        if (activity == null) {
            return false;
        }

        if (!DeviceUtils.isPermissionGranted(activity, ACCESS_NETWORK_STATE)) {
            // Don't block calls just because we're not able to perform the network check.
            return true;
        }
        final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Reports whether the user could view an ad now. Iar "2" carries the first ready ad source
     * found in slot order, and iar "1" means none is ready.
     */
    public void confirmUWSAd() {
        boolean isready = false;
        ReadyRequest readyRequest = new ReadyRequest(activity, PushMessageUtils.PushStatus.EV_CONFIRM_USER_IS_VIEW_AD.getValue());
        if (interstitials != null && interstitials.length > 0) {
            for (TradPlusInterstitial interstitial :
                    interstitials) {
                if (interstitial != null) {
                    if (interstitial.isReady()) {
                        isready = true;
                        readyRequest.setIar("2");
                        readyRequest.setAs(interstitial.getMoPubInterstitialView().getAdViewController().getAdSourceId());
                        readyRequest.setLuid(unitId);
                        readyRequest.setAsu(interstitial.getMoPubInterstitialView().getAdViewController().getAdSourcePlacementId());
                        break;
                    }
                }
            }
        }

        if (!isready) {
            readyRequest.setIar("1");
            readyRequest.setLuid(unitId);
        }
        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.CONFIRM_UH_VIEW_AD, unitId + ":ready:" + isready);
        PushCenter.getInstance().sendMessageToCenter(activity, readyRequest);
    }

    /**
     * Each entry is destroyed in its own try, so one exception does not stop the others.
     */
    public void destroy() {
        if (interstitials != null) {

            for (int i = 0; i < interstitials.length; i++) {
                try {
                    if (interstitials[i] != null) {
                        interstitials[i].destroy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds one line per waterfall entry, e.g. "Y -- customName: A - placementId: B". "Y" only
     * when that slot holds an instance that reports ready.
     */
    public String getTradPlusInterstitialStauts() {
        String status = "";

        if (adResponse != null) {
            for (int i = 0; i < adResponse.getWaterfall().size(); i++) {
                String placementId = adResponse.getWaterfall().get(i).getConfig().get("placementId");
                String customname = adResponse.getWaterfall().get(i).getName();
                if (interstitials[i] != null && interstitials[i].getMoPubInterstitialView() != null && interstitials[i].getMoPubInterstitialView().getAdViewController() != null) {
                    status = status + ((interstitials[i].isReady() ? "Y" : "N")) + " -- customName: " + customname + " - placementId: " + placementId + "\n";
                } else {
                    status = status + ("N") + " -- customName: " + customname + " - placementId: " + placementId + "\n";
                }

            }
            return status;
        }
        // A fixed message is returned when no config has been received.
        return "config获取失败";

    }

    /**
     * Returns true if any held instance is ready and reports the first ready source, in slot
     * order, with iar "2", otherwise iar "1".
     */
    public boolean isReady() {
        boolean isready = false;
        ReadyRequest readyRequest = new ReadyRequest(activity, PushMessageUtils.PushStatus.EV_IS_READY.getValue());
        readyRequest.setLuid(unitId);
        try {
            // Before any config is applied interstitials is null; the resulting exception is
            // caught, so the method still reports and returns false.
            for (int i = 0; i < interstitials.length; i++) {
                if (interstitials[i] != null) {
                    if (interstitials[i].isReady()) {
                        isready = true;
                        readyRequest.setIar("2");
                        readyRequest.setAs(interstitials[i].getMoPubInterstitialView().getAdViewController().getAdSourceId());
                        readyRequest.setAsu(interstitials[i].getMoPubInterstitialView().getAdViewController().getAdSourcePlacementId());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isready) {
            readyRequest.setIar("1");
        }
        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.ISREADY_ACTION, unitId + " " + isready);
        PushCenter.getInstance().sendMessageToCenter(activity, readyRequest);
        return isready;
    }


    /**
     * Sends the load-start event, then either fetches the config or loads slots through
     * requestConfig.
     */
    public void load() {
        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.LOAD_ACTION, unitId);
        VideoRequest interRequest = new VideoRequest(activity, PushMessageUtils.PushStatus.EV_LOAD_AD_START.getValue());
        interRequest.setLuid(unitId);
        PushCenter.getInstance().sendMessageToCenter(activity, interRequest);
        requestConfig();
    }

    /**
     * Fetches and applies the config without starting loads, unless applyConfig triggers autoLoad.
     */
    public void loadConfig() {
        final ConfigLoader configLoader = new ConfigLoader(activity, unitId);
        configLoader.setOnConfigListener(new OnConfigListener() {
            @Override
            public void onSuccess(FSAdResponse fsAdResponse) {
                if (fsAdResponse != null) {
                    adResponse = fsAdResponse;
                    applyConfig();
                    // the config is expired: fetch a fresh one
                    if (System.currentTimeMillis() - fsAdResponse.getCreateTime() >= fsAdResponse.getExpires() * 1000) {
                        // The stale config has already been applied above; the refresh uses a
                        // separate loader.
                        ConfigLoader reqconfigLoader = new ConfigLoader(activity, unitId);
                        reqconfigLoader.refresh();
                    }

                } else {
                    reportInitFailed();
                }
            }

            @Override
            public void onFailed(VolleyError error) {
                reportInitFailed();
            }
        });
        configLoader.load(true);
    }

    /**
     * One try wraps the whole loop, so an exception skips the remaining entries, unlike destroy().
     */
    public void onPause() {
        if (interstitials != null) {
            try {
                for (int i = 0; i < interstitials.length; i++) {
                    if (interstitials[i] != null) {
                        interstitials[i].onPause();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onResume() {
        if (interstitials != null) {
            try {
                for (int i = 0; i < interstitials.length; i++) {
                    if (interstitials[i] != null) {
                        interstitials[i].onResume();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setCanLoadListener(CanLoadListener canLoadListener) {
        this.canLoadListener = canLoadListener;
    }

    public void setInterstitialAdListener(@Nullable TradPlusInterstitial.InterstitialAdListener listener) {
        this.adListener = listener;
    }

    public void setOnAllInterstatitialLoadedStatusListener(OnAllInterstatitialLoadedStatusListener listener) {
        this.allLoadedListener = listener;
    }

    /**
     * Shows the first ready ad in slot order, which is waterfall order, and returns whether one
     * was shown.
     */
    public boolean show() {
        ShowStartRequest showStartRequest = new ShowStartRequest(activity, PushMessageUtils.PushStatus.EV_SHOW_AD_START.getValue());
        showStartRequest.setLuid(unitId);
        PushCenter.getInstance().sendMessageToCenter(activity, showStartRequest);
        ShowRequest showRequest;
        boolean isReady = false;
        boolean isShow = true;
        boolean isFrequency = false;
        // When the frequency limit blocks showing, ec "4" is reported and no ad is looked up.
        if (FrequencyUtils.getInstance().needFrequencyShow(activity, unitId)) {

            try {
                for (int i = 0; i < interstitials.length; i++) {
                    if (interstitials[i] != null) {
                        if (interstitials[i].isReady()) {
                            interstitials[i].show();
                            // Increments the stored per-unit show count after a show starts.
                            int frequencyShowCount = FrequencyUtils.getInstance().getFrequencyShowCount(activity, unitId);
                            FrequencyUtils.getInstance().saveFrequencyShowCount(activity, frequencyShowCount + 1, unitId);
                            isReady = true;
                            break;
                        }
                    }
                }
                if (!isReady) {
                    isShow = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isShow = false;
            }

        } else {
            isFrequency = true;
            showRequest = new ShowRequest(activity, PushMessageUtils.PushStatus.EV_SHOW_AD.getValue());
            showRequest.setEc("4");
            showRequest.setLuid(unitId);
            PushCenter.getInstance().sendMessageToCenter(activity, showRequest);
        }

        // Ec "5" covers both no ready ad and an exception. The frequency branch keeps isShow true,
        // so it reports only ec "4".
        if (!isShow) {
            showRequest = new ShowRequest(activity, PushMessageUtils.PushStatus.EV_SHOW_AD.getValue());
            showRequest.setEc("5");
            showRequest.setLuid(unitId);
            PushCenter.getInstance().sendMessageToCenter(activity, showRequest);
        }

        // With autoLoad, a failed show starts a new load, but not when the frequency limit blocked
        // it.
        if (!isReady && !isFrequency) {
            if (autoLoad) {
                load();
            }
        }
        CustomLogUtils.getInstance().log(CustomLogUtils.TradPlusLog.SHOW_ACTION, unitId + " isReady = " + isReady);
        return isReady;
    }


}
